/*
 * Carries one event about a Bitplace: its type, the place's id and foreign id, a tracking mode,
 * and the coordinates where it happened. It travels between components as a Parcel and is written
 * out as JSON. JSON handling goes one way only, since toJSONObject writes every field and
 * fromJSONObject throws. The three-argument constructor fills the id fields from a Bitplace and
 * the coordinates from a Location. The private Parcel constructor must read fields in the same
 * order writeToParcel writes them.
 */
package com.pelvatix.sdk.android.datatypes;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BitplaceEvent implements JSONSerializable, Parcelable {

    public static enum EventType {
        BitplaceIN, BitplaceOUT, UpdateRegion, Broadcast
    }

    public static final String EVENT_TYPE = "eventType";
    public static final String BITPLACE_ID = "id";
    public static final String FOREIGN_BITPLACE_ID = "foreignBitplaceID";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TRACKING_MODE = "trackingMode";


    /**
     * Reconstruction goes through the private constructor that mirrors writeToParcel.
     */
    public static final Creator<BitplaceEvent> CREATOR = new Creator<BitplaceEvent>() {
        @Override
        public BitplaceEvent createFromParcel(Parcel source) {
            return new BitplaceEvent(source);
        }

        @Override
        public BitplaceEvent[] newArray(int size) {
            return new BitplaceEvent[size];
        }
    };

    // Values based on enum constant names.
    private EventType eventType;

    private long bitplaceId;
    /**
     * Has no default value, so it stays null unless set; toJSONObject then leaves it out.
     */
    private String foreignBitplaceId;

    // Can be empty string.
    private String trackingMode = "";

    private double latitude;
    private double longitude;

    public BitplaceEvent() {
    }

    private BitplaceEvent(Parcel source) {
        // The enum travels as a Serializable, so a null eventType also comes back as null.
        eventType = (EventType) source.readSerializable();
        bitplaceId = source.readLong();
        foreignBitplaceId = source.readString();
        trackingMode = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
    }

    public BitplaceEvent(EventType eventType) {
        // Runs the empty constructor first, so trackingMode keeps its "" default.
        this();
        setEventType(eventType);
    }

    public BitplaceEvent(EventType eventType, Bitplace bitplace, Location location) {
        this(eventType);
        // bitplace must be non-null, since its getters are called directly.
        setDataFromBitplace(bitplace);
        // With a null location, latitude and longitude stay at 0.0.
        if (location != null) {
            setDataFromLocation(location);
        }
    }

    public BitplaceEvent setDataFromBitplace(Bitplace bitplace) {
        setBitplaceId(bitplace.getId());
        setForeignBitplaceId(bitplace.getForeignId());
        return this;
    }

    public EventType getEventType() {
        return eventType;
    }

    public BitplaceEvent setEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public long getBitplaceId() {
        return bitplaceId;
    }

    public BitplaceEvent setBitplaceId(long bitplaceId) {
        this.bitplaceId = bitplaceId;
        return this;
    }

    public String getForeignBitplaceId() {
        return foreignBitplaceId;
    }

    public BitplaceEvent setForeignBitplaceId(String foreignBitplaceId) {
        this.foreignBitplaceId = foreignBitplaceId;
        return this;
    }

    public String getTrackingMode() {
        return trackingMode;
    }

    public BitplaceEvent setTrackingMode(String trackingMode) {
        this.trackingMode = trackingMode;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public BitplaceEvent setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public void setDataFromLocation(Location location) {
        // Only the two coordinates are copied; other data in the Location is not kept.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLongitude() {
        return longitude;
    }

    public BitplaceEvent setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    @Override
    public String toString() {
        // Only the event type is included, so two events of the same type print alike.
        return "BitplaceEvent{" +
                "eventType=" + eventType +
                '}';
    }

    //region JSONSerializable implementation

    @Override
    public void fromJSONObject(JSONObject json) throws JSONException {
        // Reading from JSON is not supported, and any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void toJSONObject(JSONObject outJson) throws JSONException {
        // eventType must be set before this call, because name() is called on it; the value is the
        // exact constant name, such as "BitplaceIN".
        outJson.putOpt(EVENT_TYPE, getEventType().name());     // Use case-sensitive value of the enum names.
        // The id is written as a string, e.g. 42 becomes "42".
        outJson.putOpt(BITPLACE_ID, String.valueOf(getBitplaceId()));
        outJson.putOpt(TRACKING_MODE, getTrackingMode());

        // Location where the event took place.
        outJson.putOpt(LATITUDE, String.valueOf(getLatitude()));
        outJson.putOpt(LONGITUDE, String.valueOf(getLongitude()));

        final String foreignBitplaceId = getForeignBitplaceId();
        // The literal string "null" is handled like a real null, and in both cases the key is left
        // out.
        if (foreignBitplaceId != null && !foreignBitplaceId.equals("null")) { // Both cases, null and "null", should not be valid values.
            outJson.putOpt(FOREIGN_BITPLACE_ID, foreignBitplaceId);
        }
    }

    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the private Parcel constructor.
        dest.writeSerializable(eventType);
        dest.writeLong(bitplaceId);
        dest.writeString(foreignBitplaceId);
        dest.writeString(trackingMode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
