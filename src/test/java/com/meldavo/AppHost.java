package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.ImageService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The host's part for the tests, as Android would do it: Robolectric only records started
 * services and hands back no binder, so the tests run the services, bind the image service and
 * idle the main looper themselves; the server stand-in answers for the backends.
 */
public class AppHost {
	public final Application application = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> event;

	public AppHost() {
		// the backends the app calls, as the start example starts them
		StubServer.start();
		Intent intent = new Intent(application, ImageService.class);
		IBinder binder = Robolectric.buildService(ImageService.class, intent).create().get().onBind(intent);
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ImageService.class), binder);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service the app started; an IntentService handles its intent. */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(ImageService.class.getName())) {
				continue;
			}
			try {
				Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(serviceClass)) {
					Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
				} else {
					startService(serviceClass.asSubclass(Service.class), intent);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Hands a started service its intent. */
	protected void startService(Class<? extends Service> serviceClass, Intent intent) {
		Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
	}

	/** Starts the launcher as Android does and runs what it starts. */
	public ActivityController<EventsListActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, EventsListActivity.class);
		ActivityController<EventsListActivity> controller = Robolectric.buildActivity(EventsListActivity.class, intent).setup();
		idle();
		runStartedServices();
		return controller;
	}

	/** The list row views, built by the list's adapter. */
	public View[] rows(EventsListActivity activity) {
		ListView listView = (ListView) activity.findViewById(android.R.id.list);
		Adapter adapter = listView.getAdapter();
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = adapter.getView(i, null, listView);
		}
		return rows;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the row's open button and starts the event the app asked for, through its loading sequence. */
	public MainActivity open(EventsListActivity list, View row) throws InterruptedException {
		row.findViewById(R.id.btnOpenDownload).performClick();
		idle();
		Intent intent = shadowOf(list).getNextStartedActivity();
		event = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = event.get();
		awaitEventScreen(main);
		return main;
	}

	/** Android destroys the opened event's activity while the app runs and builds it again from its saved state. */
	public MainActivity rebuildEvent() throws InterruptedException {
		Intent intent = event.get().getIntent();
		Bundle state = new Bundle();
		event.pause().saveInstanceState(state).stop().destroy();
		event = Robolectric.buildActivity(MainActivity.class, intent).setup(state);
		awaitEventScreen(event.get());
		return event.get();
	}

	/** Lets the event's loading sequence (run on each start, on a thread of its own) reach the event's screen. */
	public void awaitEventScreen(MainActivity main) throws InterruptedException {
		for (int i = 0; i < 40 && (main.findViewById(R.id.mainLoadingScreen) != null
				|| main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null); i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			runStartedServices();
		}
		idle();
	}

	/** Whether the drawer menu shows an entry with this title; taps it when asked to. */
	public boolean menuEntry(MainActivity main, String title, boolean tap) {
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menuList);
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				View entry = adapter.getChildView(group, child, false, null, menu);
				if (text(entry, android.R.id.title).equals(title)) {
					if (tap) {
						menu.expandGroup(group);
						menu.performItemClick(entry, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
						idle();
					}
					return true;
				}
			}
		}
		return false;
	}

	public void openMenuEntry(MainActivity main, String title) {
		if (!menuEntry(main, title, true)) {
			throw new AssertionError("no menu entry " + title);
		}
	}
}
