/*
 * Builds the POST body for "bm/getTagsByTagType", which sends the id of one tag type under the key
 * "id". The type is set in the constructor and can be replaced with setTagType before the body is
 * built.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Tag;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTagsByTagTypeRequest extends BackendRequest {
    protected GetTagsByTagTypeResponse correspondingResponse;

    public static final String TAG_TYPE_ID = "id";

    protected Tag.TagType tagType;

    public GetTagsByTagTypeRequest(Tag.TagType tagType) {
        this.setTagType(tagType);
        correspondingResponse = new GetTagsByTagTypeResponse();
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "bm/getTagsByTagType";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject requestJsonObject = requestDataWithSessionAccessToken();

        // tagType must be non-null here, because getId is called on it directly. The id is sent as
        // a string.
        requestJsonObject.putOpt(TAG_TYPE_ID, String.valueOf(tagType.getId()));

        return requestJsonObject;
    }

    @Override
    public GetTagsByTagTypeResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    public void setTagType(Tag.TagType tagType) {
        this.tagType = tagType;
    }
}
