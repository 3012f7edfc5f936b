/*
 * Exercises the map screen, each test building a fresh MapScreen from a meglink and then acting
 * and asserting through it. Most tests open the maps collection; the show-on-map test starts from
 * the booths collection. Expected titles, numbers, floors and positions come from the sample
 * event's data, and each assertion follows a settle so loaders and posted work have finished.
 */
package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * A label counts as shown only when both it and its title child are fully opaque; any alpha
	 * below 1 reads as hidden.
	 */
	private static boolean shown(View label) {
		return label.getAlpha() == 1 && label.findViewById(R.id.map_booth_title).getAlpha() == 1;
	}

	/**
	 * Asserts exactly one match and returns it, so a missing or duplicated label fails here.
	 */
	private static View only(List<View> views) {
		assertEquals(1, views.size());
		return views.get(0);
	}

	@Test
	public void eachFloorShowsItsOwnMapAndBooths() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");

		assertEquals(2, maps.floors().getCount());
		// The spinner's items are cursor rows, and the floor label of row 0 is read through its
		// column index.
		assertEquals("Hall 1", ((Cursor) maps.floors().getItemAtPosition(0)).getString(((Cursor) maps.floors().getItemAtPosition(0)).getColumnIndex(EntityColumns.FLOOR_LABEL)));
		MapBoothNamesLayer names = maps.overlay(MapBoothNamesLayer.class);
		assertEquals(1, MapScreen.withText(names, R.id.main_label, "A10").size());

		// After the floor changes, the names layer is fetched again so the checks read whatever
		// layer the page holds after the switch.
		maps.floors().setSelection(1);
		maps.settle();

		names = maps.overlay(MapBoothNamesLayer.class);
		assertTrue(shown(only(MapScreen.withText(names, R.id.main_label, "B10"))));
		assertEquals(0, MapScreen.withText(names, R.id.main_label, "A10").size());
	}

	@Test
	public void zoomingInShowsTheTitlesAndZoomingOutTheNumbers() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");
		MapBoothNamesLayer names = maps.overlay(MapBoothNamesLayer.class);
		View number = only(MapScreen.withText(names, R.id.main_label, "A10"));
		View booth = only(MapScreen.withText(names, R.id.top_label, "Acme Office Furniture"));
		View room = only(MapScreen.withText(names, R.id.top_label, "Congress Room A"));
		assertTrue(shown(number));
		assertTrue(!shown(booth) && !shown(room));

		// Fingers spreading from 100 to 2000 px apart; the page is then expected at ten times its
		// 320 px width.
		maps.pinch(100, 2000);

		assertEquals(10 * 320, maps.page().getWidth());
		assertTrue(shown(booth) && shown(room));
		assertEquals("A10", MapScreen.text(booth, R.id.bottom_label));
		assertTrue(!shown(number));

		// Two closing pinches are made before the page is expected back at 320 px, where numbers
		// show again and titles are hidden.
		maps.pinch(2000, 200);
		maps.pinch(2000, 200);

		assertEquals(320, maps.page().getWidth());
		assertTrue(shown(number));
		assertTrue(!shown(booth) && !shown(room));
	}

	@Test
	public void tappingABoothShowsItsBubbleWhichOpensItsDetail() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");

		// The point is in page units; as the favourites test notes, 0.2, 0.2 lies on Acme's booth
		// A10.
		maps.tapPage(0.2f, 0.2f);

		MapMarkerLayer markers = maps.overlay(MapMarkerLayer.class);
		View bubble = only(MapScreen.withText(markers, R.id.labelTop, "Acme Office Furniture"));
		assertEquals("Hall 1", MapScreen.text(bubble, R.id.labelBottomLocation));
		assertEquals(", A10", MapScreen.text(bubble, R.id.labelBottomNumber));

		bubble.findViewById(R.id.annotationLayout).performClick();
		maps.settle();

		assertTrue(maps.screen() instanceof DetailViewWithSectionsFragment);
	}

	/** The booth titles a list shows, in order. */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Items that are not cursors are skipped, and each title ends in a semicolon, so a
			// list without booth rows gives an empty string.
			if (list.getItemAtPosition(i) instanceof Cursor) {
				Cursor row = (Cursor) list.getItemAtPosition(i);
				titles.append(row.getString(row.getColumnIndex(EntityColumns.TITLE))).append(';');
			}
		}
		return titles.toString();
	}

	@Test
	public void searchFindsBoothsByTitleOrNumberAndShowsThePickedOneOnItsFloor() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");
		// The search item is found on an ActionMenuView located by type anywhere under the
		// window's decor view; once expanded, its action view is a SearchView.
		MenuItem item = ((ActionMenuView) MapScreen.find(maps.main.getWindow().getDecorView(), ActionMenuView.class)).getMenu().findItem(R.id.search_icon);
		MenuItemCompat.expandActionView(item);
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);
		ListView results = (ListView) maps.main.findViewById(R.id.searchResultList);

		// The query is set without submitting; lower-case "bright" finding "Brightdesk Lighting"
		// shows title matching ignores case, and "B10" below matches by booth number.
		search.setQuery("bright", false);
		maps.settle();
		assertEquals("Brightdesk Lighting;", titles(results));

		search.setQuery("B10", false);
		maps.settle();
		assertEquals("Cubicle Systems;", titles(results));
		assertEquals("B10", MapScreen.text(results.getAdapter().getView(0, null, results), R.id.rowBottom));

		// Picking the result is expected to switch the spinner to the second floor and show that
		// booth's bubble.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, results.getItemIdAtPosition(0));
		maps.settle();

		assertEquals(1, maps.floors().getSelectedItemPosition());
		assertEquals(1, MapScreen.withText(maps.overlay(MapMarkerLayer.class), R.id.labelTop, "Cubicle Systems").size());
	}

	@Test
	public void theHallsListShowsEachHallsBooths() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");

		maps.click(R.id.bottomActionRightIcon);

		// The halls list is a child fragment of the map screen, placed in its mode container.
		Fragment halls = maps.screen().getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		assertTrue(halls instanceof MapHallsListViewFragment);
		List<View> tabs = MapScreen.all(halls.getView(), R.id.radio);
		assertEquals("Hall 1", ((TextView) tabs.get(0)).getText().toString());
		assertEquals("Hall 2", ((TextView) tabs.get(1)).getText().toString());
		View list = halls.getView().findViewById(android.R.id.list);
		assertEquals("Acme Office Furniture;Acme Office Furniture;Brightdesk Lighting;", titles((ListView) list));
		// the list stays: rebuilding the bottom bar does not reload the halls
		maps.settle();
		// After another settle the very same ListView must still be in place, not a rebuilt one.
		assertSame(list, halls.getView().findViewById(android.R.id.list));

		tabs.get(1).performClick();
		maps.settle();

		// Clicking the second tab moves the pager to page 1, whose list is the second one found in
		// layout order.
		assertEquals(1, ((MapHallsListViewFragment) halls).getViewPager().getCurrentItem());
		List<View> lists = MapScreen.all(halls.getView(), android.R.id.list);
		assertEquals("Cubicle Systems;", titles((ListView) lists.get(1)));
	}

	@Test
	public void showOnMapOpensTheBoothsFloorFramedOnIt() throws Exception {
		MapScreen maps = new MapScreen("meglink://booths/collection");
		// Each row of the booths list is a cursor; only the row titled Cubicle Systems has its
		// view built and its rowBottom clicked.
		ListView booths = (ListView) maps.main.findViewById(android.R.id.list);
		for (int i = 0; i < booths.getCount(); i++) {
			Cursor booth = (Cursor) booths.getItemAtPosition(i);
			if (booth.getString(booth.getColumnIndex(EntityColumns.TITLE)).equals("Cubicle Systems")) {
				booths.getAdapter().getView(i, null, booths).findViewById(R.id.rowBottom).performClick();
			}
		}
		maps.settle();

		assertTrue(maps.screen() instanceof MapParentViewFragment);
		assertEquals(1, maps.floors().getSelectedItemPosition());
		assertEquals(1, MapScreen.withText(maps.overlay(MapMarkerLayer.class), R.id.labelTop, "Cubicle Systems").size());
		// the booth's box (0.4..0.6) fills the width, its centre is the view's centre
		assertEquals(5 * 320, maps.page().getWidth());
		// The page's centre, in reader coordinates, must lie at the reader's middle within 1 px.
		assertEquals(maps.reader().getWidth() / 2f, maps.page().getLeft() + 0.5f * maps.page().getWidth(), 1);
	}

	@Test
	public void favouritesAreMarkedOnTheMap() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");
		MapFavoriteView favourites = maps.overlay(MapFavoriteView.class);

		// Acme (A10) is a favourite, Brightdesk (A20) is not
		assertNotNull(favourites.qualifiedFavoritePoint(0.2f, 0.2f));
		assertNull(favourites.qualifiedFavoritePoint(0.2f, 0.7f));
	}
}
