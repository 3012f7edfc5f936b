/*
 * Checks the settings screen that the home screen's action-bar menu opens. Every test opens the
 * event afresh and reaches SettingsFragment through openSettings, which clicks the menu item and
 * idles the looper before reading the container. Choices made in the screen are checked in the
 * event's shared preferences or in the database through the content resolver. Confirmation dialogs
 * are answered through answerYes. The language test closes and reopens the event twice, relying on
 * the event coming back at the settings screen.
 */
package com.meldavo.fragments;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Spinner;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventStart;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen, opened from the home screen's action bar: its options, deleting the
 * favourites, and the language, which applies when the event is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SettingsFragment openSettings(EventStart event, MainActivity main) {
		// The click goes through the activity's shadow, as a tap on the menu item would; the idle
		// lets the fragment transaction commit before the container is read.
		shadowOf(main).clickMenuItem(R.id.menu_section_general_settings);
		event.host.idle();
		return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static void answerYes(EventStart event) {
		// Taps the positive button of whichever alert dialog was shown last, so it must follow the
		// action that opens the dialog.
		event.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void optionsAreStoredAndTheTitleIsTheScreens() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		SettingsFragment settings = openSettings(event, main);
		assertEquals("Settings", main.getSupportActionBar().getTitle().toString());
		event.tap(settings.getView().findViewById(R.id.updateOnWifiButton));
		((Spinner) settings.getView().findViewById(R.id.theme_spinner)).setSelection(1);
		// Lets the spinner's selection listener run, since setSelection delivers it through the
		// looper.
		event.host.idle();

		assertTrue(EventsManager.getEventSharedPreferences(main).getBoolean("onlyWifi", false));
		// Choosing the spinner's second entry stores that entry's theme key under "theme".
		assertEquals("kongress", EventsManager.getEventSharedPreferences(main).getString("theme", null));
	}

	@Test
	public void deleteMyPlanClearsTheFavourites() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();
		ContentValues favourite = new ContentValues();
		favourite.put("my_plan", 1);
		// With no selection given, the update marks every booth as a favourite; the next line does
		// the same for every session.
		main.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH), favourite, null, null);
		main.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), favourite, null, null);

		SettingsFragment settings = openSettings(event, main);
		event.tap(settings.getView().findViewById(R.id.deleteMyPlan));
		answerYes(event);

		// The sum is zero only if both tables lost all their favourites, not just one of them.
		assertEquals(0, favourites(main, DatabaseEntityAliases.BOOTH) + favourites(main, DatabaseEntityAliases.SESSION));
	}

	private static int favourites(MainActivity main, DatabaseEntityAliases entity) {
		// Counts the rows still marked my_plan=1 for the given entity through the app's content
		// provider, closing the cursor afterwards.
		Cursor cursor = main.getContentResolver().query(DatabaseUtils.getContentUri(entity), null, "my_plan=1", null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void chosenLanguageAppliesWhenTheEventIsOpenedAgain() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		chooseSecondLanguage(event, openSettings(event, main));
		// Finishing the activity makes the next open start a new one, which is when the chosen
		// language takes effect.
		main.finish();
		// the event reopens at the screen seen last
		main = event.open();
		// The label now reads in the second language, which shows the first choice was applied.
		assertEquals("Sprache", languageLabel(main));

		// The spinner now lists the new language first, so its second entry is the original
		// language again.
		chooseSecondLanguage(event, currentSettings(main));
		main.finish();
		main = event.open();
		assertEquals("Language", languageLabel(main));
	}

	@Test
	public void goingBackToTheSettingsAsksNothing() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();
		openSettings(event, main);

		event.host.openMenuEntry(main, "Exhibitors");
		// Back from Exhibitors returns to the settings screen, which must show again without any
		// confirmation dialog.
		main.onBackPressed();
		event.host.idle();

		assertEquals("Settings", main.getSupportActionBar().getTitle().toString());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	/** The spinner lists the current language first. */
	private static void chooseSecondLanguage(EventStart event, SettingsFragment settings) {
		((Spinner) settings.getView().findViewById(R.id.language_spinner)).setSelection(1);
		// The confirmation dialog appears only after the selection listener has run, so idling
		// first gives answerYes a dialog to tap.
		event.host.idle();
		answerYes(event);
	}

	private static SettingsFragment currentSettings(MainActivity main) {
		return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static String languageLabel(MainActivity main) {
		return text(currentSettings(main).getView(), R.id.txtVwSettingsLanguage);
	}
}
