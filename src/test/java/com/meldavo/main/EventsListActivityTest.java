/*
 * Robolectric tests that drive the events list screen through an AppHost, which setUp creates
 * fresh for every test and which launches the list, returns its rows and opens a row into
 * MainActivity. Most tests launch with the bundled configuration and check what the first launch
 * leaves behind: unpacked files, the first-launch preference and the row texts. One test writes
 * its own config.json and marks the app as already launched, so the list reads that file. The last
 * test follows a row into the event's home screen and drawer menu.
 */
package com.meldavo.main;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.meldavo.AppHost;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.menu.MenuFragment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsListActivityTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@Test
	public void firstLaunchUnpacksTheBundledConfigurationAndEvents() {
		EventsListActivity list = host.launch().get();

		String storage = MultiEventsApplication.getInstance().getExternalStoragePath();
		assertTrue(new File(storage, "config/android_app_config/config.json").isFile());
		assertTrue(new File(storage, "content/expo2036/android_data/database.sqlite").isFile());
		assertTrue(new File(storage, "content/expo2036/android_i18n/config.json").isFile());
		// The preference is read with a default of true, so false proves the launch stored the
		// flag rather than it simply being absent.
		assertFalse(ApplicationManager.getAppSharedPreferences(list).getBoolean("application_launched_for_first_time", true));

		assertEquals(Event.EventContentStatus.ContentOnDevice, EventsManager.getInstance().getEventWithIdentifier("expo2036").getContentStatus());
		View[] rows = host.rows(list);
		assertEquals("Sample Expo 2036", text(rows[0], R.id.txtVwTitle));
		assertEquals("Open", text(rows[0], R.id.btnOpenDownload));
		assertEquals("Sample Expo 2012", text(rows[1], R.id.txtVwTitle));
		assertEquals("Download", text(rows[1], R.id.btnOpenDownload));
	}

	@Test
	public void aRowReusedForAnEventWithoutALogoShowsNoLogo() {
		EventsListActivity list = host.launch().get();
		// The list logo of the second event is removed after launch, so only the second row lacks
		// a logo. Row 0 is built from a null view and shows its logo; passing that same view back
		// for position 1 checks that the adapter hides a logo left over from the recycled row.
		new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath(), "android_app_config/expo2012_list.png").delete();

		ListView listView = (ListView) list.findViewById(android.R.id.list);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgVwLogo).getVisibility());
		row = listView.getAdapter().getView(1, row, listView);
		assertEquals(View.GONE, row.findViewById(R.id.imgVwLogo).getVisibility());
	}

	/**
	 * Builds one event's JSON with dates as epoch-second strings, the start one day (86400 s)
	 * before the end: an end of 1262304000 gives a start of 1262217600.
	 */
	private static String event(String id, String title, long endSeconds) {
		return "{\"identifier\": \"" + id + "\", \"api_key\": \"k\", \"timezone\": \"UTC\", \"start_date\": \""
				+ (endSeconds - 86400) + "\", \"end_date\": \"" + endSeconds + "\", \"list_image_filename\": \"none.png\","
				+ " \"title_text\": \"" + title + "\", \"location_text\": \"Hall\"}";
	}

	@Test
	public void upcomingEventsComeSoonestFirstThenPastEventsMostRecentFirst() throws Exception {
		// a later launch reads the installed configuration
		ApplicationManager.getAppSharedPreferences(host.application).edit().putBoolean("application_launched_for_first_time", false).commit();
		// Clearing the first-launch flag first keeps the launch from unpacking the bundled
		// configuration over this file.
		File configuration = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath(), "android_app_config/config.json");
		configuration.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(configuration);
		// The events are written out of order (past, upcoming, past, upcoming), so the expected
		// tab contents can only come from sorting by end date, not from file order.
		writer.write("{\"version\": 1, \"config\": {\"server_url\": \"http://127.0.0.1:18080\", \"app_type\": \"Default\","
				+ " \"show_events_list\": true, \"primary_color\": \"#0074c8\", \"beacons_enabled\": false, \"events\": ["
				+ event("past2010", "Past 2010", 1262304000L) + ", " + event("next2040", "Next 2040", 2208988800L) + ", "
				+ event("past2013", "Past 2013", 1356998400L) + ", " + event("next2037", "Next 2037", 2114380800L) + "]}}");
		writer.close();

		EventsListActivity list = host.launch().get();

		// four rows don't fit on the screen: the list shows tabs, the upcoming one first
		assertArrayEquals(new String[] { "Next 2037", "Next 2040" }, titles(list));
		// Past events are sorted latest end first: 1356998400 is greater than 1262304000, so Past
		// 2013 comes before Past 2010.
		list.findViewById(R.id.rdbPastEvents).performClick();
		assertArrayEquals(new String[] { "Past 2013", "Past 2010" }, titles(list));
	}

	/**
	 * Collects the title text of each row the host reports, in row order.
	 */
	private String[] titles(EventsListActivity list) {
		View[] rows = host.rows(list);
		String[] titles = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			titles[i] = text(rows[i], R.id.txtVwTitle);
		}
		return titles;
	}

	@Test
	public void openingAnEventShowsItsHomeScreenWithTheMenu() throws Exception {
		EventsListActivity list = host.launch().get();

		// Row 0 is expo2036, the event the first test shows as already having its content on the
		// device.
		MainActivity main = host.open(list, host.rows(list)[0]);

		assertEquals("expo2036", EventsManager.getInstance().getCurrentEvent().getIdentifier());
		assertEquals("Sample Expo 2036", main.getSupportActionBar().getTitle().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof MenuFragment);
		// the home screen's shortcut gallery
		ViewGroup gallery = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollView)).getChildAt(0);
		assertEquals(5, gallery.getChildCount());
		assertEquals("Exhibitors", text(gallery.getChildAt(0), R.id.home_text));
		// the drawer menu's sections from the event's menu configuration
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menuList);
		ExpandableListAdapter sections = menu.getExpandableListAdapter();
		String firstItems = "";
		// Scans every group for the one titled "Your event". If none matches, firstItems stays
		// empty and the assertion fails on the text rather than throwing. The matching group must
		// have at least two children.
		for (int group = 0; group < sections.getGroupCount(); group++) {
			if (text(sections.getGroupView(group, true, null, menu), android.R.id.title).equals("Your event")) {
				firstItems = text(sections.getChildView(group, 0, false, null, menu), android.R.id.title)
						+ ", " + text(sections.getChildView(group, 1, false, null, menu), android.R.id.title);
			}
		}
		assertEquals("Exhibitors, Top sponsors", firstItems);
	}
}
