package com.pelvatix.sdk.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this app instance with the platform; subclasses choose how the credentials are put
 * into the body.
 */
public abstract class RegisterUARequest extends BackendRequest {

	protected static final String OS_TYPE_KEY = "osType";
	protected static final String OS_TYPE_VALUE_ANDROID = "ANDROID";

	protected String sdkCustomerId;

	protected String sdkCustomerSecret;

	/**
	 * During its work, the SDK may get the GCM registration id and use this request
	 * to send it to the platform. This parameter contains the GCM registration id.
	 * It may be set to null or an empty string ("").
	 */
	protected String gcmRegistrationId;

	private RegisterUAResponse correspondingResponse;

	/**
	 * The release ids go through the base-class setters, so the body can read them back through
	 * the matching getters.
	 */
	public RegisterUARequest(String releaseIdUser, String releaseIdSDK, String customerIdSDK,
                                String customerSecretSDK, String registrationIdGCM) {
        super();
        correspondingResponse = new RegisterUAResponse();

		setUAReleaseId(releaseIdUser);
		setSDKReleaseId(releaseIdSDK);
		sdkCustomerId = customerIdSDK;
		sdkCustomerSecret = customerSecretSDK;
		gcmRegistrationId = registrationIdGCM;
	}

	/**
	 * Null and "" are both treated as no registration id, so the device token is left out.
	 */
	public boolean hasGCMRegistrationId() {
		return gcmRegistrationId != null && !"".equals(gcmRegistrationId);
	}

	@Override
	protected String getEndPointPath() {
		return "uam/registerUa";
	}

	@Override
	protected abstract JSONObject generateRequestData() throws JSONException;

	@Override
	public Method getMethod() {
		return Method.POST;
	}

	@Override
	public RegisterUAResponse getCorrespondingResponseInstance() {
		return correspondingResponse;
	}
}
