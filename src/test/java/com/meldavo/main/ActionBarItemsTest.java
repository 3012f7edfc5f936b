/*
 * Robolectric tests of the menu items on the event's home screen and on the events list. Most
 * tests build an EventStart, which launches the events list, and some open the sample event
 * through it. The refresh test first waits for the update started at launch to finish, so the
 * later assertions show that the click itself started the next update. The search test writes an
 * app configuration with four events to disk and marks the app as launched before. The launch then
 * reads that file, and the test types a query to filter the list.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.meldavo.AppHost;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The action bar items of the home screen (update, all events; settings is in SettingsTest) and
 * of the events list (refresh, exit, search).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarItemsTest {

	@Test
	public void homeScreenUpdateLooksForUpdates() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		assertEquals("Update", shadowOf(main).getOptionsMenu().findItem(R.id.updateOnWifiButton).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.updateOnWifiButton);
		// Lets the main looper deliver the toast and the preference write that the click
		// triggered.
		event.host.idle();

		assertEquals("Looking for updates...", ShadowToast.getTextOfLatestToast());
		assertTrue(EventsManager.getEventSharedPreferences(main).getBoolean("update_manual_enabled", false));
	}

	@Test
	public void homeScreenAllEventsLeavesTheEvent() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		shadowOf(main).clickMenuItem(R.id.all_events);
		event.host.idle();

		assertTrue(main.isFinishing());
	}

	@Test
	public void eventsListRefreshStartsAnUpdateAndExitCloses() throws Exception {
		EventStart event = new EventStart();
		// the update the launch started has ended
		for (int i = 0; i < 50 && event.list.isAppPerformingConfigurationUpdate(); i++) {
			Thread.sleep(100);
			event.host.idle();
		}
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) event.list.findViewById(R.id.swipe_container);
		// The refresh state is cleared so the assertion after the click shows that the click set
		// it.
		swipe.setRefreshing(false);

		shadowOf(event.list).clickMenuItem(R.id.refresh);
		assertTrue(swipe.isRefreshing());
		assertTrue(event.list.isAppPerformingConfigurationUpdate());

		shadowOf(event.list).clickMenuItem(R.id.exit);
		assertTrue(event.list.isFinishing());
	}

	@Test
	public void eventsListSearchFiltersALongList() throws Exception {
		AppHost host = new AppHost();
		// a later launch reads the installed configuration: four events don't fit on the screen
		ApplicationManager.getAppSharedPreferences(host.application).edit().putBoolean("application_launched_for_first_time", false).commit();
		File configuration = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath(), "android_app_config/config.json");
		StringBuilder events = new StringBuilder();
		// Each pair is an identifier and an end date in Unix seconds. The start date is one day
		// (86,400 s) earlier; for example, 2208988800 gives 2208902400.
		for (String[] event : new String[][] { { "past2010", "1262304000" }, { "next2040", "2208988800" }, { "past2013", "1356998400" }, { "next2037", "2114380800" } }) {
			events.append(events.length() > 0 ? ", " : "").append("{\"identifier\": \"").append(event[0]).append("\", \"api_key\": \"k\", \"timezone\": \"UTC\", \"start_date\": \"")
					.append(Long.parseLong(event[1]) - 86400).append("\", \"end_date\": \"").append(event[1]).append("\", \"list_image_filename\": \"none.png\", \"title_text\": \"")
					.append(event[0]).append("\", \"location_text\": \"Hall\"}");
		}
		FileUtils.writeStringToFile(configuration, "{\"version\": 1, \"config\": {\"server_url\": \"http://127.0.0.1:18080\", \"app_type\": \"Default\","
				+ " \"show_events_list\": true, \"primary_color\": \"#0074c8\", \"beacons_enabled\": false, \"events\": [" + events + "]}}", "UTF-8");
		EventsListActivity list = host.launch().get();

		SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.search).getActionView();
		// Passing false for submit means the filter runs on text change alone.
		search.setQuery("2040", false);
		host.idle();

		// Of the four titles, only next2040 contains "2040", so exactly one row remains.
		View[] rows = host.rows(list);
		assertEquals(1, rows.length);
		assertEquals("next2040", AppHost.text(rows[0], R.id.txtVwTitle));
	}
}
