package com.meldavo.dalronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.meldavo.R;
import com.meldavo.SdkHost;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Beacons on the sample event (one region in beacons.json, the resolver of the server stand-in):
 * the start screen, the settings screen and a beacon walked past.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
	private SdkHost host;

	/**
	 * Scanning counts as on while at least one LE scan callback is registered with the shadow
	 * adapter; stopping must remove every one of them.
	 */
	private boolean scanning() {
		return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
	}

	/** Opens the event and accepts the beacons start screen it shows at once; the event is stopped meanwhile. */
	private ActivityController<MainActivity> openAndAcceptBeacons(ActivityController<EventsListActivity> list) throws Exception {
		// This helper only works while the event shows the beacons start screen on opening. Once
		// it has been accepted, the screen is not started again.
		ActivityController<MainActivity> main = host.openEvent(list);
		Intent startScreen = shadowOf(main.get()).getNextStartedActivity();
		// The start screen must be the first activity the event starts.
		assertEquals(DalronorStartScreenActivity.class.getName(), startScreen.getComponent().getClassName());
		// The event is stopped while the start screen runs and is restarted after the accept
		// button is clicked, so the event's start runs a second time.
		main.pause().stop();
		Robolectric.buildActivity(DalronorStartScreenActivity.class, startScreen).setup().get()
				.findViewById(R.id.accept_activate_beacons).performClick();
		main.restart().resume();
		host.awaitEventScreen(main.get());
		// Returns only once a scan callback is registered, so callers can advertise straight away.
		host.waitFor("scanning", this::scanning);
		return main;
	}

	@Test
	public void withoutBluetoothLeTheBeaconsEntryIsLeftOutOfTheMenu() throws Exception {
		// Without bluetoothLe() the host offers no LE scanning, so only the Beacons entry must be
		// absent.
		host = new SdkHost();
		MainActivity main = host.openEvent(host.launch()).get();
		assertFalse(host.menuEntry(main, "Beacons", false));
		assertTrue(host.menuEntry(main, "Messages", false));
	}

	@Test
	public void startScreenShowsOnceAndTheSettingsSwitchStopsAndStartsScanning() throws Exception {
		host = new SdkHost();
		host.bluetoothLe();
		ActivityController<EventsListActivity> list = host.launch();
		ActivityController<MainActivity> main = openAndAcceptBeacons(list);
		// the location consent is asked once, though the event's start ran again after the start screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Exactly one: a second consent dialog from the repeated start would make this two.
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> "Location services".equals(String.valueOf(shadowOf(dialog).getTitle()))).count());
		main.pause().stop();
		list.restart().resume();

		MainActivity again = host.openEvent(list).get();
		Intent next;
		// Drains every activity started on the second opening; none may be the start screen.
		while ((next = shadowOf(again).getNextStartedActivity()) != null) {
			assertNotEquals(DalronorStartScreenActivity.class.getName(), next.getComponent().getClassName());
		}

		host.openMenuEntry(again, "Beacons");
		CompoundButton onOff = (CompoundButton) again.findViewById(R.id.activateBeaconsButton);
		// Accepting the start screen switched beacons on, so the switch starts checked.
		assertTrue(onOff.isChecked());
		onOff.setChecked(false);
		host.waitFor("scanning stopped", () -> !scanning());
		onOff.setChecked(true);
		host.waitFor("scanning again", this::scanning);
	}

	@Test
	public void aBeaconInRangeIsResolvedIntoAMessageOnceUntilTheCacheIsCleared() throws Exception {
		host = new SdkHost();
		host.bluetoothLe();
		ActivityController<MainActivity> main = openAndAcceptBeacons(host.launch());
		MegMessageManager messages = MegMessageManager.getInstance(host.application);

		// in front: the message goes to the inbox and shows in a dialog
		host.advertise(SdkHost.SAMPLE_REGION, 1, 1);
		host.waitFor("the beacon's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Welcome to Hall 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		List<MegMessage> inbox = messages.getMessagesList();
		assertEquals(1, inbox.size());
		assertEquals("meglink://booths/collection", inbox.get(0).getLink());
		// Later steps compare against this count to prove that no new dialog appeared.
		int dialogs = ShadowDialog.getShownDialogs().size();

		// staying in range, then leaving for longer than the exit delay and coming back within the
		// message interval: nothing new
		host.advertise(SdkHost.SAMPLE_REGION, 1, 1);
		// This is real sleep, not looper time, so these steps take about 17 seconds of wall clock.
		Thread.sleep(16000);
		host.advertise(SdkHost.SAMPLE_REGION, 1, 1);
		Thread.sleep(1000);
		host.idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// after clearing the cache the beacon counts again; the app goes to the background meanwhile
		host.openMenuEntry(main.get(), "Beacons");
		main.get().findViewById(R.id.clearCacheBeacons).performClick();
		// Advertised just before the app is paused, so the message must arrive as a notification
		// rather than a dialog.
		host.advertise(SdkHost.SAMPLE_REGION, 1, 1);
		main.pause().stop();
		NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitFor("a notification", () -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Welcome to Hall 1", shadowOf(notification).getContentTitle());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// paused, the app stops scanning; back in front it scans again
		host.waitFor("scanning stopped", () -> !scanning());
		main.start().resume();
		host.waitFor("scanning again", this::scanning);
		host.awaitEventScreen(main.get());
		// Still one inbox entry after the second match.
		assertEquals(1, messages.getMessagesList().size());
	}
}
