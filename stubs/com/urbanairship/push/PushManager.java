// Stand-in for the Urban Airship SDK class com.urbanairship.push.PushManager (not served by any
// registry). There is no push service: nothing is ever delivered to the intent receiver and the
// device has no APID (getAPID returns null).
package com.urbanairship.push;

import android.content.BroadcastReceiver;

import com.urbanairship.Logger;

public class PushManager {

	private static PushManager instance;

	private final PushPreferences preferences = new PushPreferences();

	public static synchronized PushManager shared() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public static void enablePush() {
		Logger.info("PushManager stand-in: enablePush (no push service)");
	}

	/** Kept for the caller's sake only: no push ever arrives to be forwarded. */
	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		Logger.info("PushManager stand-in: intent receiver " + receiver.getName());
	}

	/** No registration with Urban Airship happens, so there is no APID. */
	public String getAPID() {
		return null;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
