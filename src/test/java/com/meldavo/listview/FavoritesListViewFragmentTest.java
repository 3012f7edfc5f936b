package com.meldavo.listview;

import static com.meldavo.listview.SessionsTimetableTest.screen;
import static com.meldavo.listview.SessionsTimetableTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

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
