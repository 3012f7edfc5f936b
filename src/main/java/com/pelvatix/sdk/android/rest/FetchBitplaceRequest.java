/*
 * Asks bm/readBitplace for one bitplace by ID, sending the ID next to the session token. The
 * constructor hands the same ID to its response so the parsed bitplace can be stamped with it.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchBitplaceRequest extends BackendRequest {

    protected FetchBitplaceResponse correspondingResponse = new FetchBitplaceResponse();
    protected long bitplaceId;

    public FetchBitplaceRequest(long bitplaceId) {
        setBitplaceId(bitplaceId);
        correspondingResponse.setBitplaceId(bitplaceId);
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "bm/readBitplace";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {

        JSONObject requestData = requestDataWithSessionAccessToken();
        // Sent as a decimal string, so ID 42 goes out as "42".
        requestData.putOpt("id", String.valueOf(bitplaceId));
        return requestData;
    }

    @Override
    public FetchBitplaceResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    public void setBitplaceId(long bitplaceId) {
        this.bitplaceId = bitplaceId;
    }
}
