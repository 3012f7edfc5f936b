// Stand-in for the GCM client library class com.google.android.gcm.GCMBaseIntentService (gcm.jar,
// never published to a registry). Dispatches the GCM intents that GCMBroadcastReceiver forwards
// to the subclass callbacks, as the library does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** Sender ids the application registers with; subclasses override. */
	protected String[] getSenderIds(Context context) {
		throw new IllegalStateException("sender id not set on constructor");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (error != null) {
				// Errors go straight to onError. The library first retries a SERVICE_NOT_AVAILABLE
				// error with backoff.
				onError(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// Every RECEIVE intent goes to onMessage. The library checks message_type first and
			// passes deleted_messages notices to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}
}
