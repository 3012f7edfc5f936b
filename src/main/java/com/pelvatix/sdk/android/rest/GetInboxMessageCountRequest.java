/*
 * Asks mes/getInboxMessageCount for the inbox counts, which are read by a
 * GetInboxMessageCountResponse kept with the request. The payload holds only the session token.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInboxMessageCountRequest extends BackendRequest {
    
    protected GetInboxMessageCountResponse correspondingResponse = new GetInboxMessageCountResponse();
    
    @Override
    public Method getMethod() {
        return Method.POST;
    }
    
    @Override
    protected String getEndPointPath() {
        return "mes/getInboxMessageCount";
    }
    
    @Override
    protected JSONObject generateRequestData() throws JSONException {
        
        // With no token the data object is empty, since putOpt skips null values.
        return requestDataWithSessionAccessToken();
    }
    
    @Override
    public GetInboxMessageCountResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
