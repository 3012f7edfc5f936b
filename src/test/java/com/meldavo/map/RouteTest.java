package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.artifex.mupdf.RouteView;
import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/** Picks the row showing this text in the open start or destination picker. */
	private static void pick(MapScreen maps, String text) throws InterruptedException {
		Fragment map = maps.screen().getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		ListView list = (ListView) map.getFragmentManager().findFragmentByTag("boothSelect").getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			int column = row.getColumnIndex(EntityColumns.ROW_TOP) >= 0 ? row.getColumnIndex(EntityColumns.ROW_TOP) : row.getColumnIndex(EntityColumns.LABEL);
			if (text.equals(row.getString(column))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				maps.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The map, with a route chosen as a user does: navigation icon, start, destination. */
	private static MapScreen route(String from, String to) throws InterruptedException {
		MapScreen maps = new MapScreen("meglink://maps/collection");
		maps.click(R.id.bottomActionLeftIcon);
		maps.click(R.id.origin);
		pick(maps, from);
		maps.click(R.id.destination);
		pick(maps, to);
		return maps;
	}

	/** The route's start and each step taken with the next arrow, as node uuids. */
	private static String walk(MapScreen maps) throws InterruptedException {
		RouteView route = maps.overlay(RouteView.class);
		Edge start = route.getCurrent();
		assertTrue(start.source == start.destination);
		StringBuilder steps = new StringBuilder(start.source.uuid);
		while (route.hasNextStep()) {
			maps.click(R.id.bottomActionRightIcon);
			steps.append(' ').append(route.getCurrent().source.uuid).append('>').append(route.getCurrent().destination.uuid);
		}
		return steps.toString();
	}

	@Test
	public void aRouteToABoothOnTheOtherFloorAndItsSwap() throws Exception {
		MapScreen maps = route("Hall 1 Entrance", "Cubicle Systems");

		assertEquals(0, maps.floors().getSelectedItemPosition());
		assertEquals("n0000001 n0000001>n0000005 n0000005>n0000103 n0000103>n0000102", walk(maps));
		assertEquals(1, maps.floors().getSelectedItemPosition());

		maps.click(R.id.switchNavigationButton);

		assertEquals("B10", MapScreen.text(maps.main.findViewById(R.id.origin), R.id.origin));
		assertEquals("Hall 1 Entrance", MapScreen.text(maps.main.findViewById(R.id.destination), R.id.destination));
		assertEquals("n0000102 n0000102>n0000103 n0000103>n0000005 n0000005>n0000001", walk(maps));
		// the last step frames the entrance (0.5, 0.95) on the ground floor
		assertEquals(0, maps.floors().getSelectedItemPosition());
		float x = maps.page().getLeft() + 0.5f * maps.page().getWidth();
		float y = maps.page().getTop() + 0.95f * maps.page().getHeight();
		assertEquals(3200, maps.page().getWidth());
		assertTrue(x > 0 && x < maps.reader().getWidth() && y > 0 && y < maps.reader().getHeight());

		// the floor first shown zoomed in shows its booth numbers once zoomed out
		maps.pinch(2000, 200);
		maps.pinch(2000, 200);
		assertEquals(1, MapScreen.withText(maps.overlay(MapBoothNamesLayer.class), R.id.main_label, "A10").get(0).getAlpha(), 0);
	}

	@Test
	public void theShortestWayIsTakenNotTheOneWithFewerSteps() throws Exception {
		// a straight aisle leads from the entrance to A10 (9), the way past A20 is shorter (5 + 2)
		MapScreen maps = route("Hall 1 Entrance", "Acme Office Furniture");

		assertEquals("n0000001 n0000001>n0000003 n0000003>n0000002", walk(maps));
	}

	@Test
	public void aPlaceNoWayLeadsToGetsNoRoute() throws Exception {
		// the service entrance of Hall 2 is closed: no edge reaches it
		MapScreen maps = route("Hall 2 Service Entrance", "Cubicle Systems");

		RouteView route = maps.overlay(RouteView.class);
		assertTrue(route.routeNotFound);
		assertEquals(null, route.getCurrent());
		assertTrue(ShadowToast.showedToast("No route was found."));
	}

	/** The floor-change icons and the start and end markers on the shown floor, by where they sit. */
	private static List<String> marks(MapScreen maps) {
		MapMarkerLayer markers = maps.overlay(MapMarkerLayer.class);
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < markers.getChildCount(); i++) {
			View mark = markers.getChildAt(i);
			PointF at = (PointF) mark.getTag(R.id.contents);
			String icon = mark instanceof android.widget.ImageView
					? mark.getResources().getResourceEntryName(shadowOf(((android.widget.ImageView) mark).getDrawable()).getCreatedFromResId())
					: "bubble";
			marks.add(icon + "@" + at.x + "," + at.y);
		}
		return marks;
	}

	@Test
	public void theFloorChangeIsItsOwnStepMarkedOnBothFloors() throws Exception {
		MapScreen maps = route("Hall 1 Entrance", "Cubicle Systems");
		assertEquals("[map_icon_stairs@0.9,0.9, map_annotation_origin@0.5,0.95]", marks(maps).toString());

		// the stairs of both halls lie at the same point: going up is a step, not skipped
		maps.click(R.id.bottomActionRightIcon);
		maps.click(R.id.bottomActionRightIcon);

		RouteView route = maps.overlay(RouteView.class);
		assertEquals("n0000103", route.getCurrent().destination.uuid);
		assertEquals(1, maps.floors().getSelectedItemPosition());
		assertEquals("[map_icon_stairs@0.9,0.9, map_annotation_destination@0.5,0.65]", marks(maps).toString());
	}
}
