package com.dalronor.sdk.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a resolved beacon event asks the app to do. Parcelable, because it travels inside the
 * BeaconEvent parcel kept in the resolver cache; each concrete subclass has its own CREATOR.
 */
public abstract class Action implements Parcelable {

	/**
	 * Written first in the parcel; subclasses append their own fields after it.
	 */
	final int id;

	protected Action(final int id) {
		this.id = id;
	}

	/**
	 * Subclass constructors call this first, so the id is read in the same position writeToParcel
	 * writes it.
	 */
	protected Action(final Parcel in) {
		id = in.readInt();
	}

	/**
	 * @return the id of this action's {@link ActionType}
	 */
	public abstract int getType();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
	}

}
