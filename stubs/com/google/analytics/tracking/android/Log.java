// Stand-in for the Google Analytics v2 SDK class com.google.analytics.tracking.android.Log (not
// served by any registry): the SDK's own logger, writing to the Android log under tag "GAV2".
package com.google.analytics.tracking.android;

public class Log {

	private static final String TAG = "GAV2";

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	static void i(String message) {
		android.util.Log.i(TAG, message);
	}
}
