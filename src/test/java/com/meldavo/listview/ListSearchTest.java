package com.meldavo.listview;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A search typed in a list narrows that list only: it never brings back rows its own query leaves out. */
@RunWith(RobolectricTestRunner.class)
public class ListSearchTest {

	@Test
	public void searchInAListWithItsOwnFilterStaysInsideIt() throws Exception {
		ListHost lists = new ListHost();

		// the exhibitors' "Recommended" section has its own query; Brightdesk is not recommended
		lists.show("meglink://booths/collection");
		lists.search("bright");
		// Brightdesk shows only under its letter: the Recommended section's own query still
		// applies during the search.
		assertEquals(Arrays.asList("[B] Brightdesk Lighting"), lists.rows());
		// Each list below is searched starting from an empty term.
		lists.search("");

		// top sponsors: Acme only
		lists.show("meglink://top_sponsors/collection");
		lists.search("bright");
		// Brightdesk matches "bright" but is not a top sponsor, so nothing is shown.
		assertEquals(Collections.emptyList(), lists.rows());
		lists.search("");

		// top-level categories: Chairs is a sub-category of Furniture
		lists.show("meglink://categories/collection");
		lists.search("ch");
		// "ch" matches Chairs, which is a sub-category and so is left out of the top-level list.
		assertEquals(Collections.emptyList(), lists.rows());
		lists.search("light");
		assertEquals(Arrays.asList("[L] Lighting"), lists.rows());
		// the hit tapped: the category's page, among the searched top-level categories only
		lists.tap(0);
		// The category page lists only the booths matching the search.
		assertEquals(Arrays.asList("Brightdesk Lighting"), ListHost.rows(ListHost.find(lists.screen().getView(), ListView.class)));
	}

	@Test
	public void searchInAListWithoutAFilterNarrowsItAndATermMatchingNothingEmptiesIt() throws Exception {
		ListHost lists = new ListHost();

		lists.show("meglink://news/collection");
		lists.search("keynote");
		assertEquals(Arrays.asList("Keynote speakers announced"), lists.rows());
		lists.search("nothing like this");
		assertEquals(Collections.emptyList(), lists.rows());
	}
}
