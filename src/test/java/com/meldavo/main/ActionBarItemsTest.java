package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The action bar items of the home screen (update, all events; settings is in SettingsTest) and
 * of the events list (refresh, exit).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarItemsTest {

	@Test
	public void homeScreenUpdateLooksForUpdates() throws Exception {
		EventStart event = new EventStart();
		MainActivity main = event.open();

		assertEquals("Update", shadowOf(main).getOptionsMenu().findItem(R.id.updateOnWifiButton).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.updateOnWifiButton);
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
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) event.list.findViewById(R.id.swipe_container);
		swipe.setRefreshing(false);

		shadowOf(event.list).clickMenuItem(R.id.refresh);
		assertTrue(swipe.isRefreshing());
		assertTrue(event.list.isAppPerformingConfigurationUpdate());

		shadowOf(event.list).clickMenuItem(R.id.exit);
		assertTrue(event.list.isFinishing());
	}
}
