package com.meldavo.ngn.services;

import android.content.Context;
import android.util.Log;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

/**
 * Sends the user's my-plan to the NGN sync backend after it has been changed.
 */
public class SyncMyplanService {

	private static final String TAG = "SyncMyplanService";

	/**
	 * Would post the my-plan when NGN sync is enabled for the current event and a user is logged
	 * in to NGN. This app has no NGN login (no login screen, stored session or sync address), so
	 * no user is ever logged in and nothing is posted.
	 */
	public static void executePostMyPlanIfLoggedIn(Context context) {
		// With sync enabled this only logs, so callers can invoke it after every change without
		// network work or failures.
		if (CurrentEventConfigurationProvider.isNGNSyncEnabled()) {
			Log.d(TAG, "No NGN user is logged in; my plan not posted");
		}
	}
}
