// Stand-in for the Urban Airship SDK class com.urbanairship.Logger (not served by any registry).
// Writes to the Android log.
package com.urbanairship;

import android.util.Log;

public class Logger {

	private static final String TAG = "UrbanAirship";

	public static void info(String message) {
		Log.i(TAG, message);
	}
}
