/*
 * Persistent registry whose values expire: purge drops every entry whose expiry time has passed,
 * and the constructor runs it right after the parent has loaded all rows.
 */
package com.dalronor.sdk.registry;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Cache extends Registry {

  public Cache(final Context argContext, final String argName, final RegistryKeyFactory argKeyFactory, final CacheValueFactory argValueFactory) {
    super(argContext, argName, argKeyFactory, argValueFactory);
    purge();
  }

  public synchronized void purge() {
    List keys = new ArrayList();
    long now = System.currentTimeMillis();
    Cursor cursor = database.query("Entry", null, null, null, null, null, null);
    if (cursor.moveToFirst()) {
      do {
        Object key = keyFactory.toKey(cursor.getBlob(0));
        Object value = valueFactory.toValue(cursor.getBlob(1));
        // An expiry equal to now already counts as expired.
        if (((CacheValueFactory)valueFactory).getExpirationTime(value) <= now) {
          keys.add(key);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
    // Removal waits until the cursor is closed, so no row is deleted mid-scan.
    for (Object key : keys) {
      remove(key);
    }
  }
}
