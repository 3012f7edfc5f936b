/*
 * Parcelable creator that rebuilds a BeaconEvent through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.dalronor.sdk.resolver;

import android.os.Parcel;
import android.os.Parcelable;

class BeaconEventCreator implements Parcelable.Creator {

  public BeaconEvent createFromParcel(final Parcel argIn) {
    return new BeaconEvent(argIn);
  }

  public BeaconEvent[] newArray(final int argSize) {
    return new BeaconEvent[argSize];
  }
}
