/*
 * Requests one image by ID from um/getImage, sending the ID as a decimal string under imageId
 * alongside the session token. The constructor passes the ID to its response, which keeps it.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchImageRequest extends BackendRequest {

    static final String IMAGE_ID = "imageId";
    private final long imageId;
    protected FetchImageResponse correspondingResponse = new FetchImageResponse();

    public FetchImageRequest(long imageId) {
        this.imageId = imageId;
        correspondingResponse.setImageId(imageId);
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "um/getImage";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject requestData = requestDataWithSessionAccessToken();
        requestData.putOpt(IMAGE_ID, String.valueOf(imageId));
        return requestData;
    }

    @Override
    public FetchImageResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
