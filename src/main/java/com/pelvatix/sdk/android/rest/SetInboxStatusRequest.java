/*
 * Builds the POST body for "mes/setInboxStatus" in one of three modes: set one message's status,
 * clear the inbox, or mark everything read. The static factories are the only way to create one,
 * and each calls a private constructor that fixes every field. generateRequestData then adds only
 * the fields that the chosen mode set, and a plain BackendResponse reads the reply.
 */
package com.pelvatix.sdk.android.rest;

import com.pelvatix.sdk.android.datatypes.PelvatixMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInboxStatusRequest extends BackendRequest {
    private static final String MESSAGE_ID_KEY = "messageId";
    private static final String MESSAGE_STATUS_KEY = "status";
    private static final String CLEAR_INBOX_KEY = "clearInbox";
    private static final String MARK_ALL_READ_KEY = "readAll";

    private BackendResponse correspondingResponse;

    private final long messageId;
    private final PelvatixMessage.MessageStatus messageStatus;
    private final boolean clearInbox;
    private final boolean readAll;

    public static SetInboxStatusRequest requestForOneMessage(long messageId, PelvatixMessage.MessageStatus status) {
        return new SetInboxStatusRequest(messageId, status);
    }

    public static SetInboxStatusRequest clearInboxRequest() {
        return new SetInboxStatusRequest(true, false);
    }

    public static SetInboxStatusRequest markAllReadRequest() {
        return new SetInboxStatusRequest(false, true);
    }

    private SetInboxStatusRequest(long messageId, PelvatixMessage.MessageStatus status) {
        this.correspondingResponse = new BackendResponse();
        this.messageId = messageId;
        this.messageStatus = status;
        this.clearInbox = false;
        this.readAll = false;
    }

    /**
     * The flag modes store id 0 and a null status, so neither "messageId" nor "status" appears in
     * their bodies.
     */
    private SetInboxStatusRequest(boolean clearInbox, boolean readAll) {
        this.correspondingResponse = new BackendResponse();
        this.messageId = 0;
        this.messageStatus = null;
        this.clearInbox = clearInbox;
        this.readAll = readAll;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "mes/setInboxStatus";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject json = requestDataWithSessionAccessToken();

        // 0 stands for "no message", so a message with id 0 cannot be addressed through
        // requestForOneMessage.
        if (messageId != 0) {
            json.put(MESSAGE_ID_KEY, String.valueOf(messageId));
        }
        if (messageStatus != null) {
            json.put(MESSAGE_STATUS_KEY, messageStatus.getJsonValue());
        }
        // These flags are sent as JSON booleans while the id is sent as a string. For example,
        // clearInboxRequest sends "clearInbox": true and nothing else beyond the base fields.
        if (clearInbox) {
            json.put(CLEAR_INBOX_KEY, true);
        }
        if (readAll) {
            json.put(MARK_ALL_READ_KEY, true);
        }

        return json;
    }

    @Override
    public BackendResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }
}
