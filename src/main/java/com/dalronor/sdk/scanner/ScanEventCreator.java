/*
 * Rebuilds ScanEvent instances through its Parcel constructor and allocates ScanEvent arrays for
 * the Android parceling framework.
 */
package com.dalronor.sdk.scanner;

import android.os.Parcel;
import android.os.Parcelable;

class ScanEventCreator implements Parcelable.Creator {
	@Override
	public ScanEvent createFromParcel(Parcel in) {
		return new ScanEvent(in);
	}

	@Override
	public ScanEvent[] newArray(int size) {
		return new ScanEvent[size];
	}
}
