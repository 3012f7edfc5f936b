/*
 * Configures the EventsManager singleton in onCreate, picks the first-launch path from a boolean
 * in the app preferences, loads the app configuration and events, and then either opens an event
 * or leaves the list on screen. One receiver, registered from onCreate until onDestroy, follows
 * the manager's broadcasts: configuration update results, the end of the bundled-content install,
 * status changes and finished downloads. It rebuilds the list and retries the single-event launch
 * after each. The flag appPerformingConfigurationUpdate is set by performAppConfigurationUpdate
 * and cleared only by that receiver. A second receiver, live only between onResume and onPause,
 * turns notification broadcasts into dialogs.
 */
package com.meldavo.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.service.EventsManagerService;
import com.meldavo.utils.FragmentUtils;

import java.io.File;

/**
 * Launcher activity. Sets up the EventsManager (folders, bundled assets, app configuration and
 * events), unpacks the bundled content on the first launch, hosts the EventsListFragment and
 * opens an event: at once in single-event mode, or from a meglink handed over by MainActivity.
 */
public class EventsListActivity extends ActionBarActivity {

	/**
	 * Key in the app shared preferences; it is read with a default of true, so a fresh install
	 * counts as the first launch until the receiver writes false.
	 */
	private static final String APPLICATION_LAUNCHED_FOR_FIRST_TIME = "application_launched_for_first_time";

	/**
	 * The context given to the EventsManager; setContext registers a receiver each time, so it
	 * is only called again for a new application context.
	 */
	private static Context eventsManagerContext;

