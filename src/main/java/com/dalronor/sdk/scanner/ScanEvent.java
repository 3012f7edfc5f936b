/*
 * Record of one detected event: the beacon, the event-type mask, the event and last-beacon times,
 * the signal strength and the name. Only getters are public, and the event can be passed between
 * Android components as a Parcelable. Equality and hashing use only the beacon id and the mask, so
 * two events for the same beacon and type compare equal whatever their times, signal or name.
 */
package com.dalronor.sdk.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalronor.sdk.cluster.BeaconId;

public class ScanEvent implements Parcelable {

	BeaconId beaconId;
	int eventMask;
	long eventTime;
	long lastBeaconTime;
	int rssi;
	String name;

	/**
	 * Android looks up this creator field by name to rebuild events from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ScanEventCreator();

	protected ScanEvent(BeaconId beaconId, long eventTime, long lastBeaconTime, int eventMask, int rssi, String name) {
		this.beaconId = beaconId;
		this.eventTime = eventTime;
		this.lastBeaconTime = lastBeaconTime;
		this.eventMask = eventMask;
		this.rssi = rssi;
		this.name = name;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one order without
	 * the other garbles every later field.
	 */
	protected ScanEvent(final Parcel in) {
		beaconId = in.readParcelable(getClass().getClassLoader());
		eventTime = in.readLong();
		lastBeaconTime = in.readLong();
		eventMask = in.readInt();
		rssi = in.readInt();
		name = in.readString();
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = (this == obj);
		if (!result && (obj != null)) {
			result = (getClass() == obj.getClass());
			if (result) {
				ScanEvent other = (ScanEvent) obj;
				// A null beaconId equals only another null beaconId.
				if (beaconId == null) {
					result = (other.beaconId == null);
				} else {
					result = beaconId.equals(other.beaconId);
				}
				result = result && (eventMask == other.eventMask);
			}
		}
		return result;
	}

	public BeaconId getBeaconId() {
		return beaconId;
	}

	public int getEventMask() {
		return eventMask;
	}

	public long getEventTime() {
		return eventTime;
	}

	public long getLastBeaconTime() {
		return lastBeaconTime;
	}

	public String getName() {
		return name;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public int hashCode() {
		// Hashes only the two fields equals compares, so equal events get equal hashes; a null
		// beacon with mask 1 gives (1*31+0)*31+1 = 962.
		int result = 1;

		result *= 31;
		result += ((beaconId == null) ? 0 : beaconId.hashCode());
		result *= 31;
		result += eventMask;

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(beaconId, flags);
		dest.writeLong(eventTime);
		dest.writeLong(lastBeaconTime);
		dest.writeInt(eventMask);
		dest.writeInt(rssi);
		dest.writeString(name);
	}
}
