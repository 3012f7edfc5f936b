/*
 * Builds a Bitplace from the data object of the reply and stamps it with the ID known from the
 * request, which is set here rather than read from the body.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.Bitplace;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchBitplaceResponse extends BackendResponse {

    private long bitplaceId;

    public void setBitplaceId(long bitplaceId) {
        this.bitplaceId = bitplaceId;
    }

    public Bitplace getBitplace() {
        
        // On a parse failure the bitplace is returned as constructed, without the ID.
        Bitplace bitplace = new Bitplace();
        try {
            JSONObject data = getParsedBodyData();
            bitplace.fromJSONObject(data);
            bitplace.setId(bitplaceId);
        } catch (JSONException e) {
            logJSONParsingError(e);
        }
        return bitplace;
    }
}
