/*
 * Reads the "inboxMessage" object from a parsed reply and builds one PelvatixMessage from it.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.PelvatixMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageResponse extends BackendResponse {
    private static final String INBOX_MESSAGE = "inboxMessage";

    public PelvatixMessage getMessage() {
        PelvatixMessage message;

        try {
            JSONObject responseJsonOject = getParsedBodyData().getJSONObject(INBOX_MESSAGE);
            message = PelvatixMessage.messageFromJSONObject(responseJsonOject);
        } catch (JSONException e) {
            logJSONParsingError(e);
            message = new PelvatixMessage();
        }

        return message;
    }
}
