/*
 * Tests the home screen's search box. Text typed in the box fills the omniSearch expandable list,
 * with one group per kind of entity. Each test reads that list through its adapter, building group
 * and child views to get their titles. It then clicks a group header and one of its children, as a
 * user would. ListHost.settle lets the search delay and the loaders run before anything is read.
 */
package com.meldavo.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.FavoritesListViewFragmentTest;
import com.meldavo.listview.ListHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's search: one group per kind of entity with hits, a hit opened in its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class OmniSearchTest {

	@Test
	public void theHitsComeInOneGroupPerKindAndATapOpensOne() throws Exception {
		ListHost lists = new ListHost();
		// The sample event opens on the home screen, which holds the search box.
		assertTrue(lists.screen() instanceof HomeScreenFragment);

		((EditText) lists.main.findViewById(R.id.searchLeftBox)).setText("light");
		// settle covers the search's posted delay and the background queries before the results
		// are read.
		lists.settle();

		ExpandableListView results = (ExpandableListView) lists.main.findViewById(R.id.omniSearchList);
		assertEquals(View.VISIBLE, results.getVisibility());
		ExpandableListAdapter adapter = results.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		// Each group becomes "Title / hit / hit". For example, group 0 with one child gives
		// "Exhibitors / Brightdesk Lighting".
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			String hits = "";
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				hits += " / " + ((TextView) adapter.getChildView(group, child, false, null, results).findViewById(R.id.rowTitle)).getText();
			}
			groups.add(((TextView) adapter.getGroupView(group, false, null, results).findViewById(R.id.txtVwGroupTitle)).getText() + hits);
		}
		// no document matches, so it has no group
		assertEquals("[Exhibitors / Brightdesk Lighting, Product categories / Lighting, Products / LightPanel Pro,"
				+ " Sessions / Smart Lighting Workshop, Persons / John Smith]", groups.toString());

		// the user opens the first group and taps its hit
		results.performItemClick(adapter.getGroupView(0, false, null, results), 0, 0);
		// Once group 0 is expanded, flat position 1 is its first child, since the header sits at
		// position 0.
		results.performItemClick(adapter.getChildView(0, 0, false, null, results), 1, 0);
		lists.settle();
		assertTrue(lists.screen() instanceof DetailViewWithSectionsFragment);
		// The detail screen is tagged with the entity alias and uuid of the booth that was hit.
		assertEquals("BOOTH/b0000002", lists.screen().getTag());
	}

	@Test
	public void aCategoryHitOpensTheCategoriesMatchingTheSearch() throws Exception {
		ListHost lists = new ListHost();
		((EditText) lists.main.findViewById(R.id.searchLeftBox)).setText("light");
		lists.settle();

		ExpandableListView results = (ExpandableListView) lists.main.findViewById(R.id.omniSearchList);
		ExpandableListAdapter adapter = results.getExpandableListAdapter();
		// the user opens the second group, Product categories, and taps its hit
		results.performItemClick(adapter.getGroupView(1, false, null, results), 1, 0);
		// With group 0 collapsed, group 1's header is at flat position 1 and its first child at
		// position 2.
		results.performItemClick(adapter.getChildView(1, 0, false, null, results), 2, 0);
		lists.settle();
		assertTrue(lists.screen() instanceof CategoriesListViewFragment);
		// The categories screen shows only the category that matched the search, as a single tab.
		assertEquals("[Lighting]", FavoritesListViewFragmentTest.tabs(lists.main).toString());
	}
}
