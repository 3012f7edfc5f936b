/*
 * Handles three broadcast actions for a beacon message. A show action either forwards the message
 * straight to a visible app screen or posts a system notification. A tap action cancels that
 * notification and forwards the message, and a dismiss action only cancels it. onReceive copies
 * the intent extras into instance fields that openBeaconUri reads, so that method only works after
 * onReceive has filled them. The notification's buttons send broadcasts back to this same
 * receiver, keyed by the beacon id.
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
import com.meldavo.main.MainActivity;

public class DalronorNotificationReceiver extends BroadcastReceiver {

	/**
	 * Replaced on every onReceive call; openBeaconUri and showBeaconNotification use it, so they
	 * must not run before onReceive has set it.
	 */
	Context context;

	NotificationManager mNM;

	String action;
	String beaconUUID;
	int beaconID;
	String beaconTitle;
	String beaconContent;
	String beaconUri;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		action = intent.getAction();
		beaconUUID = intent.getStringExtra("DALRONOR_UUID");
		// beaconID is also the notification id, so notify and both cancel calls depend on every
		// intent carrying the same DALRONOR_ID. A missing extra falls back to 12345.
		beaconID = intent.getIntExtra("DALRONOR_ID", 12345);
		beaconTitle = intent.getStringExtra("DALRONOR_TITLE");
		beaconContent = intent.getStringExtra("DALRONOR_CONTENT");
		beaconUri = intent.getStringExtra("DALRONOR_URI");

		// ---notification has appeared---//
		if (action.equals("DALRONOR_SHOW_NOTIFICATION")) {
			// When the events list or main screen is visible, no notification is posted.
			// openBeaconUri repeats the same check, so here it always takes its broadcast branch.
			if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
					|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
				openBeaconUri();
			} else
				showBeaconNotification(beaconTitle, beaconContent, beaconUri, beaconID, beaconUUID);
		}
		// ---contact has tapped the notification---//
		else if (action.equals("DALRONOR_OPEN_NOTIFICATION")) {
			// Cancelling by the id that notify used removes the notification whichever route
			// openBeaconUri then takes.
			mNM.cancel(beaconID);
			openBeaconUri();
		}
		// ---contact has dismissed the notification---//
		else if (action.equals("DALRONOR_CLOSE_NOTIFICATION")) {
			mNM.cancel(beaconID);
		}
	}

	/**
	 * Forwards the current field values in one of two ways: as a broadcast to a screen that is
	 * visible, or by storing them and starting MainActivity when no such screen is visible.
	 */
	private void openBeaconUri() {
		if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
				|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
			// A receiver registered under this action name in a visible screen gets the same five
			// values that came in with the intent.
			Intent intent = new Intent("DALRONOR_NOTIFICATION_INTENT_ACTION");

			intent.putExtra("DALRONOR_URI", beaconUri);
			intent.putExtra("DALRONOR_TITLE", beaconTitle);
			intent.putExtra("DALRONOR_ID", beaconID);
			intent.putExtra("DALRONOR_CONTENT", beaconContent);
			intent.putExtra("DALRONOR_UUID", beaconUUID);
			context.sendBroadcast(intent);

		} else {
			// The activity-start intent below carries no extras, so the values are stored on the
			// application singleton for MainActivity to read once it starts.
			MultiEventsApplication.getInstance().dalronorNotificationContent = beaconContent;
			MultiEventsApplication.getInstance().dalronorNotificationTitle = beaconTitle;
			MultiEventsApplication.getInstance().dalronorNotificationUri = beaconUri;
			MultiEventsApplication.getInstance().dalronorNotificationUUID = beaconUUID;

			Intent intent = new Intent(context, MainActivity.class);
			// NEW_TASK is needed because a receiver context is not an activity. SINGLE_TOP reuses
			// a MainActivity already on top instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(intent);
		}
	}

	/**
	 * The parameters shadow the fields of the same names and are used for the notification
	 * content, but context and mNM still come from the fields set in onReceive.
	 */
	public void showBeaconNotification(String beaconTitle, String beaconContent, String beaconUri, int beaconID, String beaconUUID) {
		PendingIntent cancelNotificationIntent;
		Intent cancelIntent = new Intent(context, DalronorNotificationReceiver.class);
		cancelIntent.setAction("DALRONOR_CLOSE_NOTIFICATION");
		cancelIntent.putExtra("DALRONOR_ID", beaconID);
		cancelIntent.putExtra("DALRONOR_UUID", beaconUUID);
		cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A time-based request code keeps this PendingIntent apart from ones made for earlier
		// notifications. Extras are not part of PendingIntent identity, so otherwise
		// FLAG_UPDATE_CURRENT would overwrite the extras behind an older notification that is
		// still showing.
		cancelNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent openNotificationIntent;
		Intent openIntent = new Intent(context, DalronorNotificationReceiver.class);
		openIntent.setAction("DALRONOR_OPEN_NOTIFICATION");
		openIntent.putExtra("DALRONOR_ID", beaconID);
		openIntent.putExtra("DALRONOR_UUID", beaconUUID);
		openIntent.putExtra("DALRONOR_URI", beaconUri);
		openIntent.putExtra("DALRONOR_TITLE", beaconTitle);
		openIntent.putExtra("DALRONOR_CONTENT", beaconContent);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		openNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Building the notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(beaconTitle).setContentText(beaconContent)
				.setSmallIcon(R.drawable.icon).setContentIntent(openNotificationIntent)
				.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelNotificationIntent)
				.addAction(R.drawable.action_done, LocalizationManager.getString("view"), openNotificationIntent);
		// FLAG_AUTO_CANCEL removes the notification when its body is tapped. The defaults add the
		// system sound, vibration and lights.
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// ---show notification---//
		mNM.notify(beaconID, notification);
	}
}
