package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.util.Log;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListHost;
import com.meldavo.listview.NotesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The screens opened in an event are kept as a list of links in the event's preferences:
 * BaseFragment.pushFragmentToBackStack writes it, a back press pops it, and the head is the screen
 * reopened on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class BackStackTest {

	@Test
	public void backPressReturnsToThePreviousScreenAndItsLink() throws Exception {
		AppHost host = new AppHost();
		EventsListActivity list = host.launch().get();
		MainActivity main = host.open(list, host.rows(list)[0]);
		SharedPreferences preferences = EventsManager.getEventSharedPreferences(main);
		// Whatever the event opened with stays at the tail, so the expected lists below append it.
		String listBefore = preferences.getString("base_fragment_meglink_list", "");

		FragmentLauncher.handleMeglink(main, "", "meglink://booths/collection", 0, null);
		host.idle();
		// a web page's link holds characters that are special in regular expressions
		FragmentLauncher.handleMeglink(main, "Site", "http://www.expo.example/page?id=1", 0, null);
		host.idle();

		assertEquals("http://www.expo.example/page?id=1", preferences.getString("base_fragment_meglink", null));
		assertEquals("http://www.expo.example/page?id=1;booths/collection;" + listBefore,
				preferences.getString("base_fragment_meglink_list", null));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebviewFragment);

		// A back press removes only the head; the rest of the list stays as it was.
		main.onBackPressed();
		host.idle();

		assertEquals("booths/collection", preferences.getString("base_fragment_meglink", null));
		assertEquals("booths/collection;" + listBefore, preferences.getString("base_fragment_meglink_list", null));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ListViewFragment);
	}

	/** The note editor's own save and cancel drop its link as a back press does. */
	@Test
	public void anEventLeftFromItsHomeScreenAfterANoteOpensOnItsHomeScreenAgain() throws Exception {
		AppHost host = new AppHost();
		EventsListActivity list = host.launch().get();
		final MainActivity main = host.open(list, host.rows(list)[0]);
		ListHost lists = new ListHost(host, main);
		lists.show("meglink://products/collection");
		NotesTest.writeNote(lists, "meglink://PRODUCT/pr000001", "Ask for a quote");
		shadowOf(main).clickMenuItem(R.id.note_indicator);
		lists.settle();
		// Cancel closes the note editor, which must drop its own link just as a back press would.
		shadowOf(main).clickMenuItem(R.id.cancel_button);
		lists.settle();
		// back to the products list, the home screen, and out of the event
		for (int i = 0; i < 3; i++) {
			main.onBackPressed();
			host.idle();
		}

		// The head of the stored list picks the screen, so a note editor link left there would
		// replace the home screen.
		MainActivity again = host.open(list, host.rows(list)[0]);
		assertEquals(HomeScreenFragment.class, again.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
	}

	@Test
	public void openingAScreenIsLoggedAsAnAnalyticsEvent() throws Exception {
		AppHost host = new AppHost();
		EventsListActivity list = host.launch().get();
		MainActivity main = host.open(list, host.rows(list)[0]);
		// Cleared so that entries logged while the event opened can't satisfy the check.
		ShadowLog.clear();

		// No idle follows, so the log entry must be written before handleMeglink returns.
		FragmentLauncher.handleMeglink(main, "", "meglink://sessions/collection", 0, null);

		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			// One matching INFO entry is enough, and its message must match in full.
			logged |= item.type == Log.INFO && item.msg.equals("event=switched_to_screen, value=meglink://sessions/collection");
		}
		assertTrue(logged);
	}
}
