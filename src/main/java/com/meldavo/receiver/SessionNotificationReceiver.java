/*
 * Turns a session reminder broadcast into a stored in-app message. Depending on screen visibility,
 * it then either forwards the message to a visible screen or posts a system notification. A close
 * action only cancels the notification by session id. Every other action, including a tap on the
 * notification, first builds the reminder text and deep link and adds a MegMessage to the message
 * manager before handling show or open. State lives in instance fields that onReceive fills and
 * that openSession and showSessionNotification read afterwards.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;

import java.util.Calendar;

public class SessionNotificationReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive; the helper methods rely on it.
	 */
	Context context;

	NotificationManager mNM;

	String action;
	int sessionID;
	String sessionName;
	String uuid;
	String eventName;
	String eventIcon;
	String eventIdentifier;
	String message;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		action = intent.getAction();
		// The id is used for notify and for both cancel calls, so every intent for one reminder
		// must carry the same value; a missing extra falls back to 5349.
		sessionID = intent.getIntExtra("NOTIFICATION_SESSION_ID", 5349);

		// A close only needs the id, so the other extras are not read and no message is stored.
		if (action.equals("com.meldavo.NOTIFICATION_CLOSE_SESSION")) {
			mNM.cancel(sessionID);
		} else {

			sessionName = intent.getStringExtra("NOTIFICATION_SESSION_NAME");
			uuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
			eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
			eventIcon = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_ICON");
			eventIdentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");
			// The localized template receives the session name first and the configured reminder
			// interval second.
			message = String.format(LocalizationManager.getString("session_reminder_text"), sessionName,
					CurrentEventConfigurationProvider.getSessionReminderInterval());

			String detailsLink = "meglink://events/" + eventIdentifier + "/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "/" + uuid;
			Event reminderEvent = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
			// The message is stamped with the current time in milliseconds and tied to the event
			// looked up from the same identifier used in the link.
			MegMessage smMessage = new MegMessage(uuid, MegMessage.MessageType.SESSION_REMINDER, Calendar.getInstance().getTimeInMillis(), "", message,
					detailsLink, false, reminderEvent, context);
			// Adding the message before the action branches means it is stored on show and stored
			// again when the notification is tapped.
			MegMessageManager.getInstance(context).addMessage(smMessage);

			if (action.equals("com.meldavo.NOTIFICATION_SESSION_SHOW")) {

				if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
						|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
					// Cancelling here removes any notification already posted under this session
					// id, because the message goes straight to the visible screen instead.
					mNM.cancel(sessionID);
					openSession();
				} else
					showSessionNotification();
			}
			// ---contact has tapped the notification---//
			else if (action.equals("com.meldavo.NOTIFICATION_OPEN_SESSION")) {
				mNM.cancel(sessionID);
				openSession();
			}
		}

	}

	/**
	 * Forwards the reminder either as a broadcast to a visible screen or through fields on the
	 * application singleton plus a MainActivity start.
	 */
	private void openSession() {

		if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
				|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
			// The text goes in EXTRA_TEXT along with the uuid and event details. The session name
			// and id are not sent, since the text already contains the name.
			Intent intent = new Intent("sessionReminderMessageReceived");

			// ---send the message as a broadcast---//
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
			intent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", eventName);
			intent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", eventIcon);
			intent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", eventIdentifier);
			context.sendBroadcast(intent);

		} else {

			// The activity-start intent carries no extras, so MainActivity has to read these
			// singleton fields after it starts.
			MultiEventsApplication.getInstance().sessionReminder = message;
			MultiEventsApplication.getInstance().sessionReminderUuid = uuid;
			MultiEventsApplication.getInstance().sessionReminderEventName = eventName;
			MultiEventsApplication.getInstance().sessionReminderEventIdentifier = eventIdentifier;
			MultiEventsApplication.getInstance().sessionReminderEventIcon = eventIcon;

			Intent intent = new Intent(context, MainActivity.class);
			// NEW_TASK is needed when starting from a receiver context. SINGLE_TOP avoids stacking
			// a second MainActivity on top of an existing one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

			context.startActivity(intent);
		}
	}

	/**
	 * Builds and posts the reminder notification from the fields set in onReceive, so it must only
	 * run after them. Its dismiss button routes back as a close action and its body and view
	 * button as an open action.
	 */
	public void showSessionNotification() {

		// ---close notification intent---//
		PendingIntent cancelNotificationIntent;
		Intent cancelIntent = new Intent(context, SessionNotificationReceiver.class);
		cancelIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
		cancelIntent.putExtra("NOTIFICATION_SESSION_ID", sessionID);
		cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A time-based request code separates this PendingIntent from those of earlier reminders.
		// Extras do not count toward PendingIntent identity, so FLAG_UPDATE_CURRENT would
		// otherwise rewrite an older notification's extras.
		cancelNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// ---open notification intent---//
		PendingIntent openNotificationIntent;
		Intent openIntent = new Intent(context, SessionNotificationReceiver.class);
		openIntent.setAction("com.meldavo.NOTIFICATION_OPEN_SESSION");
		// The open intent repeats every extra onReceive reads, so the tap rebuilds the same
		// reminder text, link and message.
		openIntent.putExtra("NOTIFICATION_SESSION_ID", sessionID);
		openIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
		openIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
		openIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", eventName);
		openIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", eventIdentifier);
		openIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", eventIcon);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		openNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// ---creating notification---//
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(eventName).setContentText(message)
				.setSmallIcon(R.drawable.icon).setContentIntent(openNotificationIntent)
				.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelNotificationIntent)
				.addAction(R.drawable.action_done, LocalizationManager.getString("view"), openNotificationIntent);

		// Auto-cancel clears the notification on a body tap. The defaults add the system sound,
		// vibration and lights.
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// ---show notification---//
		mNM.notify(sessionID, notification);
	}
}
