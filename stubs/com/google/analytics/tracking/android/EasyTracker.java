// Stand-in for the Google Analytics v2 SDK class com.google.analytics.tracking.android.EasyTracker
// (not served by any registry). Nothing is tracked; activity starts and stops are only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("activityStop " + activity.getClass().getSimpleName());
	}
}
