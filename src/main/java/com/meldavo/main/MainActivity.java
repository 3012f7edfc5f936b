/*
 * Hosts every screen of the app: it sets up the theme, action bar, side drawer and a bottom bar
 * whose clicks go to whichever fragment sits in the main container. On each resume it reopens the
 * event database, registers broadcast receivers and shows any notification the application object
 * is holding, then runs either the licence dialog or loadingSequence. loadingSequence is
 * re-entered step by step. Its first call lays a loading or splash overlay over the content and
 * starts background startup work that hands each task back to the main thread. A polling runnable
 * calls it again once loadingSequenceComplete is set, and later steps handle the welcome video,
 * authentication, removing the overlay, the update check and the tracking prompt. Static fields
 * hold the shortcut-bar views so that static refresh methods, callable from other screens, can
 * update their badges.
 */
package com.meldavo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvatix.sdk.android.PelvatixOperationCompletionHandler;
import com.pelvatix.sdk.android.PelvatixSDK;
import com.pelvatix.sdk.android.broadcast.BitplaceEventsBroadcastReceiver;
import com.pelvatix.sdk.android.broadcast.PelvatixBroadcastHandler;
import com.pelvatix.sdk.android.broadcast.PelvatixPushMessageBroadcastReceiver;
import com.pelvatix.sdk.android.datatypes.BitplaceEvent;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;
import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.localytics.android.LocalyticsSession;
import com.meldavo.ApplicationManager;
import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.amiando.AmiandoManager;
import com.meldavo.pelvatix.BitplaceMessage;
import com.meldavo.pelvatix.BitplacePushMessage;
import com.meldavo.pelvatix.Pelvatix;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;
import com.meldavo.listview.FavoritesListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.menu.MenuFragment;
import com.meldavo.message.InboxFragment;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.receiver.PelvatixNotificationReceiver;
import com.meldavo.dalronor.DalronorManager;
import com.meldavo.dalronor.DalronorStartScreenActivity;
import com.meldavo.service.DownloadMapAssetsService;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Serves as the click listener for the splash overlay, the title-bar ad flipper and the shortcut
 * views, and as the touch listener that drives the shortcut highlight states. As a preference
 * listener it only prints the changed key.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {
	
    /**
     * Tag used only by the log calls inside the SDK broadcast handlers.
     */
    final static String LOG_TAG = "Pelvatix";
	/**
	 * These ids pick a branch in displayDialog and are compared with ==, so they must stay
	 * distinct from each other and from DIALOG_EULA.
	 */
	private int EXIT_DIALOG = 0;
	private int CHECK_UPDATE = 2;
	private int RATE_APP = 3;
	private int TRACKING = 4;
	private final int DIALOG_EULA = 5;
	private int AUTHENTICATE = 6;
	private static LocalyticsSession analytics; 
	/**
	 * Event-preference key that becomes true once the tracking prompt has been answered. Both the
	 * yes and the no button store true, so it records that the user was asked, not that the user
	 * agreed.
	 */
	public static String PELVATIX_TRACKING_SELECTION = "pelvatix_tracking_selection";
	/**
	 * Keys for View.setTag(int, Object) are resource ids because that API accepts only application
	 * resource ids as keys.
	 */
	private int TITLEBAR_LINK = R.id.titlebar_link;
	private int TITLEBAR_DURATION = R.id.titlebar_duration;
	/**
	 * Kept separate from mHandler so that removeCallbacks(titleBarFlipRunnable) in onDestroy and
	 * in updateTitleBarAdsAfterPackageUpdate stops the ad rotation without touching other posted
	 * work.
	 */
	private Handler titleBarFlipHandler = new Handler();
	/**
	 * 3 * 1000 = 3000 ms, the time the default background image stays up before the first poll of
	 * loadingSequenceComplete.
	 */
	private int LOADING_BACKGROUND_DELAY = 3 * 1000;
	
	/**
	 * Becomes true when the first call of loadingSequence shows the overlay. onStop resets it, so
	 * each return from the stopped state shows the overlay again and reruns startup.
	 */
	private boolean loadingScreenDisplayed;
	/**
	 * While true, onCreateOptionsMenu returns false so no menu or action bar appears over the
	 * overlay. removeLoadingScreenView clears it.
	 */
	private boolean loadingScreenIsBeingDisplayed = false;
	private View loadingScreenView;
	/**
	 * Set when the user taps the splash image. The final step of loadingSequence consumes it and
	 * opens the splash link.
	 */
	private boolean didClickSplash;
	/**
	 * Written only on the main thread, after every startup operation has run. The overlay's
	 * polling runnable reads it every 500 ms.
	 */
	boolean loadingSequenceComplete;
	private Handler mHandler = new Handler();
	/**
	 * These four views are static so the static refresh methods can reach them without an activity
	 * instance. They stay null until loadShortcutsBar finds a badge shortcut with the matching
	 * location.
	 */
	static View shortcutFavoritesAndNotesView;
	static View shortcutFavoritesOnlyView;
	static View shortcutNotesOnlyView;
	static View shortcutFavoritesView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Maps each shortcut's location link to its view so setShortcutSelected can mark the one
	 * matching a link. It is cleared at the start of every loadShortcutsBar.
	 */
	private static HashMap<String, View> shortcutViews = new HashMap<String, View>();
	BitplaceEventsBroadcastReceiver bitplaceEventsReceiver;
	PelvatixPushMessageBroadcastReceiver pushMessageBroadcastReceiver;
	/**
	 * Stops onResume from registering the receivers a second time. It is set in onResume and
	 * cleared in onStop, so registration follows the started/stopped cycle.
	 */
	private boolean receiversRegistered;
	/**
	 * Makes sure the delayed tracking prompt is posted at most once per activity instance, even
	 * when loadingSequence reaches its final step again.
	 */
	private boolean trackingDialogPosted;
	/**
	 * Both alerts are built once and reused, and the isShowing checks before show() prevent a
	 * second copy from stacking on screen.
	 */
	AlertDialog rateAppAlert;
	AlertDialog updateDataAlert;
	/**
	 * The shortcut last marked as selected. onTouch compares against it to decide which colours a
	 * shortcut returns to when the finger lifts.
	 */
	static View shortcutViewSelected = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the language chosen in the settings ("English", "Deutsch") becomes the app's language
		String language = EventsManager.getEventSharedPreferences(this).getString(SettingsFragment.PREFERENCE_KEY_LANGUAGE, null);
		if (language != null) {
			// Lower-cases the stored language name and keeps its first two letters as the locale
			// code, so "Deutsch" becomes "de". This must happen before views are inflated for
			// localised resources to follow it.
			Locale.setDefault(new Locale(language.toLowerCase().substring(0, 2)));
		}
		this.setContentView(R.layout.main_activity);
		
		LoggingUtils.setupAirbrake(this);
		
		// The application keeps this flag and it is cleared again in onPause, onStop and
		// onDestroy.
		MultiEventsApplication.getInstance().setMainActivityVisible(true);
				
		// The launch counter and the first-launch flag are kept only when the app shows a single
		// event, not when an events list is enabled.
		if(!EventsManager.getInstance().isEventsListEnabled())
			setApplicationLaunchCounter();
		
		// getStyle returns -1 when it fails to work out a style, and in that case the theme from
		// the manifest stays in effect.
		if (getStyle() != -1) {
			setTheme(getStyle());
		}
		
		// The flag is looked up by name through reflection. On platforms without the constant,
		// getField throws, the exception is only printed, and the window stays unaccelerated.
		try {
			Field hardwareAcceleratedFlag =
		            WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
			int flags = hardwareAcceleratedFlag.getInt(null);
			getWindow().setFlags(flags, flags);
			MultiEventsApplication.getInstance().setHardwareAccelerated(this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		View bottomActionBar = findViewById(R.id.bottomActionBar);
		
		// For every app type except "KMnew", the bottom bar is pinned to the bottom of its
		// RelativeLayout parent. "KMnew" and a null type keep the layout from XML.
		if(EventsManager.getInstance().getAppType() != null && !EventsManager.getInstance().getAppType().equalsIgnoreCase("KMnew")) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomActionBar.setLayoutParams(params);
		}
		
		// Forwards both bottom-bar buttons to the fragment in the main container, but only when it
		// implements OnCreateBottomBarListener. The fragment receives the view id so it can tell
		// left from right.
		View.OnClickListener bottomActionBarListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if(fragment instanceof BaseFragment.OnCreateBottomBarListener) {
					((BaseFragment.OnCreateBottomBarListener) fragment).onBottomBarItemClick(v.getId());
				}
			}
		};
				
		bottomActionBar.findViewById(R.id.bottomActionLeftIcon).setOnClickListener(bottomActionBarListener);
		bottomActionBar.findViewById(R.id.bottomActionRightIcon).setOnClickListener(bottomActionBarListener);
		
		Spinner spinner = (Spinner) bottomActionBar.findViewById(R.id.bottomActionBarSpinner);
		// Spinner choices are forwarded by position to the same kind of fragment. Nothing is
		// forwarded when the selection is cleared.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if(fragment instanceof BaseFragment.OnCreateBottomBarListener) {
					((BaseFragment.OnCreateBottomBarListener) fragment).onBottomBarSpinnerItemSelected(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		
		configureActionBarAppearance();

		int ic_drawer = R.drawable.ic_drawer;
		// Any event font colour other than pure white switches to the dark drawer icon so it stays
		// visible against the action-bar colour.
		if (CurrentEventConfigurationProvider.getEventFontColor() != Color.WHITE) {
			ic_drawer = R.drawable.ic_drawer_dark;
		}	

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	
		// The toggle links the drawer to the action-bar home icon. Its callbacks invalidate the
		// options menu so onCreateOptionsMenu can switch between the drawer's menu fragment and
		// the container fragment.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, ic_drawer, ic_drawer,
				ic_drawer) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// While the drawer is open, the bar drops any custom navigation from the content
				// fragment and shows the event name. The broadcast asks the menu adapter to
				// refresh its entries.
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
				Intent broadcastIntent = new Intent("BROADCAST_UPDATE_MENU_ADAPTER");
				sendBroadcast(broadcastIntent);
				supportInvalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);
		
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.RIGHT);
		
		// Counts a rating opportunity on each create, but only for single-event apps and only
		// while the user has not turned the prompt off.
		if(!EventsManager.getInstance().isEventsListEnabled()) {
			boolean dontshowagain = ApplicationManager.getAppSharedPreferences(this).getBoolean("dont_show_rate_dialog_again", false);
			boolean rateApp = EventsManager.getInstance().isAppRatingEnabled();
			if(rateApp && dontshowagain != true) {
				rateApplication();
			}
		}
		// When the start screen has been seen on an earlier launch, the SDK starts right away.
		// Otherwise the final step of loadingSequence decides whether to show that screen first.
		if(DalronorManager.getInstance(MainActivity.this).isSDKEnabled()){
			boolean isStartScreenDisplayed = EventsManager.getEventSharedPreferences(getApplicationContext())
					.getBoolean("dalronor_start_screen_diplayed", false);
			if (isStartScreenDisplayed) {
				DalronorManager.getInstance(MainActivity.this).startDalronor();
			}
		}
	}
	
	/**
	 * Used after an update has been applied. It finishes this instance and starts a fresh one so
	 * every fragment reloads its data, clearing the activities above it only in single-event mode.
	 */
	void restart() {
		super.finish();
		Intent intent = new Intent(this, MainActivity.class);
		if(!EventsManager.getInstance().isEventsListEnabled()) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		this.startActivity(intent);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Google Analytics activity tracking is paired with activityStop in onStop.
	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MultiEventsApplication.getInstance().setMainActivityVisible(true);
		
		// Registered on every resume and removed only in onDestroy. The listener only prints keys.
		EventsManager.getEventSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		// Registered once per started cycle. onStop unregisters these receivers and clears the
		// flag.
		if(!receiversRegistered) {
			registerBroadcastReceivers();
		}
		
		// Reopens the database for the current event and copies user data over when the event's
		// database file path has changed.
		connectWithDatabaseAndCopyUserValues();
		
		// Saves map binaries to internal storage
		new SaveMapBinariesToInternalStorage(this).execute();
		
		// The SDK setup is wrapped in a catch so a failure there does not stop the rest of
		// onResume. Its receivers are registered only in the same pass as the app receivers,
		// because the flag is set true right after.
		try {
			if(isPelvatixEnabled()) {
				initializeBPSdk();
				if(!receiversRegistered) {
					registerBPEventsReceiver();
					registerBPPushMessageReceiver();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiversRegistered = true;
		
		// Notifications that arrive while this screen is not visible are left on the application
		// object. Each one is shown here once, and its fields are cleared so the next resume does
		// not show it again.
		String sessionReminder = MultiEventsApplication.getInstance().sessionReminder;
		String uuid = MultiEventsApplication.getInstance().sessionReminderUuid;
		String eventName = MultiEventsApplication.getInstance().sessionReminderEventName;
		String eventIcon = MultiEventsApplication.getInstance().sessionReminderEventIcon;
		String eventIdentifier = MultiEventsApplication.getInstance().sessionReminderEventIdentifier;
			
		if(!TextUtils.isEmpty(sessionReminder)) {
			showSessionReminderNotificationDialog(sessionReminder, uuid, eventName, eventIcon, eventIdentifier);			
			MultiEventsApplication.getInstance().sessionReminder = null;
			MultiEventsApplication.getInstance().sessionReminderUuid = null;
			MultiEventsApplication.getInstance().sessionReminderEventName = null;
			MultiEventsApplication.getInstance().sessionReminderEventIcon = null;
			MultiEventsApplication.getInstance().sessionReminderEventIdentifier = null;
		}
		
		// A pending push text, shown in a simple OK dialog and then cleared.
		String pushMessage = MultiEventsApplication.getInstance().urbanairshipNotification;
		if (!TextUtils.isEmpty(pushMessage)) {
			showPushNotificationDialog(pushMessage);
			MultiEventsApplication.getInstance().urbanairshipNotification = null;
		}
		
		// A pending SDK notification. Its content and foreign id are shown, and both fields are
		// then cleared.
		String bpmessageContent = MultiEventsApplication.getInstance().BPnotificationContent;
		String bpforeignID = MultiEventsApplication.getInstance().BPnotificationForeignID;
		if(!TextUtils.isEmpty(bpmessageContent)) {
			showBPNotificationDialog(bpmessageContent, bpforeignID);			
			MultiEventsApplication.getInstance().BPnotificationContent = null;
			MultiEventsApplication.getInstance().BPnotificationForeignID = null;
		}
		
		// A pending beacon notification. Title, content and uri are cleared after showing, while
		// the UUID field is left as it is.
		String dalronorNotificationContent = MultiEventsApplication.getInstance().dalronorNotificationContent;
		String dalronorNotificationTitle = MultiEventsApplication.getInstance().dalronorNotificationTitle;
		String dalronorNotificationUri = MultiEventsApplication.getInstance().dalronorNotificationUri;
		String dalronorNotificationUUID = MultiEventsApplication.getInstance().dalronorNotificationUUID;
		if (!TextUtils.isEmpty(dalronorNotificationContent)) {
			showDalronorNotificationDialog(dalronorNotificationTitle, dalronorNotificationContent, dalronorNotificationUri, dalronorNotificationUUID);
			MultiEventsApplication.getInstance().dalronorNotificationContent = null;
			MultiEventsApplication.getInstance().dalronorNotificationTitle = null;
			MultiEventsApplication.getInstance().dalronorNotificationUri = null;
		}
		
		// Scanning stopped in onPause starts again when the user comes back.
		if (EventsManager.getEventSharedPreferences(getApplicationContext()).getBoolean("dalronor_settings_selection_enabled", false)
				&& DalronorManager.getInstance(MainActivity.this).isSDKEnabled()) {
			DalronorManager.getInstance(MainActivity.this).startDalronorScanning();
		}
		
		// Cleared so that a new overlay waits for its own startup run. When the overlay is still
		// marked as shown, loadingSequence skips straight to its later steps.
		loadingSequenceComplete = false;
		
		// While the licence is unaccepted, loading is held back. Pressing accept in that dialog
		// calls loadingSequence.
		if (shouldDisplayEULA()) {
			displayDialog(DIALOG_EULA);
		}
		else {
			loadingSequence();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared so the next onResume registers the receivers again.
		unregisterBroadcastReceivers();
		receiversRegistered = false;
		MultiEventsApplication.getInstance().setMainActivityVisible(false);
		EasyTracker.getInstance().activityStop(this);
		// Closes the Flurry session that newEnableAnalytics opened with onStartSession.
		FlurryAgent.onEndSession(this);
		try {
			if(isPelvatixEnabled()) {
				// These receivers exist only when the push provider is the SDK. The catch covers
				// the case where they were never created.
				bitplaceEventsReceiver.unregister(getApplicationContext());
				pushMessageBroadcastReceiver.unregister(getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		removeDialog(1);
		// Resetting these means the next start shows the overlay again and reruns
		// startupOperations. Removing the overlay view keeps it from lingering while the screen is
		// stopped.
		loadingScreenDisplayed = false;
		removeLoadingScreenView();
	}
	
	@Override
	protected void onPause() {
		
		// Beacon scanning stops while the screen is in the background, but only when the user
		// enabled it and the SDK is on. onResume turns it back on under the same two conditions.
		boolean isSelectionEnabled = EventsManager.getEventSharedPreferences(getApplicationContext())
				.getBoolean("dalronor_settings_selection_enabled", false);
		if (isSelectionEnabled) {
			// Comparing whether Dalronor SDK is enabled or disabled in EventsManager
			boolean enabled = DalronorManager.getInstance(MainActivity.this).isSDKEnabled();
			if(enabled) {
				DalronorManager.getInstance(MainActivity.this).disableBeaconsScan();
			}
		}

		MultiEventsApplication.getInstance().setMainActivityVisible(false);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Stops the ad rotation loop, which otherwise reposts itself forever.
		titleBarFlipHandler.removeCallbacks(titleBarFlipRunnable);
		try {
			
			MultiEventsApplication.getInstance().setMainActivityVisible(false);
	        
			SharedPreferences prefs = EventsManager.getEventSharedPreferences(this);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
						
			// The Localytics session is static. Its data is uploaded and the session closed here,
			// but the static reference is kept.
			if(analytics != null) {
				analytics.upload();
				analytics.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// When back-stack entries exist, the visible fragment gets the first chance through a
		// synthetic back key-up event. Only when it returns false is the saved link list popped
		// and the normal back action run. A null fragment means nothing happens.
		int backStackFragmentCount = getSupportFragmentManager().getBackStackEntryCount(); 
		if(backStackFragmentCount > 0) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(fragment != null) {
				if( ! fragment.onKey(getWindow().getDecorView(), KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
					setPreviousFragmentMeglink(this);	
					super.onBackPressed();
				}
			}
		} else if(!EventsManager.getInstance().isEventsListEnabled()) {
			displayDialog(EXIT_DIALOG);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String uuid = EventsManager.getEventSharedPreferences(this).getString("uuid", null);
		String alias = EventsManager.getEventSharedPreferences(this).getString("alias", null);
		if (requestCode == FavoritesListViewFragment.RESULT_EXPORT) {
			LoggingUtils.logInAnalytics(this.getApplicationContext(), "export_favorites|");
		} else if (requestCode == Constants.DETAIL_VIEW_SEND_EMAIL_RESULT) {
			if (alias != null && uuid != null) {
				LoggingUtils.logInAnalytics(getApplicationContext(), "sent_email|meglink://" + alias + "/" + uuid);
			} else {
				LoggingUtils.logInAnalytics(getApplicationContext(), "sent_email");
			}
		}
		// The super call comes after the logging so the activity still passes results on to its
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * Copies over user generated data from the previous database file 
	 * to the current database file.  Once that's done, re-save current db path to preferences as the 
	 * previous one for next time.
	 */
	private void connectWithDatabaseAndCopyUserValues() {
		
		try {
			
			// Closing and reopening makes the content provider pick up the database of whichever
			// event is current now.
			MultiEventContentProvider.closeDatabase(this);
			MultiEventContentProvider.openDatabase(this); 
			
			DataConfiguration dataConfiguration = (DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data");
			String databasePath = dataConfiguration.getDatabasePath();
			// The current path is written and then read back, so currentDatabasePath always equals
			// databasePath here.
			EventsManager.getEventSharedPreferences(this).edit().putString("DATABASE_NAME_CURRENT_FILE_PATH", databasePath).commit();
			
			String currentDatabasePath = EventsManager.getEventSharedPreferences(this).getString("DATABASE_NAME_CURRENT_FILE_PATH", databasePath);
			String previousDatabasePath = EventsManager.getEventSharedPreferences(this).getString("DATABASE_NAME_PREVIOUS_FILE_PATH", null);
			
			// The first time no previous path exists, so the current path is recorded as the
			// previous one for later runs.
			if(previousDatabasePath == null) {
				EventsManager.getEventSharedPreferences(this).edit().putString("DATABASE_NAME_PREVIOUS_FILE_PATH", databasePath).commit();
			}
			
			// When the event's database file has moved, for example to a new file after a data
			// update, user values are copied from the old file into the new one and the new path
			// becomes the previous one. Any failure is only printed.
			if (!currentDatabasePath.equals(previousDatabasePath)) {
				DatabaseUtils.copyUserValues(new File(previousDatabasePath), new File(currentDatabasePath));
				EventsManager.getEventSharedPreferences(this).edit().putString("DATABASE_NAME_PREVIOUS_FILE_PATH", databasePath).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	 
	 /*
	  * Increments the application launch counter and flags first launches and version changes.
	  */
	private void setApplicationLaunchCounter() {
		// A counter of 0 means this is the first launch, so the first-launch flag is set before
		// the counter is increased and stored.
		int application_launch_count = EventsManager.getEventSharedPreferences(getApplicationContext())
				.getInt("main_activity_launch_counter", 0);
		
		if(application_launch_count == 0)
			EventsManager.getEventSharedPreferences(getApplicationContext())
			.edit().putBoolean("main_activity_launched_for_first_time", true).commit();
	
		application_launch_count++;
		EventsManager.getEventSharedPreferences(getApplicationContext())
		.edit().putInt("main_activity_launch_counter", application_launch_count).commit();
		
		// A change of version code, for example a stored 12 against a current 13, stores 13 and
		// sets the first-launch flag again, so first-launch screens reappear after an app update.
		// Nothing here clears the flag.
		int previousCodeVersion = ApplicationManager.getAppSharedPreferences(this).getInt("application_code_version", 0);
		int currentCodeVersion = MultiEventsApplication.getInstance().currentVersionCode(this);
		if( ! (previousCodeVersion == currentCodeVersion) ) {
			ApplicationManager.getAppSharedPreferences(this).edit().putInt("application_code_version", currentCodeVersion).commit();
			EventsManager.getEventSharedPreferences(getApplicationContext())
			.edit().putBoolean("main_activity_launched_for_first_time", true).commit();
		}
	}	
	
	private void rateApplication() {
		// Adds one to the counter on every call. It is called from onCreate and again from the
		// 20-second runnable in showLoadingScreenDialog, so one launch can count twice.
		int application_rate_app_launch_count = EventsManager.getEventSharedPreferences(getApplicationContext())
				.getInt("main_activity_rate_app_launch_counter", 0);
	
		application_rate_app_launch_count++;
		EventsManager.getEventSharedPreferences(getApplicationContext())
		.edit().putInt("main_activity_rate_app_launch_counter", application_rate_app_launch_count).commit();
		
		int ratingCount = EventsManager.getInstance().getAppRatingNoOfUses();
		
		// With a threshold of 5 uses, the call that brings the counter to 5 or higher posts the
		// prompt. The "later" button resets the counter to 0, so counting starts over.
		if (application_rate_app_launch_count >= ratingCount) {
			Handler delayHandler = new Handler();
			delayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The flag is read again when the 15-second delay ends, because the user may
					// have turned the prompt off from another prompt in the meantime.
					boolean dontshowagain = ApplicationManager.getAppSharedPreferences(MainActivity.this).getBoolean("dont_show_rate_dialog_again", false);
					if(dontshowagain != true) {
						displayDialog(RATE_APP);
					}
				}
			}, 15 * 1000);
		}
	}
	
	/* 
	 * Returns the style we want to display based on app type, font color and banners activated or not  
	 */
	private int getStyle() {
		// -1 is the "no style" result returned when the type or colour lookup throws.
		int style = -1;
		try {		
			String appType = EventsManager.getInstance().getAppType();
			// Integer.toHexString of an ARGB colour with an opaque alpha gives eight digits, and
			// substring(2) drops the alpha pair. For example 0xFF336699 gives "ff336699", then
			// "#336699".
			String hex_color = "#" + Integer.toHexString(CurrentEventConfigurationProvider.getEventFontColor()).substring(2);
			int combination_adapted_color = Utils.getMatchingForegroundColorForBackgroundColor(hex_color);
			
			// For the "Default" type, a white matching foreground picks the light variant,
			// Unification without table ads or the Light AdView style with them. Any other colour
			// picks the Dark AdView style in both cases.
			if (appType.equalsIgnoreCase("Default")) {
				if (! (CurrentEventConfigurationProvider.isTableBannerAdsEnabled()) ) {
					if (combination_adapted_color == Color.WHITE) {
						style = R.style.Unification;
					}
					else
						style = R.style.Unification_With_AdView_InTable_Dark;
				}
				else {
					if (combination_adapted_color == Color.WHITE) {
						style = R.style.Unification_With_AdView_InTable_Light;
					}
					else
						style = R.style.Unification_With_AdView_InTable_Dark;
				}
			}
			else if (appType.equalsIgnoreCase("KMnew")) {
				style = R.style.Unification_KM;
			}else{
				style = R.style.Unification;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return style;
	}
	
	/**
	 * Returns null until enableLocalytics creates the session, and null again after an analytics
	 * package update clears it.
	 */
	public static LocalyticsSession getLocalyticsInstance() {
		return analytics;		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the drawer indicator match whether the drawer was open or
		// closed.
		drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning false keeps the menu hidden behind the overlay. removeLoadingScreenView
		// invalidates the menu so this runs again once the overlay is gone.
		if(loadingScreenIsBeingDisplayed) {
			return false;
		} else {
			
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			BaseFragment fragment;
			// With the drawer open, the menu fragment owns the action bar and the bottom bar is
			// left as it was.
			if(drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
				fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
			} else {
				fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			
				// The bottom bar is reset to blank, disabled buttons before the content fragment
				// fills it. The bar is shown only when that fragment's onCreateBottomBar returns
				// true.
				View bottomBar = findViewById(R.id.bottomActionBar);
				bottomBar.findViewById(R.id.bottomActionBarSpinner).setEnabled(true);
				ImageButton leftButton = (ImageButton) bottomBar.findViewById(R.id.bottomActionLeftIcon);
				ImageButton rightButton = (ImageButton) bottomBar.findViewById(R.id.bottomActionRightIcon);
				leftButton.setImageResource(0);
				rightButton.setImageResource(0);

				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
				
				if(fragment instanceof BaseFragment.OnCreateBottomBarListener &&
						((BaseFragment.OnCreateBottomBarListener) fragment).onCreateBottomBar(bottomBar)) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.GONE);
				}
			}
		
			// The action bar appears only when the owning fragment asks for it. Its items are
			// added through the ActionBarMenu wrapper.
			boolean actionBar = false;
		
			if(fragment != null) {
				actionBar = fragment.shouldDisplayActionBar();
				if(actionBar)
					fragment.onCreateOptionsMenu(new ActionBarMenu(menu, getResources(), this), getMenuInflater());
			}
		
			if(!actionBar) {
				getSupportActionBar().hide();
			} else {
				getSupportActionBar().show();
			}
		
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled;
		// The drawer toggle handles the home icon first. Any other item goes to the fragment that
		// owns the menu, and it counts as handled whenever such a fragment exists, whatever the
		// fragment does with it.
		if (drawerToggle.onOptionsItemSelected(item)) {
			handled = true;
			
		} else {
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			
			BaseFragment fragment;
			if(drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
				fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
			} else {
				fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			}
		
			if(fragment != null) {
				fragment.onOptionsItemSelected(item);
				handled = true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		System.out.println("Event prefs changed: " + key);
	}
	
	@Override
	public void onClick(View v) {
		// Three kinds of view share this listener and are told apart by id: the splash overlay,
		// the ad flipper, and otherwise a shortcut that carries its Shortcut configuration as its
		// tag.
		if(v.getId() == R.id.mainLoadingScreen) {
			didClickSplash = true;
		} else if (v.getId() == R.id.flipper) {
			ViewFlipper flipper = (ViewFlipper)v;
			// The link belongs to whichever ad the flipper is showing at the moment of the tap.
			// Ads without a link do nothing.
			final String titleBarAdLink = (String) flipper.getCurrentView().getTag(TITLEBAR_LINK);
			
			if(!TextUtils.isEmpty(titleBarAdLink)) {
				FragmentLauncher.handleMeglink(this, null, titleBarAdLink, 0, null);
			}
		}
		else {
			//because a shortcut was tapped
			final HomeScreenConfiguration.Shortcut item = (HomeScreenConfiguration.Shortcut)v.getTag();
			String meglink = item.getLocation();
			String title = item.getTitle();
			
			//we set the shortcut selected to its highlighted state
			setShortcutSelected(meglink, this);
			LoggingUtils.logEventInGA(this, "Shortcut", "Shortcut Item", LocalizationManager.getString(title));
			FragmentLauncher.handleMeglink(this, title, meglink, 0, null);
		}
	}
	
	private boolean shouldDisplayEULA() {
		// The licence is shown only when the event enables it and acceptance has not been stored
		// in the event preferences.
		if(CurrentEventConfigurationProvider.isEulaEnabled()) { 
			boolean isEulaAccepted = EventsManager.getEventSharedPreferences(this).getBoolean("eulaAccepted", false);
			if(!isEulaAccepted) {
				return true;
			} 
		}
		return false;
	}
		
	/**
	 * Each call does the first step whose condition is not yet met, and every step ends in a
	 * callback that calls it again. The order is overlay, then welcome video (its dismissal marks
	 * it shown), then authentication (its dismissal re-checks), then the final step. The final
	 * step needs loadingScreenView and clears it at the end, so it runs once per overlay.
	 */
	private void loadingSequence() {
		if(!loadingScreenDisplayed) {
			loadingScreenDisplayed = true;
			showLoadingScreenDialog();
		} else if(WelcomeVideoFragment.shouldDisplayWelcomeVideo(this)) {
			try {
				WelcomeVideoFragment welcomeVieoFragment = WelcomeVideoFragment.newInstance(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean("welcomeVideoDisplayed", true).commit();
						loadingSequence();
					}
				});
				// The dialog fragment's tag is the same string as the preference key its dismiss
				// listener sets.
				welcomeVieoFragment.show(getSupportFragmentManager(), "welcomeVideoDisplayed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(AuthenticationDialog.authenticationRequired(this)) { 
			displayDialog(AUTHENTICATE);
		} else if(!(loadingScreenView == null)) {
			
			// With the beacon SDK on, the info screen is opened once while it has not been seen,
			// or the SDK starts directly when the event has no info screen. With the SDK off, both
			// flags are written so the help overlay below is not held back and pause/resume skip
			// scanning.
			if(DalronorManager.getInstance(this).isSDKEnabled()) {
				if(EventsManager.getInstance().isBeaconsShowInfoScreen()) {
					boolean isStartScreenDisplayed = EventsManager.getEventSharedPreferences(getApplicationContext())
							.getBoolean("dalronor_start_screen_diplayed", false);
					if(!isStartScreenDisplayed) {
						Intent intent = new Intent(this, DalronorStartScreenActivity.class);
						startActivity(intent);
					}
				} else {
					if(DalronorManager.getInstance(getApplicationContext()).isSDKEnabled()) {
						DalronorManager.getInstance(getApplicationContext()).startDalronor();
					}
				}
			} else {
				EventsManager.getEventSharedPreferences(getApplicationContext()).edit()
				.putBoolean("dalronor_start_screen_diplayed", true).commit();
				EventsManager.getEventSharedPreferences(getApplicationContext()).edit()
				.putBoolean("dalronor_settings_selection_enabled", false).commit();
			}
			
			boolean helpDisplayed = EventsManager.getEventSharedPreferences(getApplicationContext())
					.getBoolean("homeHelpDisplayed", false);
			
			boolean dalronorStartScreenDisplayed = EventsManager.getEventSharedPreferences(getApplicationContext())
					.getBoolean("dalronor_start_screen_diplayed", false);
			
			// The home help overlay waits until the beacon start screen counts as seen, and it
			// appears only once.
			if(!helpDisplayed && dalronorStartScreenDisplayed) {
				Intent intent = new Intent(this, HomeScreenHelpOverlayActivity.class);
				startActivity(intent);
			}
			
			// The overlay is removed before navigating, and the update check starts here so its
			// dialogs appear over real content. A tap on the splash during loading now opens the
			// splash link.
			removeLoadingScreenView();
			startCheckForUpdate();
			if(didClickSplash) {
				didClickSplash = false;
				FragmentLauncher.handleMeglink(this, null, CurrentEventConfigurationProvider.getSplashScreenLink(), 0, null);
			}
			loadingScreenView = null;
			
			// When a customer id exists and the tracking question has not been answered, the
			// prompt is posted 10 seconds later and only once per instance because of
			// trackingDialogPosted.
			if(isPelvatixEnabled()) {
				initializeBPSdk();
				String pelvatixCustomerId = CurrentEventConfigurationProvider.getPelvatixCustomerID();
				if (!TextUtils.isEmpty(pelvatixCustomerId) && pelvatixCustomerId != null) {
					boolean bpTrackingSelected = EventsManager.getEventSharedPreferences(this)
							.getBoolean(PELVATIX_TRACKING_SELECTION, false);
					if(!bpTrackingSelected && !trackingDialogPosted) {
						trackingDialogPosted = true;
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								displayDialog(TRACKING);	
							}
						}, 10 * 1000);
					}
				}
			}
												
		}
	}
		
	private void showLoadingScreenDialog() {
		
		// The action bar is hidden under the overlay. removeLoadingScreenView shows it again.
		loadingScreenIsBeingDisplayed = true;
		getSupportActionBar().hide();
		
		Bitmap mainScreen;
		int delay;
		View.OnClickListener listener = null;
		// "loading_screen_displayed" is false on the very first launch and again after the exit
		// dialog's yes. In that case the configured loading image is used with its duration in
		// seconds times 1000, for example 4 giving 4000 ms.
		boolean loadingScreenShownBefore = EventsManager.getEventSharedPreferences(this).getBoolean("loading_screen_displayed", false);
		
		if(!loadingScreenShownBefore) {
		
			if(CurrentEventConfigurationProvider.isLoadingScreenEnabled()) { 
				mainScreen = CurrentEventConfigurationProvider.getLoadingScreenImage();
				delay = CurrentEventConfigurationProvider.getLoadingScreenDuration() * 1000;	
			} else {
				mainScreen = ApplicationManager.getLoadingBackgroundImage(getApplicationContext());
				delay = LOADING_BACKGROUND_DELAY;
			}
			
			// Marked right away so that even an interrupted first launch counts as having shown
			// the loading image.
			EventsManager.getEventSharedPreferences(this).edit().putBoolean("loading_screen_displayed", true).commit();
			
		} else {
			
			// Later launches use the splash image, and only then is the overlay tappable. Its
			// duration is used as milliseconds without conversion, unlike the loading-screen
			// duration above.
			if(CurrentEventConfigurationProvider.isSplashScreenEnabled()) {
				mainScreen = CurrentEventConfigurationProvider.getSplashScreenImage();
				delay = CurrentEventConfigurationProvider.getSplashScreenDuration();
				listener = this;	
			} else {
				mainScreen = ApplicationManager.getLoadingBackgroundImage(getApplicationContext());
				delay = LOADING_BACKGROUND_DELAY;
			}
		}
		
		// The overlay is laid over the whole content with addContentView, so the fragments below
		// can load while it is visible.
		loadingScreenView = View.inflate(this, R.layout.main_loading_screen, null);
		ImageView mainBackgroundImageView = (ImageView) loadingScreenView.findViewById(R.id.mainBackground);
		mainBackgroundImageView.setBackgroundDrawable(new BitmapDrawable(mainScreen));
		
		loadingScreenView.setFocusable(true);
		loadingScreenView.setFocusableInTouchMode(true);
		
		addContentView(loadingScreenView, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Startup waits until the overlay actually gains focus, after it is attached. The listener
		// removes itself so startupOperations runs once per overlay, and post delays it until
		// after the current frame.
		loadingScreenView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
            public void onFocusChange(View v, boolean hasFocus) {
				loadingScreenView.setOnFocusChangeListener(null);
				loadingScreenView.post(new Runnable() {
                    @Override
                    public void run() {
                        startupOperations();
                    }
                });
			}
		});
        
		loadingScreenView.requestFocus();
		loadingScreenView.setOnClickListener(listener);
		
		Handler delayHandler = new Handler();
		
		// Polls no sooner than the display delay and then every 500 ms. With a 3000 ms delay and
		// startup finishing at 4200 ms, the checks at 3000, 3500 and 4000 fail and the one at 4500
		// calls loadingSequence.
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(loadingSequenceComplete) {
					loadingSequence();
				} else {
					delayHandler.postDelayed(this, 500);
				}
			}
		}, delay);
		
		// A second rating check 20 seconds after the overlay appears. It reads a different key,
		// "dontshowagain" in the event preferences, from the app-preference key used in onCreate.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				boolean dontshowagain = EventsManager.getEventSharedPreferences(MainActivity.this).getBoolean("dontshowagain", false);
				
				boolean rateApp = EventsManager.getInstance().isAppRatingEnabled();
				
				if(rateApp && dontshowagain != true) {
					rateApplication();
				}
			}
			
		}, 20 * 1000);
	}
	
	private void removeLoadingScreenView() {
		// Nothing happens when no overlay exists or it is already detached. Otherwise the action
		// bar returns and the menu is rebuilt, since onCreateOptionsMenu returned false while the
		// overlay was up.
		if(loadingScreenView != null) {
			loadingScreenIsBeingDisplayed = false;
	        if (loadingScreenView.getParent() != null && 
	        		loadingScreenView != null) {
	            ViewGroup vg = (ViewGroup)(loadingScreenView.getParent());
	            getSupportActionBar().show();
	            supportInvalidateOptionsMenu();
	            vg.removeView(loadingScreenView);
	        }
		}	
	}
	
	private void startCheckForUpdate() {	
		// Clearing "update_manual_enabled" marks this check as automatic. Its outcome comes back
		// through the update broadcasts handled by updatesBroadcastReceiver.
		EventsManager.getEventSharedPreferences(this).edit().putBoolean("update_manual_enabled", false).commit();
		EventsManager.getInstance().getCurrentEvent().checkForUpdates(this);
	}

	void startupOperations() {
        // A Vector holds the tasks in order: analytics, title-bar ads, the shortcut bar (only for
        // "KMnew"), and finally the fragment views.
        final Vector<Runnable> operations = new Vector<Runnable>();
        operations.add(newEnableAnalytics());
        operations.add(newLoadTitleBarLogos());
        if (EventsManager.getInstance().getAppType().equalsIgnoreCase("KMnew")) {
        	operations.add(newShortcutBar());
        }        
        operations.add(newReloadViews());
		
        new Thread() {
            @Override
            public void run() {
                // The thread first waits one second on its own monitor. Each task's first run only
                // posts itself to mHandler, so the real work runs on the main thread in list
                // order.
                synchronized (this) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (Runnable operation : operations) {
                    try {
                        operation.run();
                    } catch (IllegalStateException e) {
                        // ignored, the remaining operations still run
                    }
                }
                // The flag is posted to the same handler after the tasks have queued themselves,
                // and a handler runs messages in order. So loadingSequenceComplete turns true only
                // after loadViews and the other tasks have run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingSequenceComplete = true;
                    }
                });
            }
        }.start();
    }
	
	Runnable newReloadViews() {
        Runnable run = new Runnable() {
            // The first run, on the background thread, reposts this same object to the main
            // thread. The flag makes the second run call loadViews. Each instance works for
            // exactly one such pair of runs.
            boolean outsideThread = true;

            @Override
            public void run() {
                if (outsideThread) {
                    outsideThread = false;
                    mHandler.post(this);
                } else {
                    loadViews();
                }
            }
        };
        return run;
    }
	
	void loadViews() {		
		boolean app_opened = EventsManager.getEventSharedPreferences(this).getBoolean("app_opened_for_first_time", true);
		if (app_opened) {
			EventsManager.getEventSharedPreferences(this).edit().putBoolean("app_opened_for_first_time", false).commit();
		}
		
		//Clearing the backstack
		while(getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		
		BaseFragment mainFragment = new HomeScreenFragment();
        BaseFragment menuFragment = new MenuFragment();
        
        FragmentManager manager = getSupportFragmentManager();
        
        // The menu fragment for the drawer and the home screen for the container are put in place
        // in one transaction.
        manager.beginTransaction()
        	.replace(R.id.left_drawer, menuFragment)
            .replace(R.id.fragment_container, mainFragment)
            .commit();
        
        startService(new Intent(this, DownloadMapAssetsService.class));
		
		// The last screen is reopened first. An explicit request to open a link in another event,
		// handled next, then navigates on top of it.
		setLastVisitedScreenAndHandleMeglink();
		
		// This action and its link extra come with the intent that started this instance.
		// getExtras() is expected to be present whenever the action matches.
		if(getIntent().getAction() != null && getIntent().getAction().equals("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT")) {
			String meglink = getIntent().getExtras().getString("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");
			FragmentLauncher.handleMeglink(this, "", meglink, 0, null);
		}
	}
	
	private void setLastVisitedScreenAndHandleMeglink() {
		try {
			String meglink = EventsManager.getEventSharedPreferences(this).getString("base_fragment_meglink", null);
			
			if(!TextUtils.isEmpty(meglink)) {
				String location = meglink.replace("meglink://", "");
				String alias = location.substring(0, location.indexOf("/"));
				String uuid = location.substring( location.lastIndexOf("/") + 1);
				
				DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
				
				// Only links that name a single database record are checked. When that record no
				// longer exists, the head of the saved list is dropped and the next saved link is
				// opened instead.
				if(!entity.name().equals("NONE") && !uuid.equals("collection")) {
					ContentValues cv = DatabaseUtils.getFirstRowValues(this, entity, uuid);
					if(cv == null) {
						setPreviousFragmentMeglink(this);
						meglink = EventsManager.getEventSharedPreferences(this).getString("base_fragment_meglink", null);
					}
				}
				FragmentLauncher.handleMeglink(this, "", meglink, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	  private void configureActionBarAppearance() {
		 
		// The event icon becomes the action-bar logo only when the event enables it.
		if(CurrentEventConfigurationProvider.isActionBarIconEnabled()) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		// Home-as-up stays enabled in both cases because the drawer toggle draws its indicator
		// through it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
	}

	  private void configureActionBarTitleAppearance(CharSequence title) {

		  // A null title means the current action-bar title is recoloured, as used after a general
		  // package update.
		  if (title == null) {
			  title = getSupportActionBar().getTitle();
		  }
		  
		if ( getSupportActionBar() != null &&
				title != null) {
			String hex_color = "#" + Integer.toHexString(CurrentEventConfigurationProvider.getEventFontColor()).substring(2);
			// The title is wrapped in an HTML font tag to colour it with the event font colour,
			// using the same alpha-stripped hex as getStyle. An empty result hides the title area.
			Spanned spanned_title = Html.fromHtml("<font color='" + hex_color + "'>" + title + "</font>");
			getSupportActionBar().setDisplayShowTitleEnabled(!TextUtils.isEmpty(spanned_title));
			String fontName = ApplicationManager.getInstance(this).getFontStyle();
			// Any font other than "Default" is loaded from assets by building the name, so
			// "Roboto" becomes "fonts/normalRoboto.ttf", and it spans the whole title.
			if (fontName.equals("Default")) {
				getSupportActionBar().setTitle(spanned_title);
			} else {
				SpannableString s = new SpannableString(spanned_title);
				s.setSpan(new TypefaceSpan(this, "fonts/normal".concat(fontName).concat(".ttf")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
			}
		}
	 }
	  
	  public static void setPreviousFragmentMeglink(Context context) {
			// The list holds ';'-terminated links, most recent first. "a;b;c;" loses its first
			// entry and becomes "b;c;", and "b" becomes the current link. When only "a;" was
			// stored, the list becomes "" and the current link null. Pattern.quote makes
			// replaceFirst match the link's characters literally instead of as a regex.
			String meglinkList = EventsManager.getEventSharedPreferences(context).getString("base_fragment_meglink_list", "");
			if(!TextUtils.isEmpty(meglinkList) && meglinkList.length() > 0) {
				meglinkList = meglinkList.replaceFirst(java.util.regex.Pattern.quote(meglinkList.substring(0, meglinkList.indexOf(";")).concat(";")), "");
				String meglink = null;
				
				if(!TextUtils.isEmpty(meglinkList) && meglinkList.length() > 0) {
					meglink = meglinkList.substring(0, meglinkList.indexOf(";"));
				} 
				EventsManager.getEventSharedPreferences(context).edit().putString("base_fragment_meglink", meglink).commit();
				EventsManager.getEventSharedPreferences(context).edit().putString("base_fragment_meglink_list", meglinkList).commit();
			}
		}
		
	
	public Runnable newEnableAnalytics() {
        // Uses the same two-step hop to the main thread as newReloadViews, so Flurry and
        // Localytics start on the UI thread.
        Runnable run = new Runnable() {
            boolean isBackground = true;

            @Override
            public void run() {
                if (isBackground) {
                    isBackground = false;
                    mHandler.post(this);
                } else {
                    String flurrykey = ApplicationManager.getInstance(MainActivity.this).getFlurryKey();
                    // Flurry starts only when a key is configured. The user id comes from
                    // "uniqueID" in the app preferences and defaults to an empty string.
                    if (!TextUtils.isEmpty(flurrykey)) {
                        FlurryAgent.onStartSession(MainActivity.this, flurrykey);  
                        FlurryAgent.onEvent("Activity Started " + getClass().getSimpleName());
                        FlurryAgent.setUserId(ApplicationManager.getAppSharedPreferences(MainActivity.this).getString("uniqueID", ""));
                    }
                    enableLocalytics(MainActivity.this.getApplicationContext());
                }
            }
        };
        return run;
    }
 
	public static void enableLocalytics(Context context) {
		
		// The session is created only once while a current event exists and has a Localytics key.
		// A package update sets it back to null, so the next call builds a new one with the
		// event's current key.
		if (EventsManager.getInstance().getCurrentEvent() != null) {
			String localyticsKey = CurrentEventConfigurationProvider.getLocalyticsKey();
			if(!TextUtils.isEmpty(localyticsKey)) {
				if(analytics == null) {
					analytics = new LocalyticsSession(context, localyticsKey); 
					analytics.open();		
				}
		    }	
		}
	}
	
	Runnable newLoadTitleBarLogos() {
        Runnable run = new Runnable() {
            boolean outsideThread = true;

            @Override
            public void run() {
                if (outsideThread) {
                    outsideThread = false;
                    mHandler.post(this);
                } else {
                    // The rotating title bar is built only when ads are enabled and the first
                    // entry of the display order is not empty.
                    if(CurrentEventConfigurationProvider.isTitleBarAdsEnabled() && 
                    		!CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder()[0].equals("") && 
                    		CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder().length > 0) {
	                    configureAndStartTitleBar();
                    }
                }
            }
        };
        return run;
    }    
	
	private void configureAndStartTitleBar() {
		
            // The flipper becomes visible and tappable through onClick. The thin line below it
            // takes the event's primary colour.
            findViewById(R.id.flipper).setVisibility(View.VISIBLE);
            findViewById(R.id.flipper).setOnClickListener(MainActivity.this);
            
            findViewById(R.id.flipper_line).setVisibility(View.VISIBLE);
            findViewById(R.id.flipper_line).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
    		
            List<String> titleBarAdsDisplayOrder = Arrays.asList(CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder());
            
            if(titleBarAdsDisplayOrder !=null && titleBarAdsDisplayOrder.size() > 0) {
		        ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> titleBarAdsList = CurrentEventConfigurationProvider.getTitleBarAdsList();
		        if(titleBarAdsList != null && titleBarAdsList.size() > 0) {
		        	
		                // The outer loop walks the display order, so children are added in that
		                // order. Order ["b","a"] with ads a and b adds b first. An id listed twice
		                // adds its ad twice, and ids without a matching ad are skipped.
		                for (String order : titleBarAdsDisplayOrder) {
		                	for(TitlebarAdsConfiguration.TitlebarAdItem titlebarAdItem : titleBarAdsList) {
		                		if(titlebarAdItem.getId().equals(order)) {
		                			ImageView iv = new ImageView(this);
		                			// Each image carries its link and its duration in seconds as
		                			// tags, which onClick and titleBarFlipRunnable read back.
		                			iv.setTag(TITLEBAR_LINK, titlebarAdItem.getLink());
			                        iv.setTag(TITLEBAR_DURATION, titlebarAdItem.getDuration());
		                			iv.setImageBitmap(titlebarAdItem.getAdFile());	
		                			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			                        ((ViewGroup) findViewById(R.id.flipper)).addView(iv, lp); 
		                		}
		                	}
		                }
		                
		                // Rotation starts only with two or more ads. The first switch waits twice
		                // the first ad's duration: 5 seconds gives 5 s on mHandler, then another 5
		                // s on titleBarFlipHandler, so the first flip comes at 10 s.
		                if(((ViewGroup) findViewById(R.id.flipper)).getChildCount() > 1) {
	                        final int duration = ((Integer) ((ViewFlipper) findViewById(R.id.flipper)).getCurrentView().getTag(TITLEBAR_DURATION)) * 1000;
	                        mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
		                            titleBarFlipHandler.postDelayed(titleBarFlipRunnable, duration);									
								}
							}, duration);
		                }
	            }
            }
    }
	
	private Runnable newShortcutBar() {
        // Uses the same two-step hop to the main thread as newReloadViews, here for
        // loadShortcutsBar.
        Runnable run = new Runnable() {
            boolean outsideThread = true;

            @Override
            public void run() {
                if (outsideThread) {
                    outsideThread = false;
                    mHandler.post(this);
                } else {
                    loadShortcutsBar();
                }
            }
        };
        return run;
    }
	
	protected void loadShortcutsBar() {
		
		// The map is emptied on each reload so links from an earlier configuration cannot select
		// stale views.
		shortcutViews.clear();
		View shortcutsLayoutView = findViewById(R.id.shortcutsBar);
		
		shortcutsLayoutView.setVisibility(View.VISIBLE);
		
		try {
			ArrayList<HomeScreenConfiguration.Shortcut> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
			// Only items 0 to 4 are shown, in views found by name as "shortcut0" to "shortcut4".
			// Separator lines "lineshortcut1" to "lineshortcut4" appear before every item except
			// the first. Any exception stops the whole bar at that item.
			for (int i=0;i<homeScreenMenuItems.size();i++) { 
				
				//up to five views only in shortcuts bar
				if (i <= 4) {
					HomeScreenConfiguration.Shortcut item = homeScreenMenuItems.get(i);
					int shortcutID = getResources().getIdentifier("shortcut" + i, "id", getPackageName());
					int lineShortcutID = getResources().getIdentifier("lineshortcut" + i, "id", getPackageName());
					View view = shortcutsLayoutView.findViewById(shortcutID);
					
					view.setTag(item);
					view.setOnTouchListener(this);
					view.setVisibility(View.VISIBLE);
					setShortcutDefaultState(view, this);
					
					if (i == 0) //no line on first shortcut
					{
						//do nothing
					}
					else
					{
						View lineView = shortcutsLayoutView.findViewById(lineShortcutID);
						lineView.setVisibility(View.VISIBLE);
					}
					
					String location = item.getLocation();
					String style = item.getStyle();
					
					// Badge-style shortcuts are recognised only by these four exact locations. The
					// view is remembered in its static field and its count is filled in right
					// away.
					if (style.equals("badge")) {
						if (location.equals("meglink://favoritesAndNotes/collection")) {
							shortcutFavoritesAndNotesView = view;
							refreshShortcutsBarFavoritesAndNotes(this);
						}
						else if (location.equals("meglink://favorites/collection")) {
							shortcutFavoritesView = view;
							refreshShortcutsBarFavorites(this);
						}
						else if (location.equals("meglink://favoritesOnly/collection")) {
							shortcutFavoritesOnlyView = view;
							refreshShortcutsBarFavoritesOnly(this);
						}
						else if (location.equals("meglink://notesOnly/collection")) {
							shortcutNotesOnlyView = view;
							refreshShortcutsBarNotesOnly(this);
						}
					}
					
					// A location that appears twice keeps only the later view in the map.
					shortcutViews.put(location,view);
					
					//Set click listener for shortcut
					view.setOnClickListener(this);
					
					String title = LocalizationManager.getString(item.getTitle());
					
					// We set the shortcut image
					String image_normal = item.getNormalImageFile();
					
					int image_norm = 0;
					
					StateListDrawable stateDrawable = new StateListDrawable();
					
					try {
						// The image file name becomes a field of R.drawable through reflection, so
						// "home_map.png" looks up R.drawable.home_map. When there is no such
						// field, image_norm stays 0 and only the stack trace is printed.
						image_norm = R.drawable.class.getField(image_normal.replace(".png", "")).getInt(null);
						stateDrawable.addState(new int[] { -android.R.attr.state_window_focused }, getResources().getDrawable(image_norm));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ImageView homeImage = ((ImageView)view.findViewById(R.id.home_image));
			    	homeImage.setBackgroundDrawable(Utils.combinationColorImage(getResources(), image_norm));  
					
					//TEXT
					TextView label = (TextView) view.findViewById(R.id.home_text);
					
					label.setText(title);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false so the click listener still gets the tap after these colour changes.
	 * Touch-down shows the pressed colours. On lift, the selected shortcut goes back to its
	 * selected colours and any other shortcut to the default ones.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View shortcutView, MotionEvent event) {
		//when finger touches screen
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//the shortcut is pressed
			setShortcutPressedState(shortcutView, this);
		}
        //when finger stops touching the screen
		else if (event.getAction() == MotionEvent.ACTION_UP) {	
			//if the current selected view is the view that has just been pressed
			if (shortcutViewSelected == shortcutView) {
				//revert to selected state
				setShortcutSelectedState(shortcutView, this);
			}
			//if this is not the selected view that has just been pressed
			else {
				setShortcutDefaultState(shortcutView, this);
			}
		}
		
		return false;
	}
	
	/**
	 * All four badge counts are refreshed first. Then every shortcut whose location differs from
	 * the given one is reset to default and the exact match becomes selected. With no match, all
	 * shortcuts are reset and the last selected view stays recorded.
	 */
	public static void setShortcutSelected(String location, FragmentActivity activity) {
		
		refreshShortcutsBarFavoritesOnly(activity);
		refreshShortcutsBarFavoritesAndNotes(activity);
		refreshShortcutsBarFavorites(activity);
		refreshShortcutsBarNotesOnly(activity);
		
		if (shortcutViews.size() > 0) {
			for (Map.Entry<String, View> entry : shortcutViews.entrySet()) {
				String key = entry.getKey();
				View shortcutView = entry.getValue();
				
				if (!key.equals(location)) {
					setShortcutDefaultState(shortcutView, activity);
				}
				//this is our new selected shortcut view
				else {
					shortcutViewSelected = null;
					shortcutViewSelected = shortcutView;
					setShortcutSelectedState(shortcutView, activity);
				}
			}
		}
	}
	
	/**
	 * A new oval drawable is built on each call, so each shortcut gets its own badge background.
	 */
	private static GradientDrawable getBadgeBackground(int color) {
		
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setShape(GradientDrawable.OVAL);
		
		return drawable;
	}
	
	//We set the default state to the shortcut
	private static void setShortcutDefaultState(View shortcutView, FragmentActivity activity) {
		// Default state: the normal background, white badge text, and a badge oval in the event's
		// primary colour.
		shortcutView.setBackgroundColor(activity.getResources().getColor(R.color.home_screen_shortcuts_background_color_normal));
		((TextView)shortcutView.findViewById(R.id.badgeText)).setTextColor(activity.getResources().getColor(android.R.color.white));

		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(CurrentEventConfigurationProvider.getEventPrimaryColor()));

	}
	
	//We set the pressed state to the shortcut
	private static void setShortcutPressedState(View shortcutView, FragmentActivity activity) {
		// Pressed state: the pressed background, with the badge oval switched to the normal
		// background colour.
		shortcutView.setBackgroundColor(activity.getResources().getColor(R.color.home_screen_shortcuts_background_color_pressed));
		((TextView)shortcutView.findViewById(R.id.badgeText)).setTextColor(activity.getResources().getColor(android.R.color.white));
		
		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(activity.getResources().getColor(R.color.home_screen_shortcuts_background_color_normal)));
	}
	
	//We set the selected state to the shortcut
	private static void setShortcutSelectedState(View shortcutView, FragmentActivity activity) {
		// Selected state uses inverted colours: the background and the badge text take the event's
		// primary colour, and the badge oval takes the "selected" badge colour.
		shortcutView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		((TextView)shortcutView.findViewById(R.id.badgeText)).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		
		
		shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(activity.getResources().getColor(R.color.home_screen_shortcuts_badge_color_selected)));

	}
	
	public static void refreshShortcutsBarFavoritesOnly(Context context) {
		
		// This does nothing until the shortcut bar has registered this view. The count is capped
		// on screen, so 120 shows "99+" and 99 shows "99", and a count of zero or less hides the
		// badge.
		if (shortcutFavoritesOnlyView != null) {
			
			int favoritesNumber = Utils.getTotalFavoritesNumber(context);
			
			if (favoritesNumber > 0) {
				shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
				((TextView)shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setText(favoritesNumber <= 99 ? Integer.toString(favoritesNumber): "99+");
				((TextView)shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
			} else {
				shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
				((TextView)shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.GONE);
			}
		}
	}
	
	public static void refreshShortcutsBarNotesOnly(Context context) {
	
		// Works the same way as the favourites-only badge, but counts notes.
		if (shortcutNotesOnlyView != null) {
			
			int notesNumber = Utils.getTotalNotesNumber(context);
			
			if (notesNumber > 0) {
				shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
				((TextView)shortcutNotesOnlyView.findViewById(R.id.badgeText)).setText(notesNumber <= 99 ? Integer.toString(notesNumber): "99+");
				((TextView)shortcutNotesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
			} else {
				shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
				((TextView)shortcutNotesOnlyView.findViewById(R.id.badgeText)).setVisibility(View.GONE);
			}
		}
	}
	
	public static void refreshShortcutsBarFavoritesAndNotes(Context context) {
		if (shortcutFavoritesAndNotesView != null) {
			// The count is notes plus favourites. When it is zero, the plain favourites badge is
			// hidden as well, since it shows the same sum.
			int favoritesAndNotesNumber = Utils.getTotalNotesNumber(context) + Utils.getTotalFavoritesNumber(context);
			
			if (favoritesAndNotesNumber > 0) {
				refreshFavoritesBadge(shortcutFavoritesAndNotesView, favoritesAndNotesNumber);
			}
			else {
				removeFavoritesBadge(shortcutFavoritesAndNotesView);
				if (shortcutFavoritesView != null) {
					removeFavoritesBadge(shortcutFavoritesView);
				}
			}
		}
	}
	
	public static void refreshShortcutsBarFavorites(Context context) {
		if (shortcutFavoritesView != null) {
			// This shortcut also shows favourites plus notes, not favourites alone.
			int favoritesAndNotesNumber = Utils.getTotalNotesNumber(context) + Utils.getTotalFavoritesNumber(context);
			
			if (favoritesAndNotesNumber > 0) {
				refreshFavoritesBadge(shortcutFavoritesView, favoritesAndNotesNumber);
			}
			else {
				removeFavoritesBadge(shortcutFavoritesView);
			}
		}
	}
	
	public static void refreshFavoritesBadge(View view, int favoritesAndNotesNumber) {
		// Same 99 cap as the single-count badges. Both the oval and its text are made visible.
		view.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.badgeText)).setText(favoritesAndNotesNumber <= 99 ? Integer.toString(favoritesAndNotesNumber): "99+");
		((TextView)view.findViewById(R.id.badgeText)).setVisibility(View.VISIBLE);
	}
	
	public static void removeFavoritesBadge(View view) {
		view.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.badgeText)).setVisibility(View.GONE);
	}
	
	/**
	 * Shows the next ad and wraps around: with 3 children and child 2 showing, it moves to 0. It
	 * then reschedules itself with the new child's duration in seconds times 1000. An exception
	 * ends the loop because nothing is reposted.
	 */
	private Runnable titleBarFlipRunnable = new Runnable() {
		public void run() {
			try {
				int i = ((ViewFlipper) findViewById(R.id.flipper)).getDisplayedChild();
		    	int size = ((ViewFlipper) findViewById(R.id.flipper)).getChildCount();
		    	if (i == size- 1) {
		    		i = 0;
		    	}
		    	else
		    		i++;
		    	
			    ((ViewFlipper) findViewById(R.id.flipper)).setDisplayedChild(i);
			    
			    int duration = ((Integer)((ViewFlipper) findViewById(R.id.flipper)).getCurrentView().getTag(TITLEBAR_DURATION)) * 1000;
	            titleBarFlipHandler.postDelayed(this, duration);    		    	
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	

	    }
	};
	
	/**
	 * Each receiver is registered once per action. A single unregisterReceiver call in
	 * unregisterBroadcastReceivers removes all the filters added here for that receiver.
	 */
	private void registerBroadcastReceivers() {
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("MULTI_EVENT_LAUNCH_EVENTS_LIST"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("pelvatix_notification_show_dialog"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("sessionReminderMessageReceived"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("DALRONOR_NOTIFICATION_INTENT_ACTION"));
		registerReceiver(notificationBroadcastReceiver, new IntentFilter("amiando_ticket_response"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_UPDATE_CHECKED"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_UPDATE_FINISHED"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_NO_UPDATES"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
		registerReceiver(updatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_UPDATE_ERROR"));
	}
	
	private void unregisterBroadcastReceivers() {
		// The catch covers unregistering a receiver that is not currently registered, which
		// Android rejects with an exception.
		try {
			if(notificationBroadcastReceiver != null) {
				unregisterReceiver(notificationBroadcastReceiver);
			}
			
			if(updatesBroadcastReceiver != null) {
				unregisterReceiver(updatesBroadcastReceiver);
			}	
		} catch (Exception e) {			
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
	
	private BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action maps to one dialog or screen. Extras are read under the keys used by the
			// code that sends each broadcast.
			if(intent.getAction().equals("MULTI_EVENT_LAUNCH_EVENTS_LIST")) {
				
				final String meglink = intent.getStringExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK");
				showChangeEventDialog(meglink);
				
			} else if(intent.getAction().equals("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION") ||
					intent.getAction().equals("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION")) {
				final String message = intent.getStringExtra(Intent.EXTRA_TEXT);
				
				showPushNotificationDialog(message);
				
			} else if (intent.getAction().equals("pelvatix_notification_show_dialog")) {								
				final String content = intent.getStringExtra("bitplace_notification_content");
				final String foreignID = intent.getStringExtra("bitplace_notification_foreign_id");				
				showBPNotificationDialog(content, foreignID);			
			}
			else if (intent.getAction().equals("amiando_ticket_response")) {
				// A ticket response opens the ticket's detail fragment on top of the back stack.
				final String ticket =  intent.getStringExtra(AmiandoManager.AMIANDO_TICKET);
				BaseFragment fragment = FragmentLauncher.getAmiandoDetailViewFragment(MainActivity.this, ticket, true);
				FragmentLauncher.addFragmentToBackStack(MainActivity.this, fragment, null);
			} else if(intent.getAction().equals("sessionReminderMessageReceived")) {
				final String message = intent.getStringExtra(Intent.EXTRA_TEXT);
				final String uuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
				final String eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
				final String eventIconFilePath = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_ICON");
				final String eventidentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER"); 
				showSessionReminderNotificationDialog(message, uuid, eventName, eventIconFilePath, eventidentifier);
			}
			else if (intent.getAction().equals("DALRONOR_NOTIFICATION_INTENT_ACTION")){
				final String dalronorTitle = intent.getStringExtra("DALRONOR_TITLE");
				final String dalronorContent = intent.getStringExtra("DALRONOR_CONTENT");
				final String dalronorUri = intent.getStringExtra("DALRONOR_URI");
				final String dalronorUUID = intent.getStringExtra("DALRONOR_UUID");
				showDalronorNotificationDialog(dalronorTitle, dalronorContent, dalronorUri, dalronorUUID);
			}
		}	
	};
	
	private BroadcastReceiver updatesBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL")) {
				
				final String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				
				// Only a database package prompts the user, 5 seconds after it is ready. Other
				// packages arriving through this action get no dialog.
				if("android_data".equals(packageName)) { //Display to the user only if database update
					mHandler.postDelayed(new Runnable() {
					
						@Override
						public void run() {
							displayNewUpdateDialog(packageName);
						}
					}, 5000);
				}
				
			} else if (intent.getAction().equals("BROADCAST_EVENT_UPDATE_FINISHED")) {
				// Update results are reported as toasts after 5 seconds, and a completed check
				// asks about outdated data after 20 seconds.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, LocalizationManager.getString("successfully_updated"), Toast.LENGTH_SHORT).show();
					}
				}, 5000);

			} else if (intent.getAction().equals("BROADCAST_EVENT_UPDATE_ERROR")) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, LocalizationManager.getString("error_updating"), Toast.LENGTH_SHORT).show();
					}
				}, 5000);
			} else if (intent.getAction().equals("BROADCAST_EVENT_NO_UPDATES")) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, LocalizationManager.getString("no_updates_found"), Toast.LENGTH_SHORT).show();
					}
				}, 5000);
			} else if (intent.getAction().equals("BROADCAST_EVENT_UPDATE_CHECKED")) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						displayDialog(CHECK_UPDATE);
					}
				}, 20000);
			}
			else if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				final String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				
				// Installed packages are applied live: "android_general" restyles the action bar,
				// "android_analytics" drops the Localytics session, and "android_titlebar_ads"
				// rebuilds the ads.
				if("android_general".equals(packageName)) {
					updateActionBarAfterPackageUpdate();
				} else if("android_analytics".equals(packageName)) {
					updateAnalyticsLoggingAfterPackageUpdate();
				} else if("android_titlebar_ads".equals(packageName)) {
					updateTitleBarAdsAfterPackageUpdate();
				}
			}
		}
	};

	private void updateTitleBarAdsAfterPackageUpdate() {
		
		((ViewGroup) findViewById(R.id.flipper)).removeAllViews();
		
		if(CurrentEventConfigurationProvider.isTitleBarAdsEnabled() && 
				!CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder()[0].equals("") && 
                CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder().length > 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					configureAndStartTitleBar();
				}
			});
            
		} else {
			titleBarFlipHandler.removeCallbacks(titleBarFlipRunnable);
			findViewById(R.id.flipper).setVisibility(View.GONE);
			findViewById(R.id.flipper_line).setVisibility(View.GONE);
		}
		
	}

	private void updateActionBarAfterPackageUpdate() {
		// Posted to the main thread so the action bar can be restyled from the receiver's
		// callback. The title is recoloured with the new font colour.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				configureActionBarAppearance();
				configureActionBarTitleAppearance(null);
			}
		});
		
	}
	
	private void updateAnalyticsLoggingAfterPackageUpdate() {
		
		// Only the reference is dropped. The next enableLocalytics call creates a session with
		// whatever key the updated configuration holds.
		analytics = null;
	}
	
	public void displayNewUpdateDialog(final String packageName) {
		// Built once and cached in updateDataAlert. It cannot be cancelled, "later" closes it, and
		// the next ready broadcast shows the cached dialog again.
		ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(LocalizationManager.getString("update_available"))
				.setMessage(LocalizationManager.getString("wait_to_install_updates"))
				.setPositiveButton(LocalizationManager.getString("update") ,new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// The database is closed before the package is applied and
								// reopened after it, so the provider works on the new file.
								// Temporary files are deleted, and restart reloads every screen.
								MultiEventContentProvider.closeDatabase(MainActivity.this);
								EventsManager.getInstance().getCurrentEvent().applyDownloadedUpdateForPackage(packageName, MainActivity.this);
								MultiEventContentProvider.openDatabase(MainActivity.this);
								EventsManager.getInstance().getCurrentEvent().deleteTmpAndUpdatePackageFiles(packageName);
								dialog.dismiss();
								restart();
							}
						});
					}
				  })
				.setNegativeButton(LocalizationManager.getString("later"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setCancelable(false);

		if(updateDataAlert == null) {
			updateDataAlert = alertDialogBuilder.create();
		}

		if(!updateDataAlert.isShowing() && !isFinishing())
			updateDataAlert.show();

	}
	
	public void displayDialog(int id) {
		// Every dialog uses a dark Holo dialog theme with no action bar, whatever the activity's
		// own theme.
		ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if (id == EXIT_DIALOG) {
			
			AlertDialog alert = alertDialogBuilder .setTitle(LocalizationManager.getString("exit"))
	     		.setIcon(android.R.drawable.ic_dialog_alert)
	     		.setMessage(LocalizationManager.getString("confirmation_message"))
	     		.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing "loading_screen_displayed" makes the next launch show the
						// first-launch loading image again instead of the splash.
						MultiEventContentProvider.closeDatabase(MainActivity.this);
						EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean("loading_screen_displayed", false).commit();
						finish();
					}
				})
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.create();
			if(!alert.isShowing() && !isFinishing())
				alert.show();
			
		} else if(id == AUTHENTICATE) {	
			
			// Authentication cannot be skipped: cancelling finishes the activity. Dismissal calls
			// loadingSequence, which asks authenticationRequired again and shows a new dialog
			// while it still reports true.
			AuthenticationDialog dialog = new AuthenticationDialog(this);
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					loadingSequence(); //Check if authentication has succeeded and continue loading
				}
			});
			if(!dialog.isShowing() && !isFinishing())
				dialog.show();
			
		} else if(id == CHECK_UPDATE) {
			alertDialogBuilder.setTitle(LocalizationManager.getString("data_outdated_alert_title"));
			alertDialogBuilder.setMessage(LocalizationManager.getString("data_outdated_alert_message"))
					.setCancelable(false)
					.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// The true argument asks the event to download the updates as well as
							// check for them.
							EventsManager.getInstance().getCurrentEvent().checkForAndDownloadUpdates(getApplicationContext(), true);
						}
					})
					.setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
				});
			AlertDialog alertDialog = alertDialogBuilder.create();
			if(!alertDialog.isShowing() && !isFinishing())
				alertDialog.show();
				
		} else if(id == TRACKING) {
			
			alertDialogBuilder.setTitle(LocalizationManager.getString("bp_tracking_title"));
			alertDialogBuilder.setMessage(LocalizationManager.getString("bp_tracking_message")).setCancelable(false)
					.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							SharedPreferences prefs = EventsManager.getEventSharedPreferences(getApplicationContext());
							SharedPreferences.Editor edit = prefs.edit();
							// The yes and no buttons both store true, so the prompt is never
							// posted again. Only the tracking call differs between them.
							edit.putBoolean(PELVATIX_TRACKING_SELECTION, true);
							edit.commit();
							
							Pelvatix.startTracking(MainActivity.this);
							Log.i("PELVATIX", "Start tracking.");
						}
					})
					.setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							SharedPreferences prefs = EventsManager.getEventSharedPreferences(getApplicationContext());
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean(PELVATIX_TRACKING_SELECTION, true);
							edit.commit();
							
							Pelvatix.stopTracking();
							Log.i("PELVATIX", "Do not track/Stop tracking.");
							dialog.cancel();
						}
				});
			AlertDialog alert = alertDialogBuilder.create();
			alert.setCancelable(false);
			if(!alert.isShowing() && !isFinishing())
				alert.show();
				
		} else if (id == DIALOG_EULA) {
			
			WebView webView = new WebView(this);
			webView.loadUrl("file://" + CurrentEventConfigurationProvider.getEulaFilePath());
			alertDialogBuilder.setTitle(LocalizationManager.getString("end_user_acceptance_license"));
			alertDialogBuilder.setView(webView)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener () {                            
					@Override                            
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();                                    
						}           
						return false;         
					}    })
				.setPositiveButton(LocalizationManager.getString("i_accept"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean("eulaAccepted", true).commit();
						loadingSequence();
					}
				})
				.setNegativeButton(LocalizationManager.getString("reject"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						finish();
					}
				});
			AlertDialog alert = alertDialogBuilder.create();
			if(!alert.isShowing() && !isFinishing())
				alert.show();
		} else if (id == RATE_APP) {	
			// The button roles differ from their labels. Negative means rate: it stops future
			// prompts and opens the store page. Neutral means later and sets the launch counter
			// back to 0. Positive means cancel and stops future prompts.
			alertDialogBuilder.setTitle(String.format(LocalizationManager.getString("rate_app_prompt_title"), getResources().getString(R.string.app_name))).setMessage(
					LocalizationManager.getString("rate_app_prompt_message"))			
				.setCancelable(false)				
				.setNegativeButton(LocalizationManager.getString("rate_app_prompt_rate"),new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int id) {
						try {
							ApplicationManager.getAppSharedPreferences(MainActivity.this).edit().putBoolean("dont_show_rate_dialog_again", true).commit();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MultiEventsApplication.getInstance().getApplicationPackage())));
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				})
				.setNeutralButton(LocalizationManager.getString("rate_app_prompt_later"),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							EventsManager.getEventSharedPreferences(getApplicationContext())
								.edit().putInt("main_activity_rate_app_launch_counter", 0).commit();
							dialog.dismiss();
						}
				})
				.setPositiveButton(LocalizationManager.getString("rate_app_prompt_cancel"),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ApplicationManager.getAppSharedPreferences(MainActivity.this).edit().putBoolean("dont_show_rate_dialog_again", true).commit();
							dialog.dismiss();
						}
				});

			if(this.rateAppAlert == null) {	
				this.rateAppAlert = alertDialogBuilder.create();				
			}

			if(!rateAppAlert.isShowing() && !isFinishing())
				rateAppAlert.show();
		} 
	}
	
	private void showDalronorNotificationDialog(final String dalronorNotificationTitle, String dalronorNotificationContent, final String dalronorNotificationUri, final String id) {
		ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		if (dalronorNotificationUri.equals("http://nolink")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			AlertDialog dialog = alertDialogBuilder.setMessage(dalronorNotificationContent)
			 .setTitle(dalronorNotificationTitle)
			 .setCancelable(false)
			 .setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 updateInboxScreen();
					}
			 }).create();
			dialog.show();
		}
		else {
			AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context);
					
			AlertDialog dialog = sessionDialogBuilder.setMessage(dalronorNotificationContent)
	            .setTitle(dalronorNotificationTitle)
	            .setCancelable(false)
	            .setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {            	
					@Override					
					public void onClick(DialogInterface arg0, int which) {						
					    String identifier = EventsManager.getInstance().getEventFromMeglink(dalronorNotificationUri).getIdentifier();
						LoggingUtils.logInAnalytics(getApplicationContext(), "opened_link_in_message|" + id, identifier);
						FragmentLauncher.handleMeglink(MainActivity.this, dalronorNotificationTitle, dalronorNotificationUri, 0, null);
					} 
				})
	            .setNegativeButton(LocalizationManager.getString("dismiss"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();
						updateInboxScreen();
					}
				}).create();					
			dialog.show();
		}
	}

	private void updateInboxScreen() {
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// When the inbox is showing, it is popped, removed and opened again by its link, so a new
		// message appears in the list.
		if(fragment != null && fragment.getClass().equals(InboxFragment.class))   {
			getSupportFragmentManager().popBackStack();
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			FragmentLauncher.handleMeglink(this, LocalizationManager.getString("menu_section_general_messages_inbox"), "meglink://general/messages_inbox", 0, null);
		}
	}
	
	void showSessionReminderNotificationDialog(final String message, String uuid, final String eventName, final String eventIcon, final String eventIdentifier) {
		final String finalUuid = uuid;
		
		// Posted to the main thread because callers include the broadcast receiver and onResume.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmapIcon = CurrentEventConfigurationProvider.getEventIcon();
				BitmapDrawable icon = new BitmapDrawable(Bitmap.createScaledBitmap(bitmapIcon, View.MeasureSpec.makeMeasureSpec(40, 1), View.MeasureSpec.makeMeasureSpec(40, 1), false));
				ContextThemeWrapper context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context);
				AlertDialog alert = sessionDialogBuilder.setMessage(message)
						 .setIcon(icon)
			             .setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener()  {
						     
							 @Override
							 public void onClick(DialogInterface arg0, int arg1) {
								String meglink = "meglink://events/" + eventIdentifier + "/SESSION/" + finalUuid;

								if(FragmentUtils.isMeglinkFromCurrentEvent(meglink)) {
 									FragmentLauncher.handleMeglink(MainActivity.this, "", meglink, 0, null);
								} else {
									FragmentUtils.sendBroadcastToLaunchEventsList(MainActivity.this, meglink);
								}
							}})
			           .setNegativeButton(LocalizationManager.getString("dismiss"), new DialogInterface.OnClickListener() {
			            	  @Override
							  public void onClick(DialogInterface dialog, int which) {
								  dialog.dismiss();
							  }})
				          .create();
			// Title and icon are set after create, so the event name and the decoded icon file
			// replace the icon passed to the builder.
			alert.setTitle(eventName);
			alert.setIcon(new BitmapDrawable(BitmapFactory.decodeFile(eventIcon)));
			alert.show();
			}
		});
	}
	
	void showChangeEventDialog(final String meglink) {
		
		ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context);
		// The prompt names the event the link belongs to. Yes opens the events list with that link
		// so the chosen event can open it.
		AlertDialog alert = sessionDialogBuilder.setMessage(String.format(
				LocalizationManager.getString("open_event_prompt_message"), 
				EventsManager.getInstance().getEventFromMeglink(meglink).getIdentifier()))
		         .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener()  { 
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						FragmentUtils.launchEventsList(MainActivity.this, meglink);
					}})
		           .setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() { 
		            	  @Override
						  public void onClick(DialogInterface dialog, int which) {
							  dialog.dismiss();
						   }})
		          .create();
		
		alert.setTitle(LocalizationManager.getString("open_event_prompt_title"));
		alert.show();
	}
	
	void showPushNotificationDialog(String message) {
		ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		// The app's launcher icon is decoded and scaled for the dialog. The only button is OK,
		// which closes it.
		Bitmap bitmapIcon  = BitmapFactory.decodeResource(getResources(), ApplicationManager.getApplicationIconInt());
		BitmapDrawable icon = new BitmapDrawable(Bitmap.createScaledBitmap(bitmapIcon, View.MeasureSpec.makeMeasureSpec(100, 1), View.MeasureSpec.makeMeasureSpec(100, 1), false));
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		AlertDialog alert = alertDialogBuilder.setMessage(message)
		    	 .setTitle(ApplicationManager.getApplicationName(context))
		    	 .setIcon(icon)
		    	 .setPositiveButton(LocalizationManager.getString("ok"), null).create();
		alert.show();
	}
	
	private boolean isPelvatixEnabled() {
		// True only when the configured push provider is "pelvatix", ignoring case.
		return ApplicationManager.getInstance(this).getPushServiceProvider().equalsIgnoreCase("pelvatix");
	}
	
	/* PELVATIX TRACKING */
	private void initializeBPSdk() {	
		String pelvatixCustomerId = CurrentEventConfigurationProvider.getPelvatixCustomerID();
		// Tracking is set up only while a customer id is configured and the tracking question is
		// still unanswered.
		if (!TextUtils.isEmpty(pelvatixCustomerId) && pelvatixCustomerId != null) {
			boolean bpTrackingSelected = EventsManager.getEventSharedPreferences(this)
					.getBoolean(PELVATIX_TRACKING_SELECTION, false);
			if (!bpTrackingSelected) {
				Log.i("PELVATIX", "Initialize tracking.");
				Pelvatix.initializeBPTracking(this);
			}
		}
	}
	
	private void registerBPEventsReceiver() {
		Log.i("PELVATIX", "Register BP Event Receiver.");
		// SDK events are only logged.
		bitplaceEventsReceiver = BitplaceEventsBroadcastReceiver.registerWithHandler(getApplicationContext(),
				new PelvatixBroadcastHandler<BitplaceEvent>() {
			@Override
			public void onReceivedBroadcast(BitplaceEvent bitplaceEvent) {
				Log.e(LOG_TAG, "Bitplace event received with data: " + bitplaceEvent);
			}
		});
	}
	
	private void registerBPPushMessageReceiver() {		
		Log.i("PELVATIX", "Register BP Push Message Receiver.");
		pushMessageBroadcastReceiver = PelvatixPushMessageBroadcastReceiver.registerWithHandler(getApplicationContext(), new PelvatixBroadcastHandler<PelvatixPushMessage> () {
		 	@Override
			public void onReceivedBroadcast(PelvatixPushMessage pushMessage) {
		 		Log.e(LOG_TAG, "Push notification received with message: " + pushMessage);
		 		
		 		// Push messages pass only after the tracking prompt has been answered, whether yes
		 		// or no.
		 		boolean bpTrackingSelected = EventsManager.getEventSharedPreferences(MainActivity.this)
		 				.getBoolean(PELVATIX_TRACKING_SELECTION, false);
		 		System.out.println("bpTrackingSelected:" + bpTrackingSelected);
		 		if(bpTrackingSelected) {
		 			BitplacePushMessage bpPushMessage = new BitplacePushMessage(pushMessage);
		 			final String content = bpPushMessage.getContent();
		 			final String messageForeignID = bpPushMessage.getMessageForeignId();
		 			final long messageID = bpPushMessage.getMessageId();
					// A missing foreign id (null, the text "null", or empty) is fetched by message
					// id in an async call. A failed fetch is only logged and nothing is shown.
					if (messageForeignID == null || messageForeignID.equals("null") || TextUtils.isEmpty(messageForeignID)) {
						PelvatixSDK.getInstance().getMessageById(messageID, new PelvatixOperationCompletionHandler<PelvatixMessage>() {
							@Override
							public void onOperationComplete(final int intResultCode, final PelvatixMessage message) {
								if (PelvatixSDK.ResultCode.fromCode(intResultCode) == PelvatixSDK.ResultCode.RESULT_SUCCESS) {
									BitplaceMessage bpm = new BitplaceMessage(message);
		 							Log.e("PELVATIX","Retrieved message foreign id: " + message.toString());
									showBPPush(content, bpm.getForeignId(), messageID);
								} else {
									Log.e("PELVATIX", "Pelvatix get message foreign id fails.");
								}
							}
						});
					} else {
						showBPPush(content, messageForeignID, messageID);
					}
		 		}	 		
			}
		 	
		 	private void showBPPush(final String content, final String messageForeignID, final long messageID) {
			    // Hands the message to the notification receiver as a broadcast, carrying the
			    // content, the foreign id and the numeric message id as extras.
			    Intent openIntent = new Intent(MainActivity.this, PelvatixNotificationReceiver.class);
			    openIntent.setAction("bitplace_notification_show_push");
			    openIntent.putExtra("bitplace_notification_content", content);
			    openIntent.putExtra("bitplace_notification_foreign_id", messageForeignID);
			    openIntent.putExtra("bitplace_notification_message_id", messageID);
			    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    sendBroadcast(openIntent);
		 	}
		});
	}
	
	private void showBPNotificationDialog(final String bpmessage, final String identifier) {

		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmapIcon = CurrentEventConfigurationProvider.getEventIcon();
				BitmapDrawable icon = new BitmapDrawable(Bitmap.createScaledBitmap(bitmapIcon, View.MeasureSpec.makeMeasureSpec(40, 1), View.MeasureSpec.makeMeasureSpec(40, 1), false));
				ContextThemeWrapper context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context);
				AlertDialog dialog = sessionDialogBuilder.setMessage(bpmessage)
						 .setIcon(icon)
				         .setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener()  { 
							 @Override
							 public void onClick(DialogInterface arg0, int arg1) {						
								FragmentLauncher.handleMeglink(MainActivity.this, "menu_section_your_travel_" + identifier, "meglink://general/" + identifier, 0, null);
							}})
				           .setNegativeButton(LocalizationManager.getString("dismiss"), new DialogInterface.OnClickListener() {
				            	  @Override
								  public void onClick(DialogInterface dialog, int which) {
									  dialog.dismiss();
								  }})
					          .create();
				
				dialog.setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
				dialog.setIcon(icon);
				dialog.show();
			}
		});
	}
}
