package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.ImageService;

import server.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app the way Android would and prints what its first screens show: the events list
 * (launcher), then the sample event opened from it (loading sequence, home screen, drawer menu).
 *
 * Host's part only: it starts the server stand-in (stubs/server) that the app's configuration
 * names; Robolectric records started services and activities instead of running them, so this
 * example runs them; it hands the ImageService binder to bindService and idles the main
 * looper. Run with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartExample {

	/**
	 * Set together with shadowApplication before bindImageServiceForTheApp runs, which reads both.
	 */
	private Application application;
	private ShadowApplication shadowApplication;

	@Test
	public void start() throws Exception {
		// the backends the app calls: the server stand-in on 127.0.0.1:18080
		StubServer.start();
		application = RuntimeEnvironment.getApplication();
		shadowApplication = shadowOf(application);
		// Registered before the first activity is set up, so any bind the app makes from then on
		// gets the binder.
		bindImageServiceForTheApp();

		// ---- the launcher: events list
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(application, EventsListActivity.class);
		// setup() takes the activity through create, start and resume, as a launch from the
		// launcher would.
		ActivityController<EventsListActivity> listController = Robolectric.buildActivity(EventsListActivity.class, launcherIntent).setup();
		// Runs what the activity posted to the main looper, so services started by it are recorded
		// before they are run below.
		idle();
		// first launch: EventsManagerService unpacks the bundled events content
		runStartedServices();
		// Lets results the services posted reach the list before it is printed.
		idle();

		EventsListActivity listActivity = listController.get();
		System.out.println();
		System.out.println("===== Events list (" + listActivity.getClass().getSimpleName() + ")");
		printTitleAndOptionsMenu(listActivity);
		printTexts(listActivity.findViewById(android.R.id.content), "  ");

		// ---- open the sample event: single-event mode opens it by itself, otherwise tap "open"
		Intent mainIntent = shadowOf(listActivity).getNextStartedActivity();
		// Null when the list started nothing by itself; then a tap on a row's "open" button is
		// tried.
		if (mainIntent == null) {
			mainIntent = tapOpenButton(listActivity);
		}
		if (mainIntent == null) {
			System.out.println("No event with its content on the device to open.");
			return;
		}
		// The list goes to the background the way it would when the event's activity comes to the
		// front.
		listController.pause().stop();

		// ---- the event: MainActivity with its loading sequence
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		MainActivity mainActivity = mainController.get();
		// the start-up operations wait on a thread of their own, and the loading screen stays for its duration
		for (int i = 0; i < 40 && !eventScreenReady(mainActivity); i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			runStartedServices();
		}
		idle();

		// activities the event opens over its home screen (first-run help, beacons start screen)
		Intent nextIntent;
		// Drains every activity the event started, one at a time, until none is left.
		while ((nextIntent = shadowOf(mainActivity).getNextStartedActivity()) != null) {
			showStartedActivity(nextIntent);
		}

		System.out.println();
		System.out.println("===== Event (" + mainActivity.getClass().getSimpleName() + ")");
		printTitleAndOptionsMenu(mainActivity);
		System.out.println("--- screen");
		printTexts(mainActivity.findViewById(R.id.fragment_container), "  ");
		System.out.println("--- drawer menu");
		// a closed drawer is INVISIBLE: print what it holds
		ViewGroup drawer = (ViewGroup) mainActivity.findViewById(R.id.left_drawer);
		// The children are printed one by one, because printTexts returns at once on the invisible
		// drawer itself.
		for (int i = 0; i < drawer.getChildCount(); i++) {
			printTexts(drawer.getChildAt(i), "  ");
		}
	}

	// ---------------------------------------------------------------- host's part

	/** Robolectric hands back no binder from bindService unless one is registered for the component. */
	private void bindImageServiceForTheApp() {
		Intent intent = new Intent(application, ImageService.class);
		// create() runs onCreate, so the service is set up before its binder is taken.
		ImageService imageService = Robolectric.buildService(ImageService.class, intent).create().get();
		IBinder binder = imageService.onBind(intent);
		// Every bind to this component gets this one binder.
		shadowApplication.setComponentNameAndServiceForBindService(new ComponentName(application, ImageService.class), binder);
	}

	/** Runs each service the app started, as Android would (an IntentService handles its intent). */
	private void runStartedServices() {
		Intent intent;
		// Services started while another is being run are queued too, so the loop also runs them
		// before it returns.
		while ((intent = shadowApplication.getNextStartedService()) != null) {
			String className = intent.getComponent().getClassName();
			if (className.equals(ImageService.class.getName())) {
				// bound, not started: served by the binder registered in bindImageServiceForTheApp
				continue;
			}
			System.out.println("[service] " + className);
			try {
				Class<?> serviceClass = Class.forName(className);
				// An IntentService handles its intent here on the calling thread and is then
				// destroyed. Any other service gets one start command with flags 0 and start id 1.
				if (IntentService.class.isAssignableFrom(serviceClass)) {
					Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
				} else {
					Robolectric.buildService(serviceClass.asSubclass(Service.class), intent).create().startCommand(0, 1);
				}
			} catch (Exception e) {
				// A failing service is only printed; the loop goes on with the next one.
				System.out.println("[service] " + className + " failed: " + e);
			}
			// Work a service posted runs before the next service is taken.
			idle();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first "open" button of the list and returns the intent the app started. */
	private Intent tapOpenButton(EventsListActivity listActivity) {
		// Returns null when no row shows the localized "open" text, or when the tap starts no
		// activity.
		ListView listView = (ListView) listActivity.findViewById(android.R.id.list);
		Adapter adapter = listView.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			// With a null convertView the adapter builds a fresh row for each position.
			View row = adapter.getView(position, null, listView);
			TextView button = (TextView) row.findViewById(R.id.btnOpenDownload);
			if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(LocalizationManager.getString("open"))) {
				System.out.println();
				System.out.println(">> tap \"" + button.getText() + "\" on " + ((TextView) row.findViewById(R.id.txtVwTitle)).getText());
				button.performClick();
				idle();
				return shadowOf(listActivity).getNextStartedActivity();
			}
		}
		return null;
	}

	private boolean eventScreenReady(MainActivity mainActivity) {
		// Ready only when both hold: the loading screen view has left the hierarchy and a fragment
		// sits in the container.
		return mainActivity.findViewById(R.id.mainLoadingScreen) == null
				&& mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
	}

	/** Starts an activity the event opened, prints it, and closes it again. */
	private void showStartedActivity(Intent intent) {
		String className = intent.getComponent().getClassName();
		try {
			Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
			idle();
			System.out.println();
			System.out.println("===== " + activityClass.getSimpleName());
			printTexts(controller.get().findViewById(android.R.id.content), "  ");
			// The activity is closed again before the next one is shown.
			controller.pause().stop().destroy();
			idle();
		} catch (Exception e) {
			// A failing activity is only printed; the caller goes on with the next started one.
			System.out.println("[activity] " + className + " failed: " + e);
		}
	}

	// ---------------------------------------------------------------- printing

	private void printTitleAndOptionsMenu(Activity activity) {
		CharSequence title = activity.getTitle();
		// The support action bar's title, when there is one, is what the screen shows, so it takes
		// precedence over the activity title.
		if (activity instanceof android.support.v7.app.AppCompatActivity
				&& ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar() != null) {
			title = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle();
		}
		System.out.println("title: " + title);

		// Null when no options menu was created.
		Menu menu = shadowOf(activity).getOptionsMenu();
		StringBuilder items = new StringBuilder();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					// The separator goes only between items.
					items.append(items.length() > 0 ? " | " : "").append(menu.getItem(i).getTitle());
				}
			}
		}
		System.out.println("action bar menu: " + (items.length() > 0 ? items : "(none)"));
	}

	/** Prints the texts (or hints) of the visible views; list rows are taken from their adapters. */
	private void printTexts(View view, String indent) {
		// An invisible or gone view hides its whole subtree, so none of its children are printed.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Text takes precedence over hint; newlines are flattened so each view prints on one
			// line.
			if (textView.getText().length() > 0) {
				System.out.println(indent + textView.getText().toString().replace("\n", " "));
			} else if (textView.getHint() != null && textView.getHint().length() > 0) {
				System.out.println(indent + "[" + textView.getHint() + "]");
			}
		} else if (view instanceof ExpandableListView) {
			// Checked before ListView, which ExpandableListView extends. Groups are built as
			// expanded, and the last child of each group is passed as last.
			ExpandableListView listView = (ExpandableListView) view;
			ExpandableListAdapter adapter = listView.getExpandableListAdapter();
			if (adapter != null) {
				for (int group = 0; group < adapter.getGroupCount(); group++) {
					printTexts(adapter.getGroupView(group, true, null, listView), indent);
					for (int child = 0; child < adapter.getChildrenCount(group); child++) {
						printTexts(adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1, null, listView), indent + "  ");
					}
				}
			}
		} else if (view instanceof ListView) {
			// Checked before the ViewGroup branch, so the rows come from the adapter and not from
			// whatever children the list happens to hold.
			ListView listView = (ListView) view;
			Adapter adapter = listView.getAdapter();
			if (adapter != null) {
				for (int position = 0; position < adapter.getCount(); position++) {
					System.out.println(indent + "- row " + position);
					printTexts(adapter.getView(position, null, listView), indent + "  ");
				}
			}
		} else if (view instanceof ViewGroup && !(view instanceof AbsSpinner)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
