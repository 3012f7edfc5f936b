// Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver (gcm.jar,
// never published to a registry). Forwards every received GCM intent to the intent service named
// by getGCMIntentServiceClassName, as the library does.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		intent.setClassName(context, className);
		// Starts the service with no wake lock, unlike the library, which holds one while the
		// service handles the intent.
		context.startService(intent);
	}

	/** Name of the GCMBaseIntentService subclass; the library default is "<package>.GCMIntentService". */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
