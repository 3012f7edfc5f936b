/*
 * Reads the ID of the newly created bitplace from data.id, logging and returning 0 when the body
 * or field cannot be parsed.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBitplaceResponse extends BackendResponse {
    
    public long getCreatedBitplaceId() {
        long bitplaceId;
        try {
            JSONObject data = getParsedBodyData();
            bitplaceId = data.getLong("id");
        } catch (JSONException e) {
            logJSONParsingError(e);
            bitplaceId = 0;
        }
        return bitplaceId;
    }
}
