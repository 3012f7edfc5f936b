/*
 * Models a geographic place, given as a center latitude/longitude and a radius, together with
 * descriptive strings, tag ids and an image reference. It converts between three forms: JSON
 * through fromJSONObject and toJSONObject, an Android Parcel through writeToParcel and the private
 * Parcel constructor, and plain objects built with chained setters. The UTC offset is kept in
 * milliseconds in the object but exchanged in whole hours in JSON, and MILLISECONDS_IN_HOUR
 * converts between the two. Identity rests on the numeric id alone, and isLocationInside and
 * distanceToCenter test a caller's Location against the stored center and radius.
 */
package com.pelvatix.sdk.android.datatypes;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvatix.sdk.android.LocationUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bitplace implements JSONSerializable, Parcelable {
    ///
    /// Constants for JSONDeserialization.
    ///
    public static final String ID = "id";
    public static final String NAME = "bitplaceName";
    public static final String DESCRIPTION = "bitplaceDescription";
    public static final String ADDRESS = "bitplaceAddress";
    public static final String FOREIGN_ID = "bitplaceForeignId";
    public static final String USER_AGENT_CONTEXT = "bitplaceUserAgentContext";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String RADIUS = "radius";
    public static final String URL = "bitplaceUrl";
    public static final String STATUS = "bitplaceStatus";
    /**
     * The JSON value under this key is in hours, while the utcOffset field holds milliseconds.
     */
    public static final String UTC_OFFSET_HOURS = "gmt";
    public static final String TAG_IDS = "tagIds";
    public static final String IMAGE_ID = "bitplaceImageId";

    /**
     * Reconstruction goes through the private constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<Bitplace> CREATOR = new Creator<Bitplace>() {
        @Override
        public Bitplace createFromParcel(Parcel source) {
            return new Bitplace(source);
        }

        @Override
        public Bitplace[] newArray(int size) {
            return new Bitplace[size];
        }
    };

    /**
     * Equals 3,600,000 and converts between the hour value in JSON and the millisecond field.
     */
    private static final int MILLISECONDS_IN_HOUR = 1000 * 60 * 60;

    private long id;
    private String name = "";
    private String description = "";
    private String address = "";
    private String foreignId = "";
    private String userAgentContext = "";
    private double latitude;
    private double longitude;
    private double radius;
    private String url = "";
    private String status = "";
    /**
     * Milliseconds. Both constructors overwrite this initial 0: the public one from the device
     * time zone and the Parcel one from the parcel.
     */
    private int utcOffset = 0;

    // Represents a reference to Bitplace image.
    // This image should be possible to be retrieved from Pelvatix Service separately.
    private long imageId;

    /**
     * Package-private and may be null; getTagIds hides a null, but toJSONObject and writeToParcel
     * read the field directly.
     */
    long[] tagIds;

    public Bitplace() {
        // Stores the raw offset of the default locale's zone, e.g. 3,600,000 for a zone one hour
        // east of UTC; fromJSONObject later replaces it.
        determineUtcOffset();
    }

    private Bitplace(Parcel source) {
        id = source.readLong();
        name = source.readString();
        description = source.readString();
        address = source.readString();
        foreignId = source.readString();
        userAgentContext = source.readString();
        // Longitude is read before latitude because writeToParcel writes it first; changing the
        // order on only one side would swap the coordinates.
        longitude = source.readDouble();
        latitude = source.readDouble();
        radius = source.readDouble();
        url = source.readString();
        status = source.readString();
        utcOffset = source.readInt();
        // A null array written by writeLongArray comes back as null here, so tagIds can still be
        // null after unparcelling.
        tagIds = source.createLongArray();
        imageId = source.readLong();
    }

    public long getId() {
        return id;
    }

    public Bitplace setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Bitplace setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Bitplace setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Bitplace setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getForeignId() {
        return foreignId;
    }

    public Bitplace setForeignId(String foreignId) {
        this.foreignId = foreignId;
        return this;
    }

    public String getUserAgentContext() {
        return userAgentContext;
    }

    public Bitplace setUserAgentContext(String userAgentContext) {
        this.userAgentContext = userAgentContext;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Bitplace setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Bitplace setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getRadius() {
        return radius;
    }

    public Bitplace setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Bitplace setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Bitplace setStatus(String status) {
        this.status = status;
        return this;
    }

    public int getUtcOffset() {
        return utcOffset;
    }

    /**
     * Expects milliseconds, the same unit as the field.
     */
    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public long[] getTagIds() {
        // Returns the stored array itself when one is set, so a caller's changes affect this
        // object; a null field yields a new empty array.
        return tagIds != null ? tagIds : new long[0];
    }

    public void setTagIds(long[] tagIds) {
        this.tagIds = tagIds;
    }

    public boolean isLocationInside(Location candidateLocation) {
        final float distance = distanceToCenter(candidateLocation);
        // The comparison is strict, so a point exactly radius away counts as outside; distanceTo
        // gives meters, so radius is treated as meters.
        return distance < radius;
    }

    public float distanceToCenter(Location candidateLocation) {
        // The center Location is rebuilt on each call from the current latitude and longitude
        // fields.
        final Location bitplaceLocation = LocationUtils.makeLocation(this.latitude, this.longitude);
        return candidateLocation.distanceTo(bitplaceLocation);
    }

    private void determineUtcOffset() {
        // getRawOffset leaves out daylight saving, so during summer time the stored value can be
        // one hour less than the wall-clock difference.
        utcOffset = getCurrentTimeZone().getRawOffset(); // Milliseconds.
    }

    private TimeZone getCurrentTimeZone() {
        final Locale locale = Locale.getDefault();
        final Calendar calendar = Calendar.getInstance(locale);
        return calendar.getTimeZone();
    }

    @Override
    public String toString() {
        return String.format("Bitplace [id=%s, name=%s, description=%s, address=%s, foreignId=%s, userAgentContext=%s, " +
                        "longitude=%s, latitude=%s, radius=%s, url=%s, status=%s, utcOffset=%s, imageId=%s]",
                id, name, description, address, foreignId, userAgentContext, longitude, latitude, radius, url, status, utcOffset, imageId);
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) equal = true;
        else if (o == null || getClass() != o.getClass()) equal = false;
        else {
            final Bitplace bitplace = (Bitplace) o;
            // Only the ids are compared, so two places with different names but the same id are
            // equal.
            equal = id == bitplace.id;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    //region JSONSerializable implementation

    @Override
    public void fromJSONObject(JSONObject bpJSON) throws JSONException {
        // The opt getters do not throw on missing keys: an absent string becomes "", an absent
        // long or int becomes 0.
        setId(bpJSON.optLong(ID));
        setName(bpJSON.optString(NAME));
        setDescription(bpJSON.optString(DESCRIPTION));
        setAddress(bpJSON.optString(ADDRESS));
        setForeignId(bpJSON.optString(FOREIGN_ID));
        setUserAgentContext(bpJSON.optString(USER_AGENT_CONTEXT));
        // optDouble yields NaN for a missing key; NaN coordinates make the distance NaN, and
        // isLocationInside then returns false.
        setLatitude(bpJSON.optDouble(LATITUDE));
        setLongitude(bpJSON.optDouble(LONGITUDE));
        setRadius(bpJSON.optDouble(RADIUS));
        setUrl(bpJSON.optString(URL));
        setStatus(bpJSON.optString(STATUS));
        // For example, gmt 2 gives 2 × 3,600,000 = 7,200,000 ms; a missing gmt gives 0 and
        // replaces the device offset set in the constructor.
        setUtcOffset(bpJSON.optInt(UTC_OFFSET_HOURS) * MILLISECONDS_IN_HOUR);
        setImageId(bpJSON.optLong(IMAGE_ID));

        // optJSONArray returns null when the key is absent or its value is not an array.
        JSONArray tagIdsJSON = bpJSON.optJSONArray(TAG_IDS);
        if (tagIdsJSON != null) {
            final int cntTags = tagIdsJSON.length();
            long[] extractedTagIds = new long[cntTags];
            for (int i = 0; i < cntTags; i++) {
                // Each element must be a JSON object describing a tag; getJSONObject throws
                // JSONException otherwise, and the setters called above have already been applied
                // by then.
                Tag tag = Tag.tagFromJSONObject(tagIdsJSON.getJSONObject(i));
                extractedTagIds[i] = tag.getId();
            }
            setTagIds(extractedTagIds);
        } else {
            // This branch keeps tagIds non-null after parsing.
            setTagIds(new long[0]);
        }
    }

    @Override
    public void toJSONObject(JSONObject requestData) throws JSONException {
        // putOpt skips null values, so a field set to null leaves its key out of the output.
        requestData.putOpt(NAME, getName());
        requestData.putOpt(DESCRIPTION, getDescription());
        requestData.putOpt(ADDRESS, getAddress());
        requestData.putOpt(FOREIGN_ID, getForeignId());
        requestData.putOpt(USER_AGENT_CONTEXT, getUserAgentContext());
        // Numbers are written as strings, e.g. a latitude of 48.1 becomes "48.1".
        requestData.putOpt(LATITUDE, String.valueOf(getLatitude()));
        requestData.putOpt(LONGITUDE, String.valueOf(getLongitude()));
        requestData.putOpt(RADIUS, String.valueOf(getRadius()));
        requestData.putOpt(URL, getUrl());
        requestData.putOpt(STATUS, getStatus());
        // Integer division truncates: 19,800,000 ms (5.5 hours) is written as "5", so half-hour
        // offsets come back whole after a JSON round trip.
        requestData.putOpt(UTC_OFFSET_HOURS, String.valueOf(getUtcOffset() / MILLISECONDS_IN_HOUR));
        requestData.putOpt(IMAGE_ID, getImageId());

        // A null or empty array omits the key, and fromJSONObject reads a missing key as an empty
        // array.
        if (tagIds != null && tagIds.length > 0) {
            JSONArray tagIdsJSON = new JSONArray();
            for (long tagId : tagIds) {
                tagIdsJSON.put(tagId);
            }
            requestData.put(TAG_IDS, tagIdsJSON);
        }
    }

    public static Bitplace bitplaceFromJSONObject(JSONObject bpJSON) throws JSONException {
        // The constructor first sets the device offset, and fromJSONObject then overwrites it with
        // the JSON value.
        final Bitplace bitplace = new Bitplace();
        bitplace.fromJSONObject(bpJSON);
        return bitplace;
    }
    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the private constructor reads back.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(foreignId);
        dest.writeString(userAgentContext);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(radius);
        dest.writeString(url);
        dest.writeString(status);
        dest.writeInt(utcOffset);
        // writeLongArray also accepts null, which the reading side turns back into null.
        dest.writeLongArray(tagIds);
        dest.writeLong(imageId);
    }
}
