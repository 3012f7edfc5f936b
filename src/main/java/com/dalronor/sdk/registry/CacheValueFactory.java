/*
 * Value factory that also gives each value's expiry, in epoch milliseconds.
 */
package com.dalronor.sdk.registry;

public interface CacheValueFactory extends RegistryValueFactory {

  long getExpirationTime(Object value);
}
