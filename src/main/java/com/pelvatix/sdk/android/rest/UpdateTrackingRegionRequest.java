/*
 * Builds the POST body for "tm/updateTrackingRegion" from a centre point, a radius and a set of
 * tag ids. The constructor passes each value through its setter, and the setters can change them
 * again before generateRequestData runs.
 */
package com.pelvatix.sdk.android.rest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the current tracking area and tags, and gets back the pelvatix to track.
 */
public class UpdateTrackingRegionRequest extends BackendRequest {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String RADIUS = "radius";
    private static final String TAG_IDS = "tagIdes";

    /**
     * Unlike in the inbox request, these coordinates are always sent, including 0.
     */
    private double latitude;
    private double longitude;
    private double radius;
    private Set<Long> tagIds = new HashSet<Long>();

    protected UpdateTrackingRegionResponse correspondingResponse;

    public UpdateTrackingRegionRequest(double latitude, double longitude, double radius, long[] tagIds) {
        this.correspondingResponse = new UpdateTrackingRegionResponse();

        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setRadius(radius);
        this.setTagIds(tagIds);
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "tm/updateTrackingRegion";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject requestJsonObject = requestDataWithSessionAccessToken();

        // Each number is sent in its Java string form, so a latitude of 52.5 goes out as "52.5"
        // and a radius of 500 goes out as "500.0".
        requestJsonObject.putOpt(LATITUDE, String.valueOf(latitude));
        requestJsonObject.putOpt(LONGITUDE, String.valueOf(longitude));
        requestJsonObject.putOpt(RADIUS, String.valueOf(radius));

        // The set becomes an array of numbers, and an empty set still sends an empty array.
        JSONArray tagIdsJsonArray = new JSONArray(tagIds);
        requestJsonObject.put(TAG_IDS, tagIdsJsonArray);

        return requestJsonObject;
    }

    @Override
    public UpdateTrackingRegionResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * The set is cleared first, so each call replaces the previous ids. Duplicates collapse, so
     * {3, 3, 7} sends two ids. The array must be non-null.
     */
    public void setTagIds(long[] tagIds) {
        this.tagIds.clear();
        for (long id : tagIds) {
            this.tagIds.add(id);
        }
    }
}
