/*
 * Drives the opened sample event through its screens and checks session reminders against
 * Robolectric's shadow AlarmManager and NotificationManager. openEvent launches the events list
 * through AppHost and opens its first row. starInList and starOnDetailScreen toggle a session's
 * star, either from the sessions list or from the detail screen's action bar. reminders() then
 * reads back the scheduled alarms that carry the session-reminder action, and uuid() takes the
 * session uuid from each. Between steps the tests call waitFor, and a reminder is fired by sending
 * its PendingIntent directly rather than by advancing a clock.
 */
package com.meldavo.receiver;

import static com.meldavo.listview.SessionsTimetableTest.screen;
import static com.meldavo.listview.SessionsTimetableTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sample event has session reminders on, 15 minutes before a session starts: starring a
 * session sets an alarm, unstarring it cancels it, and the alarm's broadcast reaches
 * SessionNotificationReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRemindersTest {
	/**
	 * One host per test instance; its application supplies the alarm and notification services
	 * read below.
	 */
	private final AppHost host = new AppHost();
	private ActivityController<EventsListActivity> eventsList;

	private MainActivity openEvent() throws Exception {
		// The controller is kept in the field so the events list's lifecycle can be driven, and
		// the first event row is opened to get the event's MainActivity.
		eventsList = host.launch();
		MainActivity main = host.open(eventsList.get(), host.rows(eventsList.get())[0]);
		// the events list is left behind the event
		eventsList.pause().stop();
		return main;
	}

	/** The session reminders set, by session uuid. */
	private List<ScheduledAlarm> reminders() {
		List<ScheduledAlarm> reminders = new ArrayList<>();
		// Takes every alarm the shadow AlarmManager holds and keeps those whose saved intent has
		// the reminder action, so other alarms do not count; the list keeps the shadow's order.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ("com.meldavo.NOTIFICATION_SESSION_SHOW".equals(intent(alarm).getAction())) {
				reminders.add(alarm);
			}
		}
		return reminders;
	}

	private static Intent intent(ScheduledAlarm alarm) {
		// The shadow of the alarm's PendingIntent keeps the Intent it was made from, which is
		// where the action and the session uuid extra are read.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private static String uuid(ScheduledAlarm alarm) {
		return intent(alarm).getStringExtra("NOTIFICATION_SESSION_UUID");
	}

	/** Taps the star of the sessions list row with the title. */
	private void starInList(final MainActivity main, String title) throws Exception {
		// Waits for the adapter to hold more than one entry before searching, and the ListView is
		// looked up again after the wait.
		waitFor(() -> ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 1);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no view to reuse, so rows scrolled out
			// of sight are searched too; performClick on the star still runs that row's click
			// listener.
			View row = list.getAdapter().getView(i, null, list);
			TextView rowTitle = (TextView) row.findViewById(R.id.rowTitle);
			if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
				row.findViewById(R.id.myplanIndicator).performClick();
				return;
			}
		}
		// No row has that title, so the test fails with the title as the message.
		throw new AssertionError(title);
	}

	/** Opens the session's detail screen and taps its star in the action bar. */
	private void starOnDetailScreen(final MainActivity main, String uuid) throws Exception {
		// The current fragment is kept so the wait below can tell when the detail screen has
		// replaced it.
		final Fragment before = screen(main);
		FragmentLauncher.handleMeglink(main, "", "meglink://SESSION/" + uuid, 0, null);
		// The click needs the menu item to exist, so the wait covers both the new detail screen
		// and the star in its options menu.
		waitFor(() -> screen(main) != before && screen(main) instanceof DetailViewWithSectionsFragment && shadowOf(main).getOptionsMenu() != null
				&& shadowOf(main).getOptionsMenu().findItem(R.id.myplanIndicator) != null);
		shadowOf(main).clickMenuItem(R.id.myplanIndicator);
		host.idle();
	}

	@Test
	public void starringTwoSessionsSetsTwoRemindersAndUnstarringOneRemovesIt() throws Exception {
		final MainActivity main = openEvent();
		FragmentLauncher.handleMeglink(main, "", "meglink://sessions/collection", 0, null);
		waitFor(() -> screen(main) instanceof SessionsListViewFragment);

		// Ergonomics Panel is s000000004 and is starred from the list; s000000005 is then starred
		// from its detail screen, giving two reminders.
		starInList(main, "Ergonomics Panel");
		waitFor(() -> reminders().size() == 1);
		starOnDetailScreen(main, "s000000005");
		waitFor(() -> reminders().size() == 2);
		// in the order they go off
		assertEquals("s000000005", uuid(reminders().get(0)));
		assertEquals("s000000004", uuid(reminders().get(1)));

		// This goes back from the detail screen to the sessions list. Tapping the panel's star a
		// second time unstars it and cancels its alarm, which leaves only s000000005.
		main.onBackPressed();
		host.idle();
		starInList(main, "Ergonomics Panel");
		waitFor(() -> reminders().size() == 1);
		assertEquals("s000000005", uuid(reminders().get(0)));
	}

	@Test
	public void aReminderFiringStoresItsMessageShowsTheNotificationAndOpensTheSession() throws Exception {
		final MainActivity main = openEvent();
		starOnDetailScreen(main, "s000000005");
		waitFor(() -> reminders().size() == 1);
		// the user leaves the app
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);

		// Sends the reminder's PendingIntent as the alarm would when it goes off, so the receiver
		// runs without waiting for the trigger time.
		reminders().get(0).operation.send();
		host.idle();

		String message = "Future Workspace Talk starts in 15 minutes.";
		// Index 0 of the message list holds the reminder just delivered, stored as a
		// SESSION_REMINDER with the notification's text.
		MegMessage stored = MegMessageManager.getInstance(main).getMessagesList().get(0);
		assertEquals(MegMessage.MessageType.SESSION_REMINDER, stored.getType());
		assertEquals(message, stored.getContent());
		NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(5);
		assertEquals(message, shadowOf(notification).getContentText().toString());

		// the user taps it: the receiver starts the event's screen, which asks to view the session
		notification.contentIntent.send();
		host.idle();
		// Sending the notification's intent makes the receiver start MainActivity, and Robolectric
		// only records that start. The next lines hand the intent to the running MainActivity and
		// take it from stopped back to resumed by hand.
		Intent started = shadowOf(host.application).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		instrumentation.callActivityOnNewIntent(main, started);
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		instrumentation.callActivityOnResume(main);
		host.awaitEventScreen(main);
		// Once the event screen is back, a dialog with the reminder text is awaited; its positive
		// button opens the session.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();

		assertTrue(screen(main) instanceof DetailViewWithSectionsFragment);
		// The opened session becomes the event's base fragment, recorded in the event's
		// preferences as its meglink without the scheme.
		assertEquals("SESSION/s000000005", EventsManager.getEventSharedPreferences(main).getString("base_fragment_meglink", null));
	}

	/** The reminder goes off reminders_interval (15) minutes before the session starts; a session already begun gets none. */
	@Test
	public void theReminderGoesOffTheIntervalBeforeTheSessionStarts() throws Exception {
		final MainActivity main = openEvent();
		// A start time of 1000 lies long in the past, so s000000005 counts as begun and starring
		// it should set no alarm.
		ContentValues begun = new ContentValues();
		begun.put("start_time_epoch", "1000");
		main.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), begun, "uuid=?", new String[] { "s000000005" });

		starOnDetailScreen(main, "s000000004");
		starOnDetailScreen(main, "s000000005");

		// Only s000000004 gets an alarm, at 2108203200000 − 15 × 60 × 1000 = 2108202300000 ms.
		assertEquals(1, reminders().size());
		assertEquals("s000000004", uuid(reminders().get(0)));
		// the Ergonomics Panel begins at 14:00
		assertEquals(2108203200000L - 15 * 60 * 1000, reminders().get(0).triggerAtTime);
	}
}
