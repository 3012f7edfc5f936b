/*
 * Files each Pelvatix push in the inbox, then either hands it to a visible activity or posts a
 * system notification whose tap and dismiss actions come back to this same receiver. onReceive
 * first copies the action, content, foreign id and message id into fields, and the helper methods
 * read only those fields, so they work only after onReceive has filled them. The message id, cast
 * to int, is the notification id used both when posting and when cancelling on OPEN or CANCEL,
 * which ties the three actions together.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;

import java.util.Calendar;

/**
 * Pelvatix push messages, with the show/open/cancel pattern of the beacon receiver. SHOW comes from
 * MainActivity's push handler; OPEN and CANCEL come only from the PendingIntents built in
 * showBitplaceNotification. The message links to "meglink://general/" + foreign id, as the
 * MainActivity dialog does.
 */
public class PelvatixNotificationReceiver extends BroadcastReceiver {

	Context context;

	NotificationManager mNM;

	/**
	 * Filled anew in each onReceive call. The CANCEL intent carries only the message id, so
	 * content and foreignID are null on that path, which never reads them.
	 */
	String action;
	String content;
	String foreignID;
	long messageID;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every intent sent here must carry an action, since the branches below call equals on it.
		action = intent.getAction();
		content = intent.getStringExtra(Constants.BITPLACE_NOTIFICATION_CONTENT);
		foreignID = intent.getStringExtra(Constants.BITPLACE_NOTIFICATION_FOREIGN_ID);
		// The message id doubles as the notification id.
		messageID = intent.getLongExtra(Constants.BITPLACE_NOTIFICATION_MESSAGE_ID, 0);

		// ---push message has arrived---//
		if (action.equals(Constants.BITPLACE_NOTIFICATION_SHOW_PUSH)) {
			MegMessage bpMessage = new MegMessage("pelvatix_" + messageID, MegMessage.MessageType.PELVATIX, Calendar.getInstance().getTimeInMillis(), "", content,
					"meglink://general/" + foreignID, false, EventsManager.getInstance().getCurrentEvent(), context);
			MegMessageManager.getInstance(context).addMessage(bpMessage);

			// The message is filed in the inbox either way; this test only chooses between showing
			// it in the app now and posting a notification.
			if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
					|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
				openBitplaceMessage();
			} else
				showBitplaceNotification();
		}
		// ---contact has tapped the notification---//
		else if (action.equals(Constants.BITPLACE_NOTIFICATION_OPEN)) {
			// The cast must match the one in mNM.notify, or a different notification would be
			// cancelled; with no id extra both sides use 0. The explicit cancel covers the view
			// action button, which FLAG_AUTO_CANCEL does not remove.
			mNM.cancel((int) messageID);
			openBitplaceMessage();
		}
		// ---contact has dismissed the notification---//
		else if (action.equals(Constants.BITPLACE_NOTIFICATION_CANCEL)) {
			mNM.cancel((int) messageID);
		}
	}

	/**
	 * A visible activity gets the message as a broadcast; otherwise it is parked on the application
	 * singleton and MainActivity shows it in onResume.
	 */
	private void openBitplaceMessage() {
		if (((MultiEventsApplication) context.getApplicationContext()).isEventsListActivityVisible()
				|| ((MultiEventsApplication) context.getApplicationContext()).isMainActivityVisible()) {
			Intent intent = new Intent(Constants.PELVATIX_NOTIFICATION_SHOW_DIALOG);
			intent.putExtra(Constants.BITPLACE_NOTIFICATION_CONTENT, content);
			intent.putExtra(Constants.BITPLACE_NOTIFICATION_FOREIGN_ID, foreignID);
			context.sendBroadcast(intent);

		} else {
			MultiEventsApplication.getInstance().BPnotificationContent = content;
			MultiEventsApplication.getInstance().BPnotificationForeignID = foreignID;

			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(intent);
		}
	}

	public void showBitplaceNotification() {
		PendingIntent cancelNotificationIntent;
		// Both PendingIntents target this receiver; their different actions keep them from
		// matching each other, and FLAG_UPDATE_CURRENT puts this message's extras into any
		// existing matching PendingIntent.
		Intent cancelIntent = new Intent(context, PelvatixNotificationReceiver.class);
		cancelIntent.setAction(Constants.BITPLACE_NOTIFICATION_CANCEL);
		cancelIntent.putExtra(Constants.BITPLACE_NOTIFICATION_MESSAGE_ID, messageID);
		cancelNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent openNotificationIntent;
		Intent openIntent = new Intent(context, PelvatixNotificationReceiver.class);
		openIntent.setAction(Constants.BITPLACE_NOTIFICATION_OPEN);
		openIntent.putExtra(Constants.BITPLACE_NOTIFICATION_MESSAGE_ID, messageID);
		// Content and foreign id travel in the open intent because the fields set now are not
		// there when the tap arrives later as a new broadcast.
		openIntent.putExtra(Constants.BITPLACE_NOTIFICATION_CONTENT, content);
		openIntent.putExtra(Constants.BITPLACE_NOTIFICATION_FOREIGN_ID, foreignID);
		openNotificationIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Building the notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(CurrentEventConfigurationProvider.getEventDisplayName())
				.setContentText(content).setSmallIcon(R.drawable.icon).setContentIntent(openNotificationIntent)
				.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelNotificationIntent)
				.addAction(R.drawable.action_done, LocalizationManager.getString("view"), openNotificationIntent);
		Notification notification = mBuilder.build();
		// FLAG_AUTO_CANCEL removes the notification when its body is tapped; the defaults add the
		// system sound, vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// ---show notification---//
		mNM.notify((int) messageID, notification);
	}
}
