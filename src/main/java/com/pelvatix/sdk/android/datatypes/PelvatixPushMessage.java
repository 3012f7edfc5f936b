/*
 * Holds the identifiers and text of one push-message envelope as immutable fields and lets it
 * travel through a Parcel. Identity is by message id alone: equals and hashCode ignore the foreign
 * ids, bitplace id and content. Two envelopes for the same message therefore match in sets and
 * maps even when their other fields differ. writeToParcel and the private Parcel constructor must
 * agree on field order.
 */
package com.pelvatix.sdk.android.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object representing the data in push message envelope sent by
 * Pelvatix servers.
 */
public class PelvatixPushMessage implements Parcelable {

    final String bitplaceForeignId;
    final long messageId;
    final String messageForeignId;
    final long bitplaceId;
    final String content;

    /**
     * Argument order differs from field declaration order: the bitplace foreign id is the fourth
     * argument and content the fifth.
     */
    public PelvatixPushMessage(long messageId, String messageForeignId, long bitplaceId, String bitplaceForeignId,
                                String content) {
        this.bitplaceForeignId = bitplaceForeignId;
        this.bitplaceId = bitplaceId;
        this.messageForeignId = messageForeignId;
        this.messageId = messageId;
        this.content = content;
    }

    public String getBitplaceForeignId() {
        return bitplaceForeignId;
    }

    public long getBitplaceId() {
        return bitplaceId;
    }

    public String getMessageForeignId() {
        return messageForeignId;
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * Gets the body of the push message.
     *
     * @return the message body
     */
    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PelvatixPushMessage that = (PelvatixPushMessage) o;

        if (messageId != that.messageId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same formula as
        // Long.hashCode. For example, id 4294967297 (2^32+1) has high half 1 and low half 1, which
        // XOR to 0, so the hash is 0.
        return (int) (messageId ^ (messageId >>> 32));
    }

    @Override
    public String toString() {
        return "PelvatixPushMessage{" +
                "bitplaceForeignId='" + bitplaceForeignId + '\'' +
                ", messageId=" + messageId +
                ", messageForeignId='" + messageForeignId + '\'' +
                ", bitplaceId=" + bitplaceId +
                ", content='" + content + '\'' +
                '}';
    }

    // PARCELABLE methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor; a
        // mismatch shifts every later value into the wrong field.
        parcel.writeLong(messageId);
        parcel.writeString(messageForeignId);
        parcel.writeLong(bitplaceId);
        parcel.writeString(bitplaceForeignId);
        parcel.writeString(content);
    }

    private PelvatixPushMessage(Parcel parcel) {
        messageId = parcel.readLong();
        messageForeignId = parcel.readString();
        bitplaceId = parcel.readLong();
        bitplaceForeignId = parcel.readString();
        content = parcel.readString();
    }

    public static final Creator<PelvatixPushMessage> CREATOR = new Creator<PelvatixPushMessage>() {
        @Override
        public PelvatixPushMessage createFromParcel(Parcel parcel) {
            return new PelvatixPushMessage(parcel);
        }

        @Override
        public PelvatixPushMessage[] newArray(int size) {
            return new PelvatixPushMessage[size];
        }
    };
}
