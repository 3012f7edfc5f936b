/*
 * Turns the "inboxMessages" array of a parsed reply into a list of PelvatixMessage objects, one
 * per element, using PelvatixMessage.messageFromJSONObject.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.PelvatixMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInboxResponse extends BackendResponse {
    private static final String INBOX_MESSAGES = "inboxMessages";

    public ArrayList<PelvatixMessage> getMessages() {
        ArrayList<PelvatixMessage> messagesList;
        try {
            JSONArray jsonArray = getParsedBodyData().getJSONArray(INBOX_MESSAGES);
            int cntMessages = jsonArray.length();
            messagesList = new ArrayList<PelvatixMessage>(cntMessages);
            for (int i = 0; i < cntMessages; i++) {
                JSONObject eachMessageJSON = jsonArray.getJSONObject(i);
                messagesList.add(PelvatixMessage.messageFromJSONObject(eachMessageJSON));
            }
        } catch (JSONException e) {
            logJSONParsingError(e);
            messagesList = new ArrayList<PelvatixMessage>(0);
        }
        return messagesList;
    }
}
