/*
 * Robolectric tests of the sessions list and its landscape timetable for the sample event.
 * sessionsList opens the first event's sessions collection. timetable turns that screen to
 * landscape and waits for the first day's three blocks. turn changes the configuration qualifiers
 * and calls MainActivity.onConfigurationChanged directly, so each test keeps the same activity
 * across turns. The list, the loaders behind it and the blocks fill in asynchronously, so every
 * check goes through waitFor, which alternates real sleeps with advancing the main looper.
 */
package com.meldavo.listview;

import static com.meldavo.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.scheduleview.BlockView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sample event has the timetable enabled: the sessions list turned to landscape shows it, one
 * column per room, overlapping sessions of a room in one block.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTimetableTest {
	/**
	 * One host per test instance; each test launches the app through it and opens the first event
	 * row.
	 */
	private final AppHost host = new AppHost();

	/** Lets the loaders' threads and the app's delayed work run until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round sleeps 20 ms of real time for loader threads, then runs 100 ms of the main
		// looper's delayed work. After at most 100 rounds the condition is asserted once more, so
		// a condition that never holds fails the test instead of hanging it.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.call());
	}

	/** The device turned: MainActivity handles orientation changes itself. */
	private static void turn(MainActivity main, String orientation) {
		// The leading "+" adds the qualifier to the current ones instead of replacing all of them.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		// No activity recreation happens here, so the caller's MainActivity reference stays valid
		// after the turn.
		main.onConfigurationChanged(main.getApplicationContext().getResources().getConfiguration());
	}

	public static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private MainActivity sessionsList() throws Exception {
		EventsListActivity list = host.launch().get();
		final MainActivity main = host.open(list, host.rows(list)[0]);
		// The sessions screen is shown after loading, hence the wait below before returning.
		FragmentLauncher.handleMeglink(main, "", "meglink://sessions/collection", 0, null);
		waitFor(() -> screen(main) instanceof SessionsListViewFragment);
		return main;
	}

	private static List<BlockView> blocks(MainActivity main) {
		// Every child of the blocks layout is cast to BlockView, so a view of another type in it
		// would make this throw.
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.blocks);
		List<BlockView> blocks = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			blocks.add((BlockView) layout.getChildAt(i));
		}
		return blocks;
	}

	private MainActivity timetable() throws Exception {
		final MainActivity main = sessionsList();
		turn(main, "land");
		// Three blocks is the first day's full set: two sessions in one room and one merged block
		// in the other. Waiting for the count, and not just for the fragment, ensures the layout
		// is filled.
		waitFor(() -> screen(main) instanceof SessionsTimetableFragment && blocks(main).size() == 3);
		return main;
	}

	/**
	 * Returns the first block whose column matches, or null when that column has no block.
	 */
	private static BlockView block(MainActivity main, int column) {
		for (BlockView block : blocks(main)) {
			if (block.getColumn() == column) {
				return block;
			}
		}
		return null;
	}

	@Test
	public void turningTheSessionsListToLandscapeShowsTheTimetableOfTheSameDayAndBackTheList() throws Exception {
		final MainActivity main = sessionsList();
		((Spinner) main.findViewById(R.id.selected_day)).setSelection(1);
		// Position 1 is the second day, whose only top-level session is the workshop.
		waitFor(() -> sessionRows(main).toString().equals("[Smart Lighting Workshop]"));

		turn(main, "land");

		// The timetable takes over the list's selected day, so it shows that day's single block
		// and only its room.
		waitFor(() -> screen(main) instanceof SessionsTimetableFragment && blocks(main).size() == 1);
		assertEquals("Smart Lighting Workshop", blocks(main).get(0).getText().toString());
		ViewGroup columns = (ViewGroup) main.findViewById(R.id.columnRuler);
		assertEquals(1, columns.getChildCount());
		assertEquals("Congress Room A", text(columns.getChildAt(0), R.id.text));

		turn(main, "port");

		// Turning back to portrait restores the list for the same day, not the first day.
		waitFor(() -> screen(main) instanceof SessionsListViewFragment
				&& sessionRows(main).toString().equals("[Smart Lighting Workshop]"));
	}

	@Test
	public void aMergedBlocksChooserOpensOneOfItsSessions() throws Exception {
		MainActivity main = timetable();

		// Column 1 holds the merged block; clicking it opens a chooser listing its sessions
		// instead of a detail screen.
		block(main, 1).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter sessions = chooser.getListView().getAdapter();
		assertEquals(2, sessions.getCount());
		assertEquals("Acoustics Clinic", ((ContentValues) sessions.getItem(0)).getAsString("title"));
		assertEquals("Future Workspace Talk", ((ContentValues) sessions.getItem(1)).getAsString("title"));
		// Item 1 is Future Workspace Talk; the stored base link below identifies the session that
		// was opened.
		shadowOf(chooser).clickOnItem(1);
		host.idle();

		assertTrue(screen(main) instanceof DetailViewWithSectionsFragment);
		assertEquals("meglink:/SESSION/s000000005", EventsManager.getEventSharedPreferences(main).getString("base_fragment_meglink", null));
	}

	@Test
	public void theNextDaysArrowShowsTheNextDaysSessions() throws Exception {
		final MainActivity main = timetable();

		main.findViewById(R.id.right_arrow).performClick();

		// The arrow moves the day spinner from 0 to 1, and the timetable reloads with that day's
		// one block.
		waitFor(() -> blocks(main).size() == 1);
		assertEquals("Smart Lighting Workshop", blocks(main).get(0).getText().toString());
		assertEquals(1, ((Spinner) main.findViewById(R.id.selected_day)).getSelectedItemPosition());

		// the last day has no sessions: no blocks and no room left over from the day before
		main.findViewById(R.id.right_arrow).performClick();
		// On the third day the room ruler must be emptied as well, not just the blocks.
		waitFor(() -> blocks(main).isEmpty());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.columnRuler)).getChildCount());
	}

	/** Sessions come longest first; a shorter one that overlaps a block joins it and stretches it. */
	@Test
	public void overlappingSessionsAreMergedIntoOneBlockSpanningThemAll() throws Exception {
		MainActivity main = timetable();

		// one column per room; the sub-session is left out
		ViewGroup columns = (ViewGroup) main.findViewById(R.id.columnRuler);
		assertEquals(2, columns.getChildCount());
		assertEquals("Congress Room A", text(columns.getChildAt(0), R.id.text));
		assertEquals("Congress Room B", text(columns.getChildAt(1), R.id.text));
		List<String> titles = new ArrayList<>();
		for (BlockView block : blocks(main)) {
			// Each entry is "column title"; sorting makes the comparison independent of the order
			// of the layout's children.
			titles.add(block.getColumn() + " " + block.getText());
		}
		Collections.sort(titles);
		assertEquals("[0 Ergonomics Panel, 0 Opening Keynote: The Future of Work, 1 Overlapping sessions (2)]", titles.toString());
		BlockView merged = block(main, 1);
		assertEquals(2, merged.getSessions().size());
		// Future Workspace Talk 10:00 - 11:30 and Acoustics Clinic 11:00 - 12:00
		assertEquals(2108188800000L, merged.getStartTime());
		// The two times differ by 7,200,000 ms, which is two hours: 10:00 to 12:00, the union of
		// 10:00–11:30 and 11:00–12:00.
		assertEquals(2108196000000L, merged.getEndTime());
		// drawn twice as long as the one-hour keynote at 10:00
		BlockView keynote = null;
		for (BlockView block : blocks(main)) {
			// Keeps the last block whose text starts with "Opening"; the first day has one such
			// block.
			keynote = block.getText().toString().startsWith("Opening") ? block : keynote;
		}
		assertEquals(keynote.getTop(), merged.getTop());
		// Two hours against one hour gives twice the height, within one pixel of rounding.
		assertEquals(2.0 * keynote.getHeight(), merged.getHeight(), 1.0);
	}

	private static List<String> sessionRows(MainActivity main) {
		// Each row view is built fresh through the adapter. Only rows with a rowTitle view count,
		// which leaves out rows without one, such as section headers. The titles are sorted so
		// callers can compare against a fixed string.
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View title = list.getAdapter().getView(i, null, list).findViewById(R.id.rowTitle);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		Collections.sort(titles);
		return titles;
	}

	/** The list holds the top-level sessions starting within the selected day, the first by default. */
	@Test
	public void theDayWindowHoldsTheTopLevelSessionsOfTheSelectedDay() throws Exception {
		final MainActivity main = sessionsList();

		// the keynote is listed twice, also in the recommended section; its Q&A sub-session and the
		// next day's workshop are left out
		waitFor(() -> sessionRows(main).toString().equals("[Acoustics Clinic, Ergonomics Panel, Future Workspace Talk, "
				+ "Opening Keynote: The Future of Work, Opening Keynote: The Future of Work]"));
	}
}
