/*
 * Carries a pair of inbox counts, total and unread, as an immutable value that can cross Android
 * component boundaries through a Parcel. writeToParcel and the Parcel constructor must handle the
 * two ints in the same order.
 */
package com.pelvatix.sdk.android.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

public class InboxMessageCount implements Parcelable{

    private final int totalMessageCount;
    private final int unreadMessageCount;

    /**
     * Stores both counts exactly as given; nothing checks that they are non-negative or that
     * unread does not exceed total.
     */
    public InboxMessageCount(int totalMessageCount, int unreadMessageCount){
        this.totalMessageCount = totalMessageCount;
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getTotalMessageCount() {
        return totalMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalMessageCount);
        dest.writeInt(unreadMessageCount);
    }

    public static final Creator<InboxMessageCount> CREATOR = new Creator<InboxMessageCount>() {
        @Override
        public InboxMessageCount createFromParcel(Parcel source) {
            return new InboxMessageCount(source);
        }

        @Override
        public InboxMessageCount[] newArray(int size) {
            return new InboxMessageCount[size];
        }
    };

    public InboxMessageCount(Parcel source){
        totalMessageCount = source.readInt();
        unreadMessageCount = source.readInt();
    }
}
