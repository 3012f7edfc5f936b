/*
 * Reads the total and unread inbox counts from the data object of the reply into an
 * InboxMessageCount.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.InboxMessageCount;

import org.json.JSONException;

public class GetInboxMessageCountResponse extends BackendResponse {
    
    private static final String TOTAL_MESSAGE_COUNT = "total";
    private static final String UNREAD_MESSAGE_COUNT = "unread";
    
    public InboxMessageCount getMessageCount() {
        InboxMessageCount messageCount;
        try {
            // Both counts must parse; if either is missing or cannot be read as an int, both fall
            // back to -1, so a partial result is never returned.
            int totalMessageCount = getParsedBodyData().getInt(TOTAL_MESSAGE_COUNT);
            int unreadMessageCount = getParsedBodyData().getInt(UNREAD_MESSAGE_COUNT);
            messageCount = new InboxMessageCount(totalMessageCount, unreadMessageCount);
        } catch (JSONException e) {
            logJSONParsingError(e);
            // -1 marks counts that could not be read
            messageCount = new InboxMessageCount(-1,-1);
        }
        return messageCount;
    }
    
}
