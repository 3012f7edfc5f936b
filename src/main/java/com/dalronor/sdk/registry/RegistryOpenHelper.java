/*
 * Creates the Entry table, with a blob primary key, when a registry's database file is first
 * opened at schema version 1.
 */
package com.dalronor.sdk.registry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RegistryOpenHelper extends SQLiteOpenHelper {
  final Registry registry;

  public RegistryOpenHelper(final Registry argRegistry, final Context argContext, final String argName) {
    super(argContext, argName, null, 1);
    registry = argRegistry;
  }

  public void onCreate(final SQLiteDatabase argDatabase) {
    // _Key comes first and _Value second, the column order Registry reads by index.
    argDatabase.execSQL("CREATE TABLE Entry (_Key BLOB PRIMARY KEY, _Value BLOB)");
  }

  public void onUpgrade(final SQLiteDatabase argDatabase, int argOldVersion, int argNewVersion) {
    argDatabase.execSQL("DROP TABLE IF EXISTS Entry");
  }
}
