package com.meldavo.pelvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.meldavo.R;
import com.meldavo.SdkHost;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;
import com.pelvatix.sdk.android.PelvatixDatabaseOpenHelper;
import com.pelvatix.sdk.android.PelvatixGCMBroadcastReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The sample app configuration selects Pelvatix for push; its event carries the SDK's credentials
 * and points it at the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvatixTest {
	private SdkHost host;
	private ActivityController<EventsListActivity> list;

	/**
	 * Opens the event, closes the first-run help overlay (translucent: the event is only paused), waits
	 * for the SDK's registration and answers the consent dialog shown 10 s later.
	 */
	private ActivityController<MainActivity> openRegisteredAndConsent() throws Exception {
		host = new SdkHost();
		list = host.launch();
		ActivityController<MainActivity> main = host.openEvent(list);
		// The first start of the event opens the help overlay.
		Intent overlay = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(HomeScreenHelpOverlayActivity.class.getName(), overlay.getComponent().getClassName());
		// The event is paused and resumed around the overlay, as happens under a translucent
		// activity.
		main.pause();
		Robolectric.buildActivity(HomeScreenHelpOverlayActivity.class, overlay).setup().get().findViewById(R.id.home_screen_overlay).performClick();
		main.resume();
		host.waitFor("registration", () -> EventsManager.getEventSharedPreferences(host.application).getBoolean("pelvatix_successfully_started", false));
		// The looper clock is moved on, so the consent dialog shows without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location services", shadowOf(consent).getTitle());
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Consent starts services, which run only when the host runs them.
		host.runStartedServices();
		return main;
	}

	private void walkTo(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Time moves on 31 s before each fix. The fix is then stamped with the moved wall and
		// elapsed clocks, so it reads as current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) host.application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		host.idle();
	}

	private boolean logged(String message) {
		// Matches the whole message, logged under the "Pelvatix" tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pelvatix")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registersAsksForConsentOnceAndReportsARegionEnteredAndLeft() throws Exception {
		ActivityController<MainActivity> main = openRegisteredAndConsent();
		SharedPreferences sdk = host.application.getSharedPreferences("BP_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		// A non-empty session token shows that registration reached the backend.
		assertFalse(sdk.getString("BP_SESSION_ACCESS_TOKEN", "").isEmpty());
		host.waitFor("tracking", () -> sdk.getBoolean("BP_IS_LOCATION_TRACKING_ACTIVE", false));

		// into hall 1 (bitplace 101), then 400 m away from it
		walkTo(50.9466, 6.9831);
		host.waitFor("entering hall 1", () -> logged("Bitplace event received with data: BitplaceEvent{eventType=BitplaceIN}"));
		// 0.0036° south, at about 111 km per degree of latitude, is about 400 m.
		walkTo(50.9430, 6.9831);
		host.waitFor("leaving hall 1", () -> logged("Bitplace event received with data: BitplaceEvent{eventType=BitplaceOUT}"));
		// both events reached the backend: none is left pending
		host.waitFor("events reported", () -> {
			// The cursor is closed on every poll.
			try (Cursor pending = PelvatixDatabaseOpenHelper.instance(host.application).getReadableDatabase().rawQuery("SELECT * FROM PendingBitplaceEvent", null)) {
				return pending.getCount() == 0;
			}
		});

		// the next start of the event does not ask again
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Back to the events list, then the same event is opened again.
		main.pause().stop();
		list.restart().resume();
		host.openEvent(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// No new dialog means consent is not asked a second time.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aPushIsConfirmedAndShownInTheDialogAndTheInbox() throws Exception {
		openRegisteredAndConsent();
		// Baseline count, so only dialogs caused by the push are counted.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// GCM hands the device its id, which the SDK confirms with the backend; then a push whose
		// message the app fetches from the backend for its link
		host.broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setClass(host.application, PelvatixGCMBroadcastReceiver.class)
				.putExtra("registration_id", "device-1"));
		host.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(host.application, PelvatixGCMBroadcastReceiver.class)
				.putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("MessageID", "501").putExtra("BitplaceID", "101")
				.putExtra("content", "Welcome to Hall 1: coffee at booth 12."));

		host.waitFor("the push dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Welcome to Hall 1: coffee at booth 12.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// one dialog for the push, though the event was paused and resumed under the help overlay
		Thread.sleep(1000);
		// Runs anything the push started after a pause, so a second dialog would be counted too.
		host.runStartedServices();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		List<MegMessage> inbox = MegMessageManager.getInstance(host.application).getMessagesList();
		assertEquals(1, inbox.size());
		// The stored message links to the inbox.
		assertEquals("meglink://general/messages_inbox", inbox.get(0).getLink());
	}
}
