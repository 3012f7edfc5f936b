/*
 * Hands IntentReceiver two Urban Airship broadcasts built by push(), with SdkHost launching the
 * app, opening the event and delivering them. A PUSH_RECEIVED while the event is in front is filed
 * in the message list and shown in a dialog. A NOTIFICATION_OPENED while the event is stopped
 * starts MainActivity, and its alert appears once that activity is restarted and resumed.
 */
package com.meldavo.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldavo.SdkHost;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Urban Airship delivers its pushes to the receiver the app names (IntentReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class UrbanAirshipPushTest {

	/**
	 * The intent names IntentReceiver explicitly and puts the text under Urban Airship's alert
	 * extra key.
	 */
	private static Intent push(SdkHost host, String action, String alert) {
		return new Intent(action).setClass(host.application, IntentReceiver.class).putExtra("com.urbanairship.push.ALERT", alert);
	}

	@Test
	public void aPushIsFiledAndShownInFrontOrOnResumeWhenOpenedFromItsNotification() throws Exception {
		SdkHost host = new SdkHost();
		ActivityController<MainActivity> main = host.openEvent(host.launch());

		host.broadcast(push(host, "com.urbanairship.push.PUSH_RECEIVED", "Doors open at 9:00"));
		assertEquals("Doors open at 9:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Doors open at 9:00", MegMessageManager.getInstance(host.application).getMessagesList().get(0).getContent());

		// in the background, Urban Airship posts the notification; tapping it opens the app
		main.pause().stop();
		host.broadcast(push(host, "com.urbanairship.push.NOTIFICATION_OPENED", "Free coffee in Hall 2"));
		assertEquals(MainActivity.class.getName(), shadowOf(host.application).getNextStartedActivity().getComponent().getClassName());
		// The stopped screen is brought back through its controller, and the second alert's dialog
		// is checked only after the event screen is ready.
		main.restart().resume();
		host.awaitEventScreen(main.get());
		assertEquals("Free coffee in Hall 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
