/*
 * Reuses the create-bitplace body for "bm/updateBitplace" and adds the bitplace's id to it.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Bitplace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBitplaceRequest extends CreateBitplaceRequest {
    protected UpdateBitplaceResponse correspondingResponse;

    public UpdateBitplaceRequest(Bitplace bitplace) {
        super(bitplace);
        correspondingResponse = new UpdateBitplaceResponse();
    }

    @Override
    protected String getEndPointPath() {
        return "bm/updateBitplace";
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        // The parent builds every other field first. The id is then added as a string under "id",
        // replacing any "id" the parent had set.
        JSONObject json = super.generateRequestData();
        json.putOpt("id", String.valueOf(bitplace.getId()));
        return json;
    }
}