	/**
	 * The list screen shown in android.R.id.content; menu calls, update calls and the receiver's
	 * refresh calls all go to it.
	 */
	private EventsListFragment eventsListFragment;
	/**
	 * Set when a configuration check starts and cleared by either the FINISHED or the FAILED
	 * broadcast, so a second check cannot start while one is running.
	 */
	private boolean appPerformingConfigurationUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Compares by reference, so setContext and its receiver registration run only when the
		// application context changes, not on every recreation of this activity.
		EventsManager eventsManager = EventsManager.getInstance();
		if (eventsManagerContext != getApplicationContext()) {
			eventsManagerContext = getApplicationContext();
			eventsManager.setContext(eventsManagerContext);
		}
		// The storage folders and asset file names must be set before any of the extract, load or
		// prepare calls below use them.
		eventsManager.setAppConfigurationDirectory(new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath()));
		eventsManager.setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
		eventsManager.setEventsConfigurationPackageFilePathInAssets(EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);
		eventsManager.setEventsContentBundleFilePathInAssets(EventsManagerConstants.EVENTS_CONTENT_PACKAGE_FILENAME);

		// The flag stays true until the bundled-content install ends, so a first launch that is
		// interrupted before then is repeated next time.
		boolean appLaunchedForTheFirstTime = ApplicationManager.getAppSharedPreferences(this).getBoolean(APPLICATION_LAUNCHED_FOR_FIRST_TIME, true);

		// the bundled app configuration is unpacked once; later launches read the installed (or updated) one
		if (appLaunchedForTheFirstTime) {
			eventsManager.extractAppConfigurationPackage(true);
		}

		// the events must be ready before the fragment builds its list
		eventsManager.loadDynamicAppConfiguration();
		// Builds the event objects from the configuration just loaded; the status update and the
		// fragment both read them.
		eventsManager.prepareEvents();

		// On the first launch the service installs the content and its broadcasts drive the next
		// steps. Otherwise the content is already installed, and the status flags are refreshed at
		// once.
		if (appLaunchedForTheFirstTime) {
			// extracts the bundled events content, then updates the status of the events
			startService(new Intent(this, EventsManagerService.class));
		} else {
			eventsManager.updateEventsContentStatusFlag();
		}

		// Registered here and unregistered in onDestroy, so broadcasts that arrive while the
		// activity is paused still clear the first-launch flag and the update flag.
		registerBroadcastReceivers();

		// After recreation the fragment manager has already restored the fragment, so adding a new
		// one would stack a second list; the restored one is looked up instead.
		if (savedInstanceState == null) {
			eventsListFragment = new EventsListFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, eventsListFragment).commit();
		} else {
			eventsListFragment = (EventsListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}

		// The null check keeps a recreated activity, which still holds the same intent, from
		// opening the event a second time.
		if (savedInstanceState == null && isOpenDifferentEventIntent(getIntent())) {
			openEventFromIntent(getIntent());
		} else {
			openSingleEventIfContentOnDevice();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent for any later reader.
		setIntent(intent);

		if (isOpenDifferentEventIntent(intent)) {
			openEventFromIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MultiEventsApplication.getInstance().setEventsListActivityVisible(true);
		// Two filters are registered for one receiver; the single unregisterReceiver in onPause
		// removes both.
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("sessionReminderMessageReceived"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("DALRONOR_NOTIFICATION_INTENT_ACTION"));
	}

	@Override
	protected void onPause() {
		MultiEventsApplication.getInstance().setEventsListActivityVisible(false);
		unregisterReceiver(notificationBroadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceivers in onCreate.
		unregisterReceiver(eventsManagerBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (eventsListFragment != null) {
			// The fragment fills the menu through an ActionBarMenu wrapper;
			// supportInvalidateOptionsMenu after a configuration update runs this again.
			eventsListFragment.onCreateOptionsMenu(new ActionBarMenu(menu, getResources(), this), getMenuInflater());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (eventsListFragment != null) {
			eventsListFragment.onOptionsItemSelected(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//------------------------------------------------------APP CONFIGURATION UPDATE------------------------------------------------------

	public boolean appConfigurationUpdateCanBePerformed() {
		// No check may start while one is running or while event content is being downloaded or
		// extracted.
		return !isAppPerformingConfigurationUpdate() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted();
	}

	/**
	 * Checks the server for a newer app configuration; the answer comes back as a
	 * BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_* broadcast. When no update may run now, the
	 * refreshing animation started by the fragment is stopped.
	 */
	public void performAppConfigurationUpdate(boolean updateRequestedByUser) {
		if (appConfigurationUpdateCanBePerformed()) {
			appPerformingConfigurationUpdate = true;
			EventsManager.getInstance().checkAndDownloadAppConfigurationUpdates(updateRequestedByUser);
		} else {
			eventsListFragment.stopEventsListRefreshingAnimation();
		}
	}

	public boolean isAppPerformingConfigurationUpdate() {
		return appPerformingConfigurationUpdate;
	}

	//------------------------------------------------------OPENING AN EVENT------------------------------------------------------------

	private boolean isOpenDifferentEventIntent(Intent intent) {
		// Called on the constant, so an intent with no action gives false instead of failing.
		return EventsManagerConstants.MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT.equals(intent.getAction());
	}

	/**
	 * Opens the event a meglink of another event points to (sent by FragmentUtils.launchEventsList),
	 * if its content is on the device; otherwise the list stays, so the content can be downloaded.
	 */
	private void openEventFromIntent(Intent intent) {
		// The meglink comes from the intent extra; getEventFromMeglink resolves it to the event it
		// belongs to, or to null.
		String meglink = intent.getStringExtra(EventsManagerConstants.MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK);
		Event event = EventsManager.getInstance().getEventFromMeglink(meglink);

		if (event != null && event.getContentStatus() == Event.EventContentStatus.ContentOnDevice) {
			FragmentUtils.launchEvent(event, this, meglink);

			// With no events list there is nothing to return to, so this activity closes once the
			// event is opened.
			if (!EventsManager.getInstance().isEventsListEnabled()) {
				finish();
			}
		}
	}

	/**
	 * Without an events list the only event is opened as soon as its content is on the device,
	 * and this activity is closed (MainActivity shows its own exit dialog in this mode).
	 */
	private void openSingleEventIfContentOnDevice() {
		EventsManager eventsManager = EventsManager.getInstance();

		if (!isFinishing() && !eventsManager.isEventsListEnabled()) {
			// In single-event mode the first event of the manager's list is the one opened. This
			// runs again after each install, status or download broadcast, so the event opens once
			// its content arrives.
			Event event = eventsManager.getEvents().get(0);

			if (event.getContentStatus() == Event.EventContentStatus.ContentOnDevice) {
				FragmentUtils.launchEvent(event, this);
				finish();
			}
		}
	}

	private void openEventFromMeglink(Event event, String meglink) {
		// Unlike openEventFromIntent this never finishes the activity, and it does nothing for an
		// unknown event or one whose content is not yet on the device.
		if (event != null && event.getContentStatus() == Event.EventContentStatus.ContentOnDevice) {
			FragmentUtils.launchEvent(event, this, meglink);
		}
	}

	//------------------------------------------------------BROADCAST RECEIVERS---------------------------------------------------------

	private void registerBroadcastReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EventsManagerConstants.BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_EVENT_STATUS_UPDATED);
		intentFilter.addAction(EventsManagerConstants.BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED);
		// The one receiver takes all eight actions; onReceive tells them apart by action.
		registerReceiver(eventsManagerBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver eventsManagerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			EventsManager eventsManager = EventsManager.getInstance();

			if (action.equals(EventsManagerConstants.BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED)) {
				// Both extras default to false, so a broadcast without them counts as no update
				// and not user-triggered.
				boolean updateExists = intent.getBooleanExtra(EventsManagerConstants.BROADCAST_PARAM_ACTION_UPDATE_EXISTS, false);
				boolean triggeredByUser = intent.getBooleanExtra(EventsManagerConstants.BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER, false);

				if (updateExists) {
					// install the downloaded app configuration and rebuild the list from it
					eventsManager.extractAppConfigurationPackage(false);
					eventsManager.loadDynamicAppConfiguration();
					eventsManager.prepareEvents();
					// Status flags are refreshed only after prepareEvents, because the events were
					// just rebuilt from the new configuration. The layout and the menu are then
					// rebuilt from them.
					eventsManager.updateEventsContentStatusFlag();
					eventsListFragment.createEventsListLayout();
					supportInvalidateOptionsMenu();
				}

				appPerformingConfigurationUpdate = false;
				eventsListFragment.stopEventsListRefreshingAnimation();

				if (triggeredByUser) {
					// Automatic checks end silently; only a check the user started reports, for
					// example "no_updates_found" when no update exists.
					Toast.makeText(EventsListActivity.this, LocalizationManager.getString(updateExists ? "successfully_updated" : "no_updates_found"), Toast.LENGTH_SHORT).show();
				}

			} else if (action.equals(EventsManagerConstants.BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED)) {
				appPerformingConfigurationUpdate = false;
				eventsListFragment.stopEventsListRefreshingAnimation();

				if (intent.getBooleanExtra(EventsManagerConstants.BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER, false)) {
					Toast.makeText(EventsListActivity.this, LocalizationManager.getString("error_updating"), Toast.LENGTH_SHORT).show();
				}

			} else if (action.equals(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED)) {
				eventsListFragment.startEventsListRefreshingAnimation();

			} else if (action.equals(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED)
					|| action.equals(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED)
					|| action.equals(EventsManagerConstants.BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED)) {
				// Only the two failure actions are logged, but all three actions end the first
				// launch in the same way.
				if (!action.equals(EventsManagerConstants.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED)) {
					LoggingUtils.logMessage("Bundled events content could not be installed: " + action, null);
				}
				// the first launch is over: from now on the app configuration is checked for updates
				ApplicationManager.getAppSharedPreferences(EventsListActivity.this).edit().putBoolean(APPLICATION_LAUNCHED_FOR_FIRST_TIME, false).commit();
				eventsListFragment.stopEventsListRefreshingAnimation();
				// The install may have put the only event's content on the device, so single-event
				// mode can open it now.
				openSingleEventIfContentOnDevice();

			} else if (action.equals(EventsManagerConstants.BROADCAST_EVENT_STATUS_UPDATED)) {
				openSingleEventIfContentOnDevice();

			} else if (action.equals(EventsManagerConstants.BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED)) {
				// also sent after a failed download, which the fragment does not redraw
				ListView listView = (ListView) findViewById(android.R.id.list);
				// The list or its adapter may be absent, for example before the fragment has built
				// its layout.
				if (listView != null && listView.getAdapter() != null) {
					((EventListItemAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				openSingleEventIfContentOnDevice();
			}
		}
	};

	/**
	 * Messages the receivers send while this activity is visible (MainActivity, which shows them
	 * otherwise, is not running then): shown in a dialog whose "view" button opens the event at
	 * the linked screen.
	 */
	private BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(EventsListActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themeWrapper);

			if (intent.getAction().equals("sessionReminderMessageReceived")) {
				String message = intent.getStringExtra(Intent.EXTRA_TEXT);
				String uuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
				String eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
				String eventIcon = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_ICON");
				String eventIdentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");

				final String meglink = "meglink://events/" + eventIdentifier + "/SESSION/" + uuid;
				// Null for an unknown identifier, in which case the view button opens nothing.
				final Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);

				dialogBuilder.setTitle(eventName).setMessage(message);
				// The icon extra is a file path and is optional; without it the dialog has no
				// icon.
				if (eventIcon != null) {
					dialogBuilder.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(eventIcon)));
				}
				dialogBuilder.setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openEventFromMeglink(event, meglink);
					}
				});
				dialogBuilder.setNegativeButton(LocalizationManager.getString("dismiss"), null);
				dialogBuilder.create().show();

			} else if (intent.getAction().equals("DALRONOR_NOTIFICATION_INTENT_ACTION")) {
				String title = intent.getStringExtra("DALRONOR_TITLE");
				String content = intent.getStringExtra("DALRONOR_CONTENT");
				final String uri = intent.getStringExtra("DALRONOR_URI");

				dialogBuilder.setTitle(title).setMessage(content).setCancelable(false);
				// This exact uri means there is nothing to open, so the dialog only has an OK
				// button. It cannot be cancelled in either case, so one of its buttons must be
				// pressed.
				if ("http://nolink".equals(uri)) {
					dialogBuilder.setPositiveButton(LocalizationManager.getString("ok"), null);
				} else {
					dialogBuilder.setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The event is looked up when the button is pressed rather than when
							// the dialog is built.
							openEventFromMeglink(EventsManager.getInstance().getEventFromMeglink(uri), uri);
						}
					});
					dialogBuilder.setNegativeButton(LocalizationManager.getString("dismiss"), null);
				}
				dialogBuilder.create().show();
			}
		}
	};
}
