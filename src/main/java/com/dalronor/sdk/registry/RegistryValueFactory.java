/*
 * Converts registry values to and from the blobs stored beside each key.
 */
package com.dalronor.sdk.registry;

public interface RegistryValueFactory {

  byte[] fromValue(Object value);
  Object toValue(byte[] byteValue);
}
