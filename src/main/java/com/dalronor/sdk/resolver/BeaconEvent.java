package com.dalronor.sdk.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.scanner.ScanEvent;

/**
 * A scan event together with the action the backend returned for it. equals and hashCode are the
 * inherited ones, so a BeaconEvent has the same cache key as the ScanEvent it was resolved from.
 */
public class BeaconEvent extends ScanEvent {
  /**
   * Optional extra data; the SDK does not read it, it only keeps it in the parcel.
   */
  final String extra;
  final Action action;
  final long expirationTime;
  final long cacheTime;
  final long resolutionTime;
  boolean suppressed;

  /**
   * A BeaconEvent is rebuilt through this creator, which keeps it from coming back as a plain
   * ScanEvent.
   */
  public static final Parcelable.Creator CREATOR = new BeaconEventCreator();

  /**
   * Times are in milliseconds: expirationTime and cacheTime are durations counted from
   * resolutionTime, an epoch time.
   */
  BeaconEvent(final BeaconId argBeaconId, final long argEventTime, final long argLastBeaconTime, final int argEventMask, final int argRssi, final String argName,
              final String argExtra, final Action argAction, final long argExpirationTime, final long argCacheTime, final long argResolutionTime) {
    // The ScanEvent fields come first in the parcel, in both directions.
    super(argBeaconId, argEventTime, argLastBeaconTime, argEventMask, argRssi, argName);
    extra = argExtra;
    action = argAction;
    expirationTime = argExpirationTime;
    cacheTime = argCacheTime;
    resolutionTime = argResolutionTime;
    suppressed = false;
  }

  /**
   * Reads the ScanEvent fields first, then its own, in the order writeToParcel writes them.
   */
  BeaconEvent(final Parcel argIn) {
    super(argIn);
    extra = argIn.readString();
    // Action's class loader lets the concrete subclass named in the parcel be found, together with
    // its own CREATOR.
    action = argIn.readParcelable(Action.class.getClassLoader());
    expirationTime = argIn.readLong();
    cacheTime = argIn.readLong();
    resolutionTime = argIn.readLong();
    suppressed = (argIn.readInt() != 0);
  }

  public Action getAction() {
    return action;
  }

  /**
   * True once expirationTime has passed since the resolution.
   */
  public boolean isExpired() {
    // The comparison is strict. Resolved at 1000 with an expirationTime of 500, the event counts
    // as expired from 1501 on.
    return System.currentTimeMillis() - resolutionTime > expirationTime;
  }

  /**
   * Returns whether the event was already suppressed, and marks it suppressed; so the first call
   * returns false and every later one true.
   */
  public synchronized boolean checkAndSetSuppressed() {
    // Synchronized, so of two threads checking the same event only one sees false.
    boolean wasSuppressed = suppressed;
    suppressed = true;
    return wasSuppressed;
  }

  @Override
  public void writeToParcel(final Parcel argDest, final int argFlags) {
    super.writeToParcel(argDest, argFlags);
    argDest.writeString(extra);
    // writeParcelable records the concrete class, so the subclass is restored when the parcel is
    // read.
    argDest.writeParcelable(action, argFlags);
    argDest.writeLong(expirationTime);
    argDest.writeLong(cacheTime);
    argDest.writeLong(resolutionTime);
    // The boolean is stored as 1 or 0 and read back as "not 0".
    argDest.writeInt(suppressed ? 1 : 0);
  }
}
