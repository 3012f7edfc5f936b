/*
 * Builds the POST body for the "mes/getInbox" endpoint, a request for a page of inbox messages.
 * Callers chain the setters, each of which returns this, to pick the filters they want.
 * generateRequestData then copies only the fields that were set onto the base object from
 * requestDataWithSessionAccessToken, and it sends every value as a string.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.MessageSortType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInboxRequest extends BackendRequest {
    protected GetInboxResponse correspondingResponse;

    private static final String PAGINATION_START = "paginationStart";
    private static final String PAGINATION_COUNT = "paginationCount";
    private static final String SHOW_FULL_MESSAGE = "showFullMessage";
    private static final String SORT_TYPE = "sortType";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Boxed types let null mean "not set", so a field left untouched is left out of the body
     * rather than sent as 0 or false.
     */
    private Integer paginationStart;
    private Integer paginationCount;
    private Boolean showFullMessage;
    private MessageSortType sortType;
    /**
     * The coordinates are primitives and default to 0, which generateRequestData treats as unset.
     */
    private double latitude;
    private double longitude;

    public GetInboxRequest() {
        correspondingResponse = new GetInboxResponse();
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "mes/getInbox";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject json = requestDataWithSessionAccessToken();

        // For example, setPaginationStart(20).setPaginationCount(10) adds "paginationStart":"20"
        // and "paginationCount":"10" to the base fields, with no sort or location keys.
        if (paginationStart != null) {
            json.put(PAGINATION_START, String.valueOf(paginationStart));
        }

        if (paginationCount != null) {
            json.put(PAGINATION_COUNT, String.valueOf(paginationCount));
        }

        if (showFullMessage != null) {
            json.put(SHOW_FULL_MESSAGE, String.valueOf(showFullMessage));
        }

        if (sortType != null) {
            json.put(SORT_TYPE, String.valueOf(sortType));
        }

        // An exact 0 is skipped, so a point on the equator sends only longitude, and a point on
        // the prime meridian sends only latitude.
        if (latitude != 0) {
            json.put(LATITUDE, String.valueOf(latitude));
        }

        if (longitude != 0) {
            json.put(LONGITUDE, String.valueOf(longitude));
        }

        return json;
    }

    @Override
    public GetInboxResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    public GetInboxRequest setPaginationStart(Integer start) {
        this.paginationStart = start;
        return this;
    }

    public GetInboxRequest setPaginationCount(Integer count) {
        this.paginationCount = count;
        return this;
    }

    public GetInboxRequest setShowFullMessage(Boolean show) {
        this.showFullMessage = show;
        return this;
    }

    public GetInboxRequest setSortType(MessageSortType sort) {
        this.sortType = sort;
        return this;
    }

    public GetInboxRequest setLatitude(double lat) {
        this.latitude = lat;
        return this;
    }

    public GetInboxRequest setLongitude(double lon) {
        this.longitude = lon;
        return this;
    }
}
