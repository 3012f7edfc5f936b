/*
 * Robolectric tests of what appears while the sample event opens: the licence agreement, the
 * welcome video, the event password, the first-run help overlay, the rate prompt and a
 * single-event app's exit dialog. Each test switches its feature on in the installed configuration
 * through EventStart. It then either opens the event in one step or starts it and answers the
 * dialog before letting the start-up finish with load. Several tests finish the first MainActivity
 * and open the event again, checking that the dialog or screen does not come back.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;

import com.meldavo.packagemanager.PackageManager;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs and screens that come up while an event opens, each switched on by the event's
 * configuration: the licence agreement, the welcome video, the event password, the first-run help
 * overlay, the rate prompt, and the exit dialog of a single-event app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

	private static AlertDialog latestAlert() {
		// The cast assumes the latest dialog is an AlertDialog; the password prompt below is read
		// as a plain Dialog instead.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void acceptedLicenceAgreementIsAskedOnlyOnce() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_eula_screen", "\"enabled\": false", "\"enabled\": true");

		MainActivity main = event.start();
		AlertDialog eula = latestAlert();
		assertTrue(eula.isShowing());
		assertEquals("End user licence agreement", shadowOf(eula).getTitle().toString());
		// Accepting lets loading continue, so load then waits for the home screen.
		event.tap(eula.getButton(AlertDialog.BUTTON_POSITIVE));
		event.load(main);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);

		main.finish();
		// Clearing the recorded dialogs means a null below shows that the second opening raised no
		// dialog.
		ShadowDialog.reset();
		MainActivity again = event.open();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
	}

	@Test
	public void rejectedLicenceAgreementClosesTheEvent() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_eula_screen", "\"enabled\": false", "\"enabled\": true");

		MainActivity main = event.start();
		event.tap(latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE));

		assertTrue(main.isFinishing());
	}

	@Test
	public void welcomeVideoIsShownOnlyOnce() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_welcome_video", "\"enabled\": false", "\"enabled\": true");
		File video = new File(PackageManager.getInstance().getSubpackageDirectory("expo2036", "android_welcome_video"), "welcome_video.mp4");
		// A small file is written so the welcome video package has a video file in place.
		FileUtils.writeByteArrayToFile(video, new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });

		MainActivity main = event.open();
		WelcomeVideoFragment welcomeVideo = (WelcomeVideoFragment) main.getSupportFragmentManager().findFragmentByTag("welcomeVideoDisplayed");
		assertTrue(welcomeVideo.getDialog().isShowing());
		// the video ends
		welcomeVideo.onCompletion(null);
		event.load(main);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("welcomeVideoDisplayed"));
		main.finish();

		MainActivity again = event.open();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("welcomeVideoDisplayed"));
	}

	@Test
	public void eventPasswordRefusesAWrongOneAndOpensWithTheRightOne() throws Exception {
		EventStart event = new EventStart();
		event.configure("android_passwords", "\"event_password_enabled\": false", "\"event_password_enabled\": true");
		event.configure("android_passwords", "\"event_password_value\": \"\"", "\"event_password_value\": \"Expo36\"");

		MainActivity main = event.open();
		Dialog prompt = ShadowDialog.getLatestDialog();
		EditText password = (EditText) prompt.findViewById(R.id.edtTxtAuthenticationDialogPassword);
		// A wrong password keeps the prompt open and shows an error alert over it.
		password.setText("expo35");
		event.tap(prompt.findViewById(R.id.btnAuthenticationDialogVerify));
		assertEquals("The password is not valid.", message(latestAlert()));
		assertTrue(prompt.isShowing());

		// The configured value is "Expo36", and "expo36" is accepted, so the comparison ignores
		// letter case.
		password.setText("expo36");
		event.tap(prompt.findViewById(R.id.btnAuthenticationDialogVerify));
		assertFalse(prompt.isShowing());
		event.load(main);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
		// After a successful start the loading screen view is gone from the layout.
		assertNull(main.findViewById(R.id.mainLoadingScreen));
	}

	@Test
	public void helpOverlayIsShownOnTheFirstOpeningOnly() throws Exception {
		EventStart event = new EventStart();

		MainActivity main = event.open();
		// On the first opening the home screen starts the help overlay activity.
		Intent overlay = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeScreenHelpOverlayActivity.class.getName(), overlay.getComponent().getClassName());
		HomeScreenHelpOverlayActivity help = Robolectric.buildActivity(HomeScreenHelpOverlayActivity.class, overlay).setup().get();
		event.tap(help.findViewById(R.id.home_screen_overlay));
		assertTrue(help.isFinishing());
		main.finish();

		MainActivity again = event.open();
		// No activity is started on the second opening, so the overlay is not shown again.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void ratePromptOpensTheStorePage() throws Exception {
		EventStart event = new EventStart();
		// The replaced text includes the newline and indentation, so it must match the installed
		// file's formatting exactly.
		event.configureApp("\"app_rating_enabled\": false,\n    \"app_rating_frequency\": 0", "\"app_rating_enabled\": true,\n    \"app_rating_frequency\": 1");

		MainActivity main = event.open();
		// Discards the help overlay's intent so the next started activity checked below is the
		// store page.
		shadowOf(main).getNextStartedActivity();
		// Runs 40 seconds of the main looper's delayed work so the rate prompt is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		AlertDialog rate = latestAlert();
		assertTrue(rate.isShowing());
		// In this dialog the negative button is the one that opens the store.
		event.tap(rate.getButton(AlertDialog.BUTTON_NEGATIVE));

		assertEquals("market://details?id=de.meldavo.orgatec2014km", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(rate.isShowing());
	}

	@Test
	public void exitDialogOfASingleEventAppClosesItOnYes() throws Exception {
		EventStart event = new EventStart();
		// an app of one event, without the events list
		File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
		JSONObject configuration = new JSONObject(FileUtils.readFileToString(file, "UTF-8"));
		// Sets show_events_list to false and removes the second event, leaving an app of one
		// event; the list is then launched again with this configuration.
		configuration.getJSONObject("config").put("show_events_list", false).getJSONArray("events").remove(1);
		FileUtils.writeStringToFile(file, configuration.toString(), "UTF-8");
		event.list = event.host.launch().get();

		// With the events list off, the launch asks for MainActivity directly, so its intent is
		// started here.
		MainActivity main = event.load(event.start(shadowOf(event.list).getNextStartedActivity()));
		main.onBackPressed();
		AlertDialog exit = latestAlert();
		assertEquals("Do you really want to exit?", message(exit));
		event.tap(exit.getButton(AlertDialog.BUTTON_POSITIVE));

		assertTrue(main.isFinishing());
	}
}
