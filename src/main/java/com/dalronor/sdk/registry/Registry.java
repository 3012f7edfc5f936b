/*
 * Key-value store kept in one SQLite table, Entry, with an in-memory HashMap mirror. The
 * constructor opens the database and loads every row; reads come only from the map, and each write
 * changes the table before the map. Pluggable factories turn keys and values into the blobs held
 * in the _Key and _Value columns.
 */
package com.dalronor.sdk.registry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Registry {
  protected final SQLiteDatabase database;
  protected final Map entries;
  protected final RegistryKeyFactory keyFactory;
  protected final RegistryValueFactory valueFactory;

  /**
   * Renders bytes as uppercase hex for x'...' blob literals, two digits per byte, so {0x01,
   * (byte)0xAB} gives "01AB".
   */
  private String toHex(final byte[] argBytes) {
    StringBuffer hex = new StringBuffer();
    for (int i = 0 ; i < argBytes.length ; i++) {
      hex.append(String.format("%02X", argBytes[i]));
    }
    return hex.toString();
  }

  private void loadEntries() {
    Cursor cursor = database.query("Entry", null, null, null, null, null, null);
    if (cursor.moveToFirst()) {
      do {
        Object key = keyFactory.toKey(cursor.getBlob(0));
        Object value = valueFactory.toValue(cursor.getBlob(1));
        entries.put(key, value);
      } while (cursor.moveToNext());
    }
    cursor.close();
  }

  /**
   * Updates the row when the key already exists, else inserts it. Returns the updated-row count or
   * the new row id, and insertOrThrow throws on failure.
   */
  long writeEntry(final Object argKey, final Object argValue) {
    ContentValues contentValues = new ContentValues(2);
    contentValues.put("_Key", keyFactory.fromKey(argKey));
    contentValues.put("_Value", valueFactory.fromValue(argValue));
    Cursor cursor = database.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM Entry WHERE _Key = x'%s'", toHex(keyFactory.fromKey(argKey))), null);
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    if (count > 0) {
      return database.update("Entry", contentValues, String.format(Locale.US,"_Key = x'%s'", toHex(keyFactory.fromKey(argKey))), null);
    } else {
      return database.insertOrThrow("Entry", null, contentValues);
    }
  }

  public synchronized void clear() {
    database.execSQL("DELETE FROM Entry");
    entries.clear();
  }

  public synchronized void delete(final Object argKey) {
    database.execSQL(String.format(Locale.US, "DELETE FROM Entry WHERE _Key = x'%s'", toHex(keyFactory.fromKey(argKey))));
    entries.remove(argKey);
  }

  public synchronized Object get(final Object argKey) {
    return entries.get(argKey);
  }

  /**
   * The map changes only when writeEntry reports a positive result, so a write that changed
   * nothing leaves memory untouched.
   */
  public synchronized void put(final Object argKey, final Object argValue) {
    if (writeEntry(argKey, argValue) > 0) {
      entries.put(argKey, argValue);
    }
  }

  public synchronized void remove(final Object argKey) {
    database.execSQL(String.format("DELETE FROM Entry WHERE _Key = x'%s'", toHex(keyFactory.fromKey(argKey))));
    entries.remove(argKey);
  }

  public Registry(final Context argContext, final String argName, final RegistryKeyFactory argKeyFactory, final RegistryValueFactory argValueFactory) {
    // The fields must be set before loadEntries, which uses both factories and the map; the helper
    // creates the table on first open.
    database = new RegistryOpenHelper(this, argContext, argName).getWritableDatabase();
    entries = new HashMap();
    keyFactory = argKeyFactory;
    valueFactory = argValueFactory;
    loadEntries();
  }
}
