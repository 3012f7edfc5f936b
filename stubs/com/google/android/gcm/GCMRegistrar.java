// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (gcm.jar, never
// published to a registry). There is no GCM server: register() obtains no registration id, so
// getRegistrationId keeps returning "" (the library's value for "not registered").
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when the application is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Log.i(TAG, "GCM stand-in: no GCM service, registration not performed");
	}

	/**
	 * Does nothing here; the library unregisters its retry receiver.
	 */
	public static void onDestroy(Context context) {
	}
}
