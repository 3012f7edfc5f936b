/*
 * Describes a text message action with a title and content beside the inherited id; it travels by
 * parcel and is rebuilt through its CREATOR.
 */
package com.dalronor.sdk.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text message with a title.
 */
public class MessageAction extends Action {

	final String title;
	final String content;

	public static final Parcelable.Creator<MessageAction> CREATOR = new Parcelable.Creator<MessageAction>() {
		@Override
		public MessageAction createFromParcel(Parcel in) {
			return new MessageAction(in);
		}

		@Override
		public MessageAction[] newArray(int size) {
			return new MessageAction[size];
		}
	};

	public MessageAction(final int id, final String title, final String content) {
		super(id);
		this.title = title;
		this.content = content;
	}

	/**
	 * The superclass reads the id first, then title and content are read in the order
	 * writeToParcel writes them; a different order would swap the fields.
	 */
	protected MessageAction(final Parcel in) {
		super(in);
		title = in.readString();
		content = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int getType() {
		return ActionType.MESSAGE.getId();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(content);
	}

}
