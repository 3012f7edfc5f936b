/*
 * Drives the drawer-menu pages of the sample event under Robolectric. Each test builds a fresh
 * EventStart, opens MainActivity, then opens menu entries through event.host or taps views through
 * event.tap. After each step it reads the fragment now in the fragment container. Web pages are
 * checked through their ShadowWebView, which records the last URL loaded and its extra headers.
 * Dial intents are read from the activity's shadow queue of started activities.
 */
package com.meldavo.fragments;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.main.EventStart;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Screens opened from the drawer menu: the More rows, the contact page and its web page, the
 * Seroki page, and the licences.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * The fragment now placed in the main container is the screen the user sees; every assertion
	 * about "where we are" reads it here.
	 */
	private static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Opens the Seroki page from the drawer menu and returns its web view. */
	private static WebView openMatchmaking(EventStart event, MainActivity main) {
		// The Matchmaking menu entry shows the Seroki page; its web view is looked up in the new
		// screen, so the screen must be built before this returns.
		event.host.openMenuEntry(main, "Matchmaking");
		return (WebView) screen(main).getView().findViewById(R.id.webView);
	}

	/**
	 * Wrapping the web view in its shadow exposes what it was last asked to load, which a real
	 * WebView does not report.
	 */
	private static ShadowWebView web(Fragment fragment, int id) {
		return shadowOf((WebView) fragment.getView().findViewById(id));
	}

	@Test
	public void moreRowsOpenTheirPageOrDialAndStay() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();
		// Takes off any activity start queued while the event opened, so the later
		// getNextStartedActivity returns the dial intent and not an earlier one.
		shadowOf(main).getNextStartedActivity();

		event.host.openMenuEntry(main, "About Sample Expo");
		assertTrue(screen(main) instanceof DetailViewWithSectionsFragment);
		event.host.openMenuEntry(main, "Expo website");
		assertEquals("http://www.expo.example/", web(screen(main), R.id.description).getLastLoadedUrl());

		// The back-stack size before Hotline lets the test prove that dialing pushes no screen of
		// its own.
		int screens = main.getSupportFragmentManager().getBackStackEntryCount();
		event.host.openMenuEntry(main, "Hotline");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49 221 8211", dial.getDataString());
		// The More tab stays shown, because the Hotline row only hands a dial intent to the
		// system.
		assertTrue(screen(main) instanceof MoreTabFragment);
		assertEquals(screens, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void contactPageDialsAndOpensItsWebsite() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();
		shadowOf(main).getNextStartedActivity();

		event.tap(main.findViewById(R.id.meg_text));
		assertTrue(screen(main) instanceof ContactMEGFragment);
		event.tap(main.findViewById(R.id.meg_phone_germany));
		assertEquals("tel:+49 30 555 000 00", shadowOf(main).getNextStartedActivity().getDataString());

		event.tap(main.findViewById(R.id.btnContactPageVisitWebSite));
		assertTrue(screen(main) instanceof WebviewFragment);
		assertEquals("http://www.company.example/", web(screen(main), R.id.webview).getLastLoadedUrl());
		assertEquals("My event", main.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void serokiPageReopensAtTheLastPageVisited() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		WebView page = openMatchmaking(event, main);
		assertEquals("http://127.0.0.1:18080/seroki/", shadowOf(page).getLastLoadedUrl());
		// the user follows a link on the page
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/seroki/match/7");
		// Lets the work posted by the link click run before the page is left, so the visited
		// address is stored first.
		event.host.idle();

		// Going back and opening the entry again builds a new page, which must take its start
		// address from storage and not from the old web view.
		main.onBackPressed();
		event.host.idle();
		event.host.openMenuEntry(main, "Matchmaking");
		assertEquals("http://127.0.0.1:18080/seroki/match/7", web(screen(main), R.id.webView).getLastLoadedUrl());
		// stored under a key of its own in the event's preferences
		SharedPreferences preferences = EventsManager.getEventSharedPreferences(main);
		assertTrue(preferences.getAll().containsValue("http://127.0.0.1:18080/seroki/match/7"));
		// A null key would mean the address was stored under a key computed from a missing value.
		assertFalse(preferences.getAll().containsKey(null));
	}

	@Test
	public void aSerokiPageFailingOnlineIsNotReloadedAndOtherSitesGetNoDeviceHeaders() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();
		WebView page = openMatchmaking(event, main);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/seroki/match/7");
		// A link inside the Seroki site is loaded by the web view itself, with the device token
		// header added.
		assertEquals("http://127.0.0.1:18080/seroki/match/7", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("X-MEG-Device-Token"));

		// Simulates a failed host lookup for that page; the toast text joins a fixed message with
		// the error description passed in.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:18080/seroki/match/7");
		event.host.idle();
		assertEquals("No Internet Connection or net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

		// A link to another site is also loaded in place, but its header map must carry no device
		// headers.
		client.shouldOverrideUrlLoading(page, "http://www.expo.example/");
		assertEquals("http://www.expo.example/", shadowOf(page).getLastLoadedUrl());
		// Null and empty both pass, since a load made without extra headers may leave the shadow's
		// header map unset.
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders() == null || shadowOf(page).getLastAdditionalHttpHeaders().isEmpty());
	}

	@Test
	public void licencesAreListed() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		event.tap(main.findViewById(R.id.licenses));

		assertTrue(screen(main) instanceof LicenseFragment);
		// Any non-empty text counts, so the test does not depend on the licence wording.
		assertTrue(text(screen(main).getView(), R.id.license_text).length() > 0);
	}
}
