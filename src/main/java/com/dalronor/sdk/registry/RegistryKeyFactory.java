/*
 * Converts registry keys to and from the blobs stored as primary keys.
 */
package com.dalronor.sdk.registry;

public interface RegistryKeyFactory {

  byte[] fromKey(Object key);
  Object toKey(byte[] byteKey);
}
