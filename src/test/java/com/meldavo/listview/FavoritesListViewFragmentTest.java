package com.meldavo.listview;

import static com.meldavo.listview.SessionsTimetableTest.screen;
import static com.meldavo.listview.SessionsTimetableTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The favourites screen of the sample event ("meglink://favorites/collection") shows a tab per
 * kind of entity with a favourite or a note.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesListViewFragmentTest {
	private final AppHost host = new AppHost();

	/** The tab titles of the favourites or notes screen shown. */
	public static List<String> tabs(MainActivity main) {
		ViewGroup tabs = (ViewGroup) screen(main).getView().findViewById(R.id.horizontalListView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(AppHost.text(tabs.getChildAt(i), R.id.radio));
		}
		return titles;
	}

	@Test
	public void aStarredAndANotedSessionGiveOneSessionsTab() throws Exception {
		EventsListActivity list = host.launch().get();
		final MainActivity main = host.open(list, host.rows(list)[0]);
		// the sample's Smart Lighting Workshop is a favourite; the Ergonomics Panel only has a note
		EventsManager.getEventNotesSharedPreferences(main).edit().putString("s000000004", "Bring questions").commit();
		FragmentLauncher.handleMeglink(main, "", "meglink://favorites/collection", 0, null);
		waitFor(() -> screen(main) instanceof FavoritesListViewFragment
				&& main.findViewById(R.id.tabsScreen).getVisibility() == View.VISIBLE);

		assertEquals(1, Collections.frequency(tabs(main), "Sessions"));

		// Android rebuilds the activity from its saved state: the screen comes back
		final MainActivity rebuilt = host.rebuildEvent();
		waitFor(() -> screen(rebuilt) instanceof FavoritesListViewFragment
				&& rebuilt.findViewById(R.id.tabsScreen).getVisibility() == View.VISIBLE);
		assertEquals(1, Collections.frequency(tabs(rebuilt), "Sessions"));
	}

	@Test
	public void deleteEmptiesTheFavouritesScreenAtOnce() throws Exception {
		EventsListActivity list = host.launch().get();
		final MainActivity main = host.open(list, host.rows(list)[0]);
		// the sample's Smart Lighting Workshop is a favourite; an exhibitor has a note
		EventsManager.getEventNotesSharedPreferences(main).edit().putString("b0000001", "Ask for the catalogue").commit();
		FragmentLauncher.handleMeglink(main, "", "meglink://favorites/collection", 0, null);
		waitFor(() -> screen(main) instanceof FavoritesListViewFragment
				&& main.findViewById(R.id.tabsScreen).getVisibility() == View.VISIBLE);

		shadowOf(main).clickMenuItem(R.id.deleteMyPlan);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> main.findViewById(R.id.emptyScreenMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.tabsScreen).getVisibility());
	}
}
