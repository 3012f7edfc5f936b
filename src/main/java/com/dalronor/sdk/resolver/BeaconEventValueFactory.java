/*
 * Stores BeaconEvents in the resolver cache by marshalling them through a Parcel, and reports
 * their expiry as resolution time plus cache time. The Object overloads satisfy the interface and
 * cast to BeaconEvent.
 */
package com.dalronor.sdk.resolver;

import android.os.Parcel;

import com.dalronor.sdk.registry.CacheValueFactory;

class BeaconEventValueFactory implements CacheValueFactory {
  final Resolver resolver;

  BeaconEventValueFactory(final Resolver argResolver) {
    super();
    resolver = argResolver;
  }

  public long getExpirationTime(final BeaconEvent argBeaconEvent) {
    return argBeaconEvent.resolutionTime + argBeaconEvent.cacheTime;
  }

  public long getExpirationTime(final Object argValue) {
    return getExpirationTime((BeaconEvent) argValue);
  }

  public byte[] fromValue(final BeaconEvent argValue) {
    Parcel parcel = Parcel.obtain();
    argValue.writeToParcel(parcel, 0);
    byte[] bytes = parcel.marshall();
    parcel.recycle();
    return bytes;
  }

  public byte[] fromValue(final Object argValue) {
    return fromValue((BeaconEvent) argValue);
  }

  public BeaconEvent toValue(final byte[] argByteValue) {
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(argByteValue, 0, argByteValue.length);
    // unmarshall leaves the position at the end, so it is rewound before BeaconEvent reads its
    // fields.
    parcel.setDataPosition(0);
    BeaconEvent value = new BeaconEvent(parcel);
    parcel.recycle();
    return value;
  }
}
