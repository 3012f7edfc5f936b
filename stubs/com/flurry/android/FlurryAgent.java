// Stand-in for the Flurry Analytics SDK class com.flurry.android.FlurryAgent (not served by any
// registry). Nothing is sent anywhere; calls are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}
}
