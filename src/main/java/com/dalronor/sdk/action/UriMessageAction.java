package com.dalronor.sdk.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message that links somewhere: a meglink, a web URL, or "http://nolink".
 */
public class UriMessageAction extends MessageAction {

	final String uri;

	/**
	 * Declared here as well, so a parcelled UriMessageAction is rebuilt as one and not as its
	 * superclass.
	 */
	public static final Parcelable.Creator<UriMessageAction> CREATOR = new Parcelable.Creator<UriMessageAction>() {
		@Override
		public UriMessageAction createFromParcel(Parcel in) {
			return new UriMessageAction(in);
		}

		@Override
		public UriMessageAction[] newArray(int size) {
			return new UriMessageAction[size];
		}
	};

	public UriMessageAction(final int id, final String title, final String content, final String uri) {
		super(id, title, content);
		this.uri = uri;
	}

	protected UriMessageAction(final Parcel in) {
		super(in);
		// The uri is read after all of MessageAction's fields, which matches the order
		// writeToParcel writes them.
		uri = in.readString();
	}

	public String getUri() {
		return uri;
	}

	@Override
	public int getType() {
		// Type 7 rather than 6 is what tells a linked message apart from a plain one.
		return ActionType.MESSAGE_URI.getId();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uri);
	}

}
