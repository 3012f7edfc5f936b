/*
 * Reads the UA instance id from a registration reply, and hasUAInstanceError is fixed to false.
 */
package com.pelvatix.sdk.android.rest;

import org.json.JSONException;

public class RegisterUAResponse extends BackendResponse {

	/**
	 * The registration response never reports a UA instance error.
	 */
	@Override
	public boolean hasUAInstanceError() {
		return false;
	}

	public String getUAInstanceId() {
		String uaInstanceId;
		try {
			// optString yields "" when the key is absent, which is the same value returned after a
			// parsing error.
			uaInstanceId = getParsedBodyData().optString("uaInstanceID");
		} catch (JSONException e) {
			logJSONParsingError(e);
			uaInstanceId = "";
		}
		return uaInstanceId;
	}
}
