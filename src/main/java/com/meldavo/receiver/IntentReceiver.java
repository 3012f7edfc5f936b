package com.meldavo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldavo.Constants;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;

import java.util.Calendar;

/**
 * Urban Airship intent receiver (set with PushManager.setIntentReceiver). Urban Airship posts the
 * notification itself; this receiver files the push in the inbox, shows it in the app, and keeps
 * the device's APID once registration is done.
 */
public class IntentReceiver extends BroadcastReceiver {

	// Urban Airship intent actions and extras
	static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
	static final String EXTRA_APID = "com.urbanairship.push.APID";

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept for the helper methods; it is valid only during this onReceive.
		this.context = context;

		String action = intent.getAction();
		// Read for every action and may be null, e.g. for registration broadcasts.
		String alert = intent.getStringExtra(EXTRA_ALERT);

		// ---push has arrived---//
		if (ACTION_PUSH_RECEIVED.equals(action)) {
			String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
			long now = Calendar.getInstance().getTimeInMillis();
			// A push without an id is keyed by its arrival time, which is also stored as its
			// received time.
			MegMessage uaMessage = new MegMessage(pushId != null ? pushId : "urbanairship_" + now, MegMessage.MessageType.URBANAIRSHIP, now, "", alert,
					"http://nolink", false, EventsManager.getInstance().getCurrentEvent(), context);
			MegMessageManager.getInstance(context).addMessage(uaMessage);

			// When the app is off screen, only the notification posted by Urban Airship shows the
			// alert.
			if (isAppVisible()) {
				showPushMessage(alert);
			}
		}
		// ---contact has tapped the notification---//
		else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
			// Nothing is filed here: the message was filed when the push arrived.
			if (isAppVisible()) {
				showPushMessage(alert);
			} else {
				// MainActivity is started without extras and reads the message from this field.
				MultiEventsApplication.getInstance().urbanairshipNotification = alert;

				Intent mainIntent = new Intent(context, MainActivity.class);
				// NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
				// reuses a MainActivity already on top.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(mainIntent);
			}
		}
		// ---device registered with Urban Airship---//
		else if (ACTION_REGISTRATION_FINISHED.equals(action)) {
			// Sent as the push token to the Seroki web view.
			EventsManager.getEventSharedPreferences(context).edit().putString("deviceApid", intent.getStringExtra(EXTRA_APID)).commit();
		}
	}

	private boolean isAppVisible() {
		// Either activity being visible counts as the app being on screen.
		return ((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
				|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible();
	}

	/**
	 * MainActivity shows the text in a dialog; the multi-event action is used when the app has an
	 * events list.
	 */
	private void showPushMessage(String alert) {
		Intent intent = new Intent(EventsManager.getInstance().isEventsListEnabled() ? Constants.MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION
				: Constants.SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION);
		intent.putExtra(Intent.EXTRA_TEXT, alert);
		context.sendBroadcast(intent);
	}
}
