package com.meldavo.listview;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.AppHost;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part for the list and detail tests: the sample event opened, screens shown through meglinks. */
public class ListHost {
	public final AppHost host;
	public final MainActivity main;

	public ListHost() throws InterruptedException {
		// With null, nothing runs between install and open.
		this(null);
	}

	/** beforeOpen runs once the event is installed, before it is opened (to change its configuration). */
	public ListHost(Runnable beforeOpen) throws InterruptedException {
		host = new AppHost();
		EventsListActivity list = host.launch().get();
		// Runs after the launch installed the event, so files it writes are read when the event
		// opens.
		if (beforeOpen != null) {
			beforeOpen.run();
		}
		main = host.open(list, host.rows(list)[0]);
	}

	/** An event the host has opened already. */
	public ListHost(AppHost host, MainActivity main) {
		this.host = host;
		this.main = main;
	}

	/** Lets the loaders' background work and the posted work (200 ms search delay, star batch) run. */
	public void settle() throws InterruptedException {
		// Each round sleeps 60 ms of real time, for the loader threads to post back, and advances
		// the main looper by 300 ms. Eight rounds give 2400 ms of looper time, which covers the
		// 200 ms search delay and the 500 ms star batch.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	public Fragment show(String meglink) throws InterruptedException {
		FragmentLauncher.handleMeglink(main, "", meglink, 0, null);
		settle();
		return screen();
	}

	public Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Types into the screen's search view, as the user does. */
	public void search(String text) throws InterruptedException {
		// Takes the first SearchView in depth-first order. Passing false only changes the text; no
		// query is submitted.
		find(main.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
		settle();
	}

	/** Each row's title, with the section header it starts, if any, in brackets before it. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView gives a fresh view per row, so rows never share a recycled view.
			View row = adapter.getView(i, null, list);
			View header = row.findViewById(R.id.list_category_item);
			TextView title = (TextView) row.findViewById(R.id.rowTitle);
			// A header counts only when visible; rows that start no section keep it hidden.
			String text = header != null && header.getVisibility() == View.VISIBLE
					? "[" + ((TextView) header.findViewById(android.R.id.text1)).getText() + "] " : "";
			// A row without a title gives just its header text, or "".
			rows.add(text + (title != null ? title.getText() : ""));
		}
		return rows;
	}

	public ListView list() {
		return (ListView) screen().getView().findViewById(android.R.id.list);
	}

	public List<String> rows() {
		return rows(list());
	}

	/** Taps the list's row at position as the user does. */
	public void tap(int position) throws InterruptedException {
		ListView list = list();
		// Passes the row view, position and id as a real tap on the list would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** The first value the raw statement gives. */
	public String value(String sql) {
		Cursor cursor = main.getContentResolver().query(MultiEventsApplication.getInstance().getContentURI(), null, sql, null, "raw");
		// The result is assumed to have a row: on an empty result getString fails, since the
		// cursor stays before the first row.
		cursor.moveToFirst();
		// Only the first column of the first row is read, as a string, e.g. "0" or "1".
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	/**
	 * Depth-first search: the view itself if it matches, otherwise the first match in child order,
	 * or null if there is none.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
