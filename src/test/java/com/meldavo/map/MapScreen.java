/*
 * Drives the app's map screen in Robolectric tests the way a user would. The constructor launches
 * the events list through AppHost, opens its first row and hands a meglink to FragmentLauncher, so
 * every later lookup goes through the MainActivity held in main. Each action ends in settle, so a
 * query made right after it sees what background work and posted callbacks produced. The static
 * helpers search view trees by id, type or label text, and tapPage and pinch compute finger
 * positions from the reader's and page's current layout.
 */
package com.meldavo.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.AppHost;
import com.meldavo.R;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sample event opened from the launcher, and the map screen worked as a user does. */
class MapScreen {
	final AppHost host = new AppHost();
	final MainActivity main;

	/**
	 * Must finish before any other method is used, since every lookup reads main; the closing
	 * settle lets the screen the meglink opens load its data.
	 */
	MapScreen(String meglink) throws InterruptedException {
		EventsListActivity list = host.launch().get();
		main = host.open(list, host.rows(list)[0]);
		FragmentLauncher.handleMeglink(main, "", meglink, 0, null);
		settle();
	}

	/** Lets loaders and tasks finish on their threads and runs what they post. */
	void settle() throws InterruptedException {
		// Eight rounds of 100 ms real sleep followed by 100 ms of main-looper time, about 800 ms
		// of each in all: the sleep lets other threads progress, and idleFor then runs what they
		// posted plus any delayed main-thread work that falls due.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	void click(int id) throws InterruptedException {
		main.findViewById(id).performClick();
		settle();
	}

	Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	Spinner floors() {
		return (Spinner) main.findViewById(R.id.bottomActionBarSpinner);
	}

	ViewGroup reader() {
		// The reader is the first child of the map container and the page is the reader's first
		// child, so both lookups depend on that child order.
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.mapViewContainer)).getChildAt(0);
	}

	/** The page with its overlays, laid out at the zoomed size. */
	ViewGroup page() {
		return (ViewGroup) reader().getChildAt(0);
	}

	<T extends View> T overlay(Class<T> type) {
		// Only the page's direct children are checked; the first instance of the type wins, and
		// null means no such overlay.
		for (int i = 0; i < page().getChildCount(); i++) {
			if (type.isInstance(page().getChildAt(i))) {
				return type.cast(page().getChildAt(i));
			}
		}
		return null;
	}

	/** The views under root showing text in the label with this id. */
	static List<View> withText(View root, int id, String text) {
		List<View> found = new ArrayList<View>();
		if (root instanceof ViewGroup) {
			// Only root's direct children are candidates, but findViewById searches each child and
			// its descendants for the label; matching is exact, and a root that is not a ViewGroup
			// yields an empty list.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View child = ((ViewGroup) root).getChildAt(i);
				View label = child.findViewById(id);
				if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
					found.add(child);
				}
			}
		}
		return found;
	}

	static View find(View root, Class<?> type) {
		// Depth-first with root itself checked first; the first match is returned, or null when
		// there is none.
		if (type.isInstance(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Every view with this id under root, in layout order. */
	static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), id));
		}
		return found;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A tap at a point of the page given in page units (0..1). */
	void tapPage(float x, float y) throws InterruptedException {
		// The page's left and top are relative to the reader, which receives the events, so the
		// point is in reader coordinates; with left -100 and width 3200, x = 0.2 gives -100 + 640
		// = 540.
		float screenX = page().getLeft() + x * page().getWidth();
		float screenY = page().getTop() + y * page().getHeight();
		long time = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no move between them.
		reader().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
		reader().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
		settle();
	}

	/** Two fingers on the middle of the map, spread (or closed) from one distance to the other. */
	void pinch(float fromSpan, float toSpan) throws InterruptedException {
		float x = reader().getWidth() / 2f;
		float y = reader().getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		reader().dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 1, x, y, fromSpan));
		reader().dispatchTouchEvent(touch(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, fromSpan));
		// Twenty moves spread the span linearly: from 100 to 2000, step 1 gives 195 and step 20
		// reaches exactly 2000, at 30 to 410 ms after the first touch.
		for (int step = 1; step <= 20; step++) {
			reader().dispatchTouchEvent(touch(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, x, y,
					fromSpan + (toSpan - fromSpan) * step / 20));
		}
		reader().dispatchTouchEvent(touch(down, down + 500, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, toSpan));
		reader().dispatchTouchEvent(touch(down, down + 510, MotionEvent.ACTION_UP, 1, x, y, toSpan));
		settle();
	}

	private static MotionEvent touch(long down, long time, int action, int pointers, float x, float y, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits span/2 left of the centre and pointer 1 span/2 right, so the fingers
			// are exactly span apart; with one pointer only the left finger is placed.
			coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
