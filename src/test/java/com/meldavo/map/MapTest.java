package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private static boolean shown(View label) {
		return label.getAlpha() == 1 && label.findViewById(R.id.map_booth_title).getAlpha() == 1;
	}

	private static View only(List<View> views) {
		assertEquals(1, views.size());
		return views.get(0);
	}

	@Test
	public void eachFloorShowsItsOwnMapAndBooths() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");

		assertEquals(2, maps.floors().getCount());
		assertEquals("Hall 1", ((Cursor) maps.floors().getItemAtPosition(0)).getString(((Cursor) maps.floors().getItemAtPosition(0)).getColumnIndex(EntityColumns.FLOOR_LABEL)));
		MapBoothNamesLayer names = maps.overlay(MapBoothNamesLayer.class);
		assertEquals(1, MapScreen.withText(names, R.id.main_label, "A10").size());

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

		maps.pinch(100, 2000);

		assertEquals(10 * 320, maps.page().getWidth());
		assertTrue(shown(booth) && shown(room));
		assertEquals("A10", MapScreen.text(booth, R.id.bottom_label));
		assertTrue(!shown(number));

		maps.pinch(2000, 200);
		maps.pinch(2000, 200);

		assertEquals(320, maps.page().getWidth());
		assertTrue(shown(number));
		assertTrue(!shown(booth) && !shown(room));
	}

	@Test
	public void tappingABoothShowsItsBubbleWhichOpensItsDetail() throws Exception {
		MapScreen maps = new MapScreen("meglink://maps/collection");

		maps.tapPage(0.2f, 0.2f);

		MapMarkerLayer markers = maps.overlay(MapMarkerLayer.class);
		View bubble = only(MapScreen.withText(markers, R.id.labelTop, "Acme Office Furniture"));
		assertEquals("Hall 1", MapScreen.text(bubble, R.id.labelBottomLocation));
		assertEquals(", A10", MapScreen.text(bubble, R.id.labelBottomNumber));

		bubble.findViewById(R.id.annotationLayout).performClick();
		maps.settle();

		assertTrue(maps.screen() instanceof DetailViewWithSectionsFragment);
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
