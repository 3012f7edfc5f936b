/*
 * POSTs one event to the tm/bitplaceEvent endpoint, and the reply is read as a plain
 * BackendResponse. The payload is the session token plus whatever fields the event writes into the
 * same JSON object.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.BitplaceEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class BitplaceEventRequest extends BackendRequest {
    
    protected BackendResponse correspondingResponse = new BackendResponse();
    private BitplaceEvent event;
    
    public BitplaceEventRequest(BitplaceEvent event) {
        this.event = event;
    }
    
    @Override
    public Method getMethod() {
        return Method.POST;
    }
    
    @Override
    protected String getEndPointPath() {
        return "tm/bitplaceEvent";
    }
    
    @Override
    protected JSONObject generateRequestData() throws JSONException {
        
        JSONObject requestData = requestDataWithSessionAccessToken();
        // Runs each time the body is rebuilt, so changes to the event after the first getBody are
        // sent only if the cache is cleared.
        event.toJSONObject(requestData);
        return requestData;
    }
    
    @Override
    public BackendResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
