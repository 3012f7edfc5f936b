/*
 * Drives the note feature through the UI with Robolectric. The static writeNote helper opens a
 * detail screen through ListHost, taps the note action, types the text into the note field and
 * saves it with the edit_query item. It settles after each menu click so the next step finds the
 * screen that click opened. The test checks the empty Notes screen, writes notes on two booths,
 * reopens Notes and expects one tab with both booths listed.
 */
package com.meldavo.listview;

import static com.meldavo.listview.FavoritesListViewFragmentTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.meldavo.AppHost;
import com.meldavo.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notes written on detail screens, listed on the Notes screen of the drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/** Writes and saves a note on the detail screen of meglink through its note action. */
	public static void writeNote(ListHost lists, String meglink, String note) throws InterruptedException {
		lists.show(meglink);
		shadowOf(lists.main).clickMenuItem(R.id.note_indicator);
		// The note editor comes up through a fragment change, so the note field can be looked up
		// only after this settle.
		lists.settle();
		((EditText) lists.main.findViewById(R.id.note)).setText(note);
		shadowOf(lists.main).clickMenuItem(R.id.edit_query);
		lists.settle();
	}

	@Test
	public void savedNotesAreListedUnderOneTabForTheirKind() throws Exception {
		ListHost lists = new ListHost();
		lists.host.openMenuEntry(lists.main, "Notes");
		lists.settle();
		assertEquals(View.VISIBLE, lists.main.findViewById(R.id.emptyScreenMessage).getVisibility());
		assertEquals("You have not written any notes yet.", AppHost.text(lists.main.getWindow().getDecorView(), R.id.txtVwNotesEmptyListMessage));

		writeNote(lists, "meglink://BOOTH/b0000002", "Ask for the price list");
		writeNote(lists, "meglink://BOOTH/b0000003", "Panel samples");
		// Notes is opened again after writing so the screen reads the saved notes rather than the
		// empty state shown earlier.
		lists.host.openMenuEntry(lists.main, "Notes");
		lists.settle();

		assertEquals(Arrays.asList("Exhibitors"), tabs(lists.main));
		assertEquals(Arrays.asList("[B] Brightdesk Lighting", "[C] Cubicle Systems"), lists.rows());
	}
}
