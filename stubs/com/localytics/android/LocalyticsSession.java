// Stand-in for the Localytics SDK class com.localytics.android.LocalyticsSession (not served by any
// registry). Nothing is recorded or uploaded; calls are only logged.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class LocalyticsSession {

	private static final String TAG = "LocalyticsSession";

	public LocalyticsSession(Context context, String key) {
		Log.d(TAG, "session for key " + key);
	}

	public void open() {
		Log.d(TAG, "open");
	}

	public void close() {
		Log.d(TAG, "close");
	}

	public void upload() {
		Log.d(TAG, "upload");
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.d(TAG, "tagEvent " + event + " " + attributes);
	}
}
