/*
 * Builds the POST body for "bm/getTagsByPelvatix", sending the given ids as an "ids" array on top
 * of the base object from requestDataWithSessionAccessToken.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTagsByPelvatixRequest extends BackendRequest {
    protected GetTagsByPelvatixResponse correspondingResponse;

    private static final String BITPLACE_IDS = "ids";

    /**
     * Holds the caller's array itself, not a copy, so later changes to it show up in the body. It
     * must be non-null when the body is built.
     */
    private final long[] bitplaceIds;

    public GetTagsByPelvatixRequest(long[] ids) {
        bitplaceIds = ids;
        correspondingResponse = new GetTagsByPelvatixResponse();
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "bm/getTagsByPelvatix";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject json = requestDataWithSessionAccessToken();

        // The ids go out as JSON numbers, not strings. An empty array still sends "ids": [].
        JSONArray bitPlaceIdsJSONArray = new JSONArray();
        for (long id : bitplaceIds) {
            bitPlaceIdsJSONArray.put(id);
        }
        json.putOpt(BITPLACE_IDS, bitPlaceIdsJSONArray);

        return json;
    }

    @Override
    public GetTagsByPelvatixResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
