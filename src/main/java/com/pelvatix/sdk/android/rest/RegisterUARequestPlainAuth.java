/*
 * Builds the registration body with the customer id and secret as plain fields. It starts from an
 * empty object rather than from requestDataWithSessionAccessToken, and putOpt leaves out any null
 * value. "osType" is always "ANDROID", and "deviceToken" is added only when hasGCMRegistrationId
 * finds a non-empty id.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUARequestPlainAuth extends RegisterUARequest {

	public RegisterUARequestPlainAuth(String releaseIdUser, String releaseIdSDK, String customerIdSDK,
                                      String customerSecretSDK, String registrationIdGCM) {
		super(releaseIdUser, releaseIdSDK, customerIdSDK, customerSecretSDK, registrationIdGCM);
	}

	@Override
	protected JSONObject generateRequestData() throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("uaInstanceID", getUAInstanceId());
		json.putOpt("uaReleaseID", getUAReleaseId());
		json.putOpt("customerID", sdkCustomerId);
		json.putOpt("customerSecret", sdkCustomerSecret);
		json.put(OS_TYPE_KEY, OS_TYPE_VALUE_ANDROID);
		if (hasGCMRegistrationId()) {
			json.put("deviceToken", gcmRegistrationId);
		}

		return json;
	}
}
