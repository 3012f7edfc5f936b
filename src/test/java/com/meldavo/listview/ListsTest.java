/*
 * Opens the sample event's entity lists through their meglinks with ListHost and checks the
 * rendered rows. Rows are compared as ListHost.rows strings, where a bracketed section header
 * precedes the first row of its section. Other tests cover the action-bar track filter, where a
 * row tap leads, and the password-protected documents list. That list's config file is written
 * through ListHost's beforeOpen hook. The last test covers star taps, which are batched and
 * written to the database only after a quiet period.
 */
package com.meldavo.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.homescreen.HomeScreenFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The entity lists of the sample event, opened through their meglinks as the menu does. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Test
	public void eachKindOfListShowsItsRowsUnderTheirSectionHeaders() throws Exception {
		ListHost lists = new ListHost();

		lists.show("meglink://booths/collection");
		// A recommended booth appears twice: once under Recommended and once under its initial
		// letter.
		assertEquals(Arrays.asList("[Recommended] Acme Office Furniture", "[A] Acme Office Furniture", "[B] Brightdesk Lighting", "[C] Cubicle Systems"), lists.rows());
		lists.show("meglink://sessions/collection");
		// The second talk has no header of its own because it shares the 10:00 AM slot with the
		// keynote above it.
		assertEquals(Arrays.asList("[Recommended] Opening Keynote: The Future of Work", "[10:00 AM] Opening Keynote: The Future of Work", "Future Workspace Talk", "[11:00 AM] Acoustics Clinic", "[02:00 PM] Ergonomics Panel"), lists.rows());
		lists.show("meglink://person/collection");
		assertEquals(Arrays.asList("[M] Dr. Jane Miller", "[S] John Smith"), lists.rows());
		// only the document no entity refers to
		lists.show("meglink://documents/collection");
		assertEquals(Arrays.asList("[Recommended] Exhibitor Guide", "[E] Exhibitor Guide"), lists.rows());
		lists.show("meglink://products/collection");
		assertEquals(Arrays.asList("[Recommended] ErgoChair 3000", "[E] ErgoChair 3000", "[L] LightPanel Pro"), lists.rows());
		lists.show("meglink://categories/collection");
		assertEquals(Arrays.asList("[F] Furniture", "[L] Lighting"), lists.rows());
		lists.show("meglink://top_sponsors/collection");
		assertEquals(Arrays.asList("[Recommended] Acme Office Furniture", "[A] Acme Office Furniture"), lists.rows());
		// flexible lists: a list of booths, a list of sessions under their days
		lists.show("meglink://lists/li000001");
		assertEquals(Arrays.asList("[Recommended] Acme Office Furniture", "[A] Acme Office Furniture", "[C] Cubicle Systems"), lists.rows());
		lists.show("meglink://lists/li000002");
		assertEquals(Arrays.asList("[Oct 21, 2036] Opening Keynote: The Future of Work", "[Oct 22, 2036] Smart Lighting Workshop"), lists.rows());
		// the bundled news; the server's feed may add its own
		lists.show("meglink://news/collection");
		// containsAll and not equals, because the server's feed may add rows and change their
		// order.
		assertTrue(lists.rows().containsAll(Arrays.asList("Welcome to Sample Expo 2036", "Keynote speakers announced")));
	}

	@Test
	public void theTrackFilterShowsTheRowsOfTheChosenTrack() throws Exception {
		ListHost lists = new ListHost();
		lists.show("meglink://booths/collection");

		// "all tracks" and one entry per track the booths use
		assertEquals(3, lists.main.getSupportActionBar().getNavigationItemCount());
		// The navigation list has "all tracks" at index 0, so index 2 is the second track the
		// booths use.
		lists.main.getSupportActionBar().setSelectedNavigationItem(2);
		lists.settle();
		assertEquals(Arrays.asList("[B] Brightdesk Lighting"), lists.rows());
		lists.main.getSupportActionBar().setSelectedNavigationItem(0);
		lists.settle();
		// Back at "all tracks", the four rows match the unfiltered list, Recommended row included.
		assertEquals(4, lists.rows().size());
	}

	@Test
	public void aRowTapOpensWhatItsTypeCallsFor() throws Exception {
		ListHost lists = new ListHost();

		lists.show("meglink://booths/collection");
		// Row 2 is Brightdesk, after the Recommended row and Acme.
		lists.tap(2);
		assertEquals("meglink://BOOTH/b0000002", lists.screen().getTag());
		assertTrue(lists.screen() instanceof DetailViewWithSectionsFragment);

		lists.show("meglink://person/collection");
		lists.tap(1);
		assertEquals("meglink://PERSON/p0000002", lists.screen().getTag());

		// news: marked read, then shown
		lists.show("meglink://news/collection");
		// The row is found by title, since the news order can change when the feed adds items.
		int welcome = lists.rows().indexOf("Welcome to Sample Expo 2036");
		// The read flag is read straight from the database with a raw query, before and after the
		// tap.
		assertEquals("0", lists.value("select read from EVENT_NEWS where uuid='nw000001'"));
		lists.tap(welcome);
		assertEquals("1", lists.value("select read from EVENT_NEWS where uuid='nw000001'"));
		assertTrue(lists.screen() instanceof WebviewFragment);

		// a category: its tabs with its sub-categories and booths
		lists.show("meglink://categories/collection");
		// Row 0 is Furniture; its page lists its sub-category and then its booths.
		lists.tap(0);
		assertTrue(lists.screen() instanceof CategoriesListViewFragment);
		ListView page = ListHost.find(lists.screen().getView(), ListView.class);
		assertEquals(Arrays.asList("Chairs", "Acme Office Furniture"), ListHost.rows(page));
	}

	private static void writePasswords() {
		try {
			// The config file goes into the event's content folder before the event opens, so the
			// documents list is locked from the start.
			File file = new File(MultiEventsApplication.getInstance().getExternalStoragePath(), "content/expo2036/android_passwords/config.json");
			FileWriter writer = new FileWriter(file);
			writer.write("{\"version\": 1, \"config\": {\"documents_password_enabled\": true, \"documents_password_value\": \"secret\"}}");
			writer.close();
		} catch (IOException e) {
			// Turning the IOException into an AssertionError fails the test at once if the file
			// cannot be written.
			throw new AssertionError(e);
		}
	}

	@Test
	public void theDocumentsListAsksForItsPasswordOnce() throws Exception {
		// The method reference runs as beforeOpen, after the event is installed and before it is
		// opened.
		ListHost lists = new ListHost(ListsTest::writePasswords);

		lists.show("meglink://documents/collection");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the password is asked for, the previous screen stays in the container.
		assertTrue(lists.screen() instanceof HomeScreenFragment);

		// a wrong password is refused: a message, the dialog stays, no list
		((EditText) dialog.findViewById(R.id.edtTxtAuthenticationDialogPassword)).setText("wrong");
		dialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
		lists.settle();
		// The refusal message comes in an alert dialog of its own, so the latest alert dialog is
		// not the password dialog.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.isShowing());
		assertTrue(lists.screen() instanceof HomeScreenFragment);

		// the right one (case is not checked here) opens the list
		((EditText) dialog.findViewById(R.id.edtTxtAuthenticationDialogPassword)).setText("Secret");
		dialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
		lists.settle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("[Recommended] Exhibitor Guide", "[E] Exhibitor Guide"), lists.rows());

		// asked once: the next time the list opens at once
		lists.show("meglink://products/collection");
		// Records the latest dialog before documents reopen, so a new password dialog can be told
		// apart.
		Dialog latest = ShadowDialog.getLatestDialog();
		lists.show("meglink://documents/collection");
		// no password dialog (the app may show others of its own meanwhile)
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown == latest || shown.findViewById(R.id.edtTxtAuthenticationDialogPassword) == null);
		// The two rows are the Recommended entry and the same guide under its letter.
		assertEquals(2, lists.rows().size());
	}

	@Test
	public void theListStarIsStoredOnceTheTapsStop() throws Exception {
		ListHost lists = new ListHost();
		lists.show("meglink://booths/collection");
		ListView list = lists.list();

		View brightdesk = list.getAdapter().getView(2, null, list);
		View cubicle = list.getAdapter().getView(3, null, list);
		// Rows 2, 3 and 1 are Brightdesk, Cubicle and Acme, taken in this order.
		View acme = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, brightdesk.findViewById(R.id.myplanIndicator).getVisibility());
		brightdesk.findViewById(R.id.myplanIndicator).performClick();
		// Waits 300 ms, below the 500 ms delay, so nothing has been written yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		cubicle.findViewById(R.id.myplanIndicator).performClick();
		// a starred row tapped twice: off, then on again
		acme.findViewById(R.id.myplanIndicator).performClick();
		acme.findViewById(R.id.myplanIndicator).performClick();

		// one batch, 500 ms after the last tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// After 400 ms Brightdesk is still unstored, though its own tap was 700 ms ago, so each
		// new tap restarts the delay.
		assertEquals("0", lists.value("select my_plan from BOOTH where uuid='b0000002'"));
		// 400 + 200 = 600 ms after the last tap is past 500, so the whole batch has now been
		// written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("1", lists.value("select my_plan from BOOTH where uuid='b0000002'"));
		assertEquals("1", lists.value("select my_plan from BOOTH where uuid='b0000003'"));
		// Acme was starred at the start and tapped twice, so it ends starred.
		assertEquals("1", lists.value("select my_plan from BOOTH where uuid='b0000001'"));
	}
}
