/*
 * Parses one bitplace entry from a JSON object into a Bitplace plus a separate distance value, and
 * exposes the Bitplace's id, foreign id, position and radius through delegating getters.
 * fromJSONObject writes into the Bitplace already held rather than creating a new one.
 * instanceFromJSONObject runs that parse on a fresh instance. For parcelling, the Bitplace is
 * written as a nested Parcelable, followed by the distance.
 */
package com.pelvatix.sdk.android.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRegionBitplace implements JSONSerializable, Parcelable {

    public static final String ID = "id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String RADIUS = "radius";
    public static final String DISTANCE = "distance";
    public static final String FOREIGN_ID = "foreignId";

    /**
     * Created eagerly so the delegating getters and fromJSONObject work on a new instance. All of
     * them dereference this field, so it must stay non-null.
     */
    private Bitplace bitplace = new Bitplace();
    private double distance;

    public UpdateRegionBitplace() {}

    public Bitplace getBitplace() {
        return bitplace;
    }

    public void setBitplace(Bitplace bitplace) {
        this.bitplace = bitplace;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getBitplaceId() {
        return bitplace.getId();
    }

    public String getBitplaceForeignId() {
        return bitplace.getForeignId();
    }

    public double getLatitude() {
        return bitplace.getLatitude();
    }

    public double getLongitude() {
        return bitplace.getLongitude();
    }

    public double getRadius() {
        return bitplace.getRadius();
    }

    @Override
    public String toString() {
        return "UpdateRegionBitplace{" +
                "bitplace=" + bitplace +
                ", distance=" + distance +
                '}';
    }

    @Override
    public void fromJSONObject(JSONObject bitplaceJSON) throws JSONException {
        // Mutates the held Bitplace in place, so a reference obtained earlier from getBitplace
        // also sees the parsed values.
        Bitplace bitplace = getBitplace();
        bitplace.setId(bitplaceJSON.optLong(ID));
        // optDouble returns NaN for an absent or non-numeric key, so a missing latitude,
        // longitude, radius or distance becomes NaN rather than 0.
        bitplace.setLatitude(bitplaceJSON.optDouble(LATITUDE));
        bitplace.setLongitude(bitplaceJSON.optDouble(LONGITUDE));
        bitplace.setRadius(bitplaceJSON.optDouble(RADIUS));
        setDistance(bitplaceJSON.optDouble(DISTANCE));
        bitplace.setForeignId(bitplaceJSON.optString(FOREIGN_ID));
    }

    @Override
    public void toJSONObject(JSONObject outJson) throws JSONException {
        throw new UnsupportedOperationException();
    }

    public static UpdateRegionBitplace instanceFromJSONObject(JSONObject bitplaceJSON) throws JSONException {
        UpdateRegionBitplace r = new UpdateRegionBitplace();
        r.fromJSONObject(bitplaceJSON);
        return r;
    }

    // PARCELABLE methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the nested Bitplace together with its class name. The constructor
        // must read it before the distance to match this order.
        dest.writeParcelable(bitplace, flags);
        dest.writeDouble(distance);
    }

    private UpdateRegionBitplace(Parcel source) {
        // Bitplace's own class loader is used so the app class can be found.
        bitplace = source.readParcelable(Bitplace.class.getClassLoader());
        distance = source.readDouble();
    }

    public static final Creator<UpdateRegionBitplace> CREATOR = new Creator<UpdateRegionBitplace>() {
        @Override
        public UpdateRegionBitplace createFromParcel(Parcel source) {
            return new UpdateRegionBitplace(source);
        }

        @Override
        public UpdateRegionBitplace[] newArray(int size) {
            return new UpdateRegionBitplace[size];
        }
    };
}
