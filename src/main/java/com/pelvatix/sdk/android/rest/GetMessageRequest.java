/*
 * Builds the POST body for "mes/getMessage", which asks for one message by the id fixed at
 * construction, added to the base object from requestDataWithSessionAccessToken.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageRequest extends BackendRequest {
    protected GetMessageResponse correspondingResponse;

    private static final String MESSAGE_ID = "messageId";

    private long messageId;

    public GetMessageRequest(long msgId) {
        this.messageId = msgId;
        correspondingResponse = new GetMessageResponse();
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "mes/getMessage";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject json = requestDataWithSessionAccessToken();

        // The id is always sent as a decimal string: 42 becomes "42", and 0 is sent as "0".
        json.put(MESSAGE_ID, String.valueOf(messageId));

        return json;
    }

    @Override
    public GetMessageResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
