/*
 * Confirms a push registration with the backend by POSTing to uam/confirmPushNotification. The
 * payload holds the session token and the registration ID under the deviceToken key, and the reply
 * is read into a ConfirmPushNotificationResponse created with the request.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPushNotificationRequest extends BackendRequest {

    private String gcmRegistrationId;
    private ConfirmPushNotificationResponse correspondingResponse = new ConfirmPushNotificationResponse();

    public ConfirmPushNotificationRequest(String pushNotificationRegistrationId) {
        this.gcmRegistrationId = pushNotificationRegistrationId;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    protected String getEndPointPath() {
        return "uam/confirmPushNotification";
    }

    @Override
    protected JSONObject generateRequestData() throws JSONException {
        JSONObject requestData = requestDataWithSessionAccessToken();
        // putOpt omits the key when the registration ID is null.
        requestData.putOpt(GCM_REGISTRATION_ID_KEY, gcmRegistrationId);
        return requestData;
    }

    @Override
    public BackendResponse getCorrespondingResponseInstance() {
        return correspondingResponse;
    }

}
