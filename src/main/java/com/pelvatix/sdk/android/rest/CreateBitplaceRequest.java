/*
 * POSTs a bitplace to bm/createBitplace, sending the session token plus the fields the bitplace
 * writes into the payload. The reply is read as a CreateBitplaceResponse, which can return the new
 * ID.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Bitplace;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBitplaceRequest extends BackendRequest {

    protected CreateBitplaceResponse correspondingResponse = new CreateBitplaceResponse();
    protected Bitplace bitplace;

    public CreateBitplaceRequest(Bitplace bitplaceToCreate) {
        setBitplaceToCreate(bitplaceToCreate);
    }

    @Override
    protected String getEndPointPath() {
        return "bm/createBitplace";
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {

        JSONObject requestData = requestDataWithSessionAccessToken();
        bitplace.toJSONObject(requestData);
        return requestData;
    }

    @Override
    public CreateBitplaceResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

    /**
     * Does not clear a cached body, so a bitplace swapped in after getBody is not sent.
     */
    public void setBitplaceToCreate(Bitplace bitplace) {
        this.bitplace = bitplace;
    }
}
