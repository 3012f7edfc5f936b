package com.dalronor.sdk.cluster;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Identity of one iBeacon: proximity UUID, major and minor. Equality and hash are by value, so the
 * hash is the same in every process (it is part of the resolver's cache key).
 */
public final class BeaconId implements Parcelable {

	final UUID uuid;
	final int majorId;
	final int minorId;

	public static final Parcelable.Creator<BeaconId> CREATOR = new Parcelable.Creator<BeaconId>() {
		@Override
		public BeaconId createFromParcel(Parcel in) {
			return new BeaconId(in);
		}

		@Override
		public BeaconId[] newArray(int size) {
			return new BeaconId[size];
		}
	};

	public BeaconId(final UUID uuid, final int majorId, final int minorId) {
		this.uuid = uuid;
		this.majorId = majorId;
		this.minorId = minorId;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	BeaconId(final Parcel in) {
		// Most significant bits first, then least, matching writeToParcel.
		uuid = new UUID(in.readLong(), in.readLong());
		majorId = in.readInt();
		minorId = in.readInt();
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getMajorId() {
		return majorId;
	}

	public int getMinorId() {
		return minorId;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = (this == obj);
		if (!result && (obj != null) && (getClass() == obj.getClass())) {
			BeaconId other = (BeaconId) obj;
			// The uuid must not be null, because equals and hashCode both dereference it.
			result = uuid.equals(other.uuid) && (majorId == other.majorId) && (minorId == other.minorId);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// UUID.hashCode is computed from its bits only, so the result does not change between runs.
		int result = 1;

		// Example: with a uuid hash of 0, major 1 and minor 2, the result is ((31 + 0) * 31 + 1) *
		// 31 + 2 = 29824. Overflow wraps around silently.
		result *= 31;
		result += uuid.hashCode();
		result *= 31;
		result += majorId;
		result *= 31;
		result += minorId;

		return result;
	}

	/**
	 * The UUID alone, e.g. "f7826da6-4fa2-4e98-8024-bc5b71e0893e"; major and minor are not part of
	 * it.
	 */
	@Override
	public String toString() {
		return uuid.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds 16 bytes of UUID, then major and minor as ints.
		dest.writeLong(uuid.getMostSignificantBits());
		dest.writeLong(uuid.getLeastSignificantBits());
		dest.writeInt(majorId);
		dest.writeInt(minorId);
	}
}
