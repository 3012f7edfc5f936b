package com.meldavo.main;

import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.ImageServiceActivityComponent;
import com.meldavo.utils.MemoryCache;

/**
 * Base of every screen of the app. It can be shown in a container or as a dialog (DialogFragment).
 * It keeps a parameters bundle across instance state, inflates the layout given with
 * {@link #setLayout(int)}, owns the image loading component of the screen, builds the action bar
 * items it shares with its subclasses (home button, search view) and applies the screen
 * orientation the subclass asks for.
 * <p>
 * Screens opened in MainActivity go through {@link #pushFragmentToBackStack}, which also keeps
 * the opened meglinks in the event preferences (see there) so the last screen can be reopened.
 */
public class BaseFragment extends DialogFragment implements View.OnKeyListener, SearchView.OnQueryTextListener {

	/**
	 * Implemented by screens that use MainActivity's bottom action bar.
	 */
	public interface OnCreateBottomBarListener {
		/** Sets the bar up; true when the bar should be shown. */
		boolean onCreateBottomBar(View bottomBar);

		boolean onBottomBarItemClick(int buttonId);

		boolean onBottomBarSpinnerItemSelected(int position);
	}

	/**
	 * Separator of the event preference Constants.BASE_FRAGMENT_MEGLINK_LIST: the meglinks of the
	 * back stack, newest first, each followed by ";", e.g.
	 * "meglink://session/s1;meglink://session/collection;". MainActivity.setPreviousFragmentMeglink
	 * removes the head on every back press. Constants.BASE_FRAGMENT_MEGLINK holds the link of the
	 * screen opened last ("" when it had none).
	 */
	public static final String MEGLINK_LIST_SEPARATOR = ";";

	/**
	 * Key of the parameters bundle in the saved state; saveInstanceState and restoreInstanceState
	 * must use the same key.
	 */
	private static final String KEY_PARAMETERS = "base_fragment_parameters";

	/** Shared by the image components of all screens. */
	private static MemoryCache memoryCache;

	protected ImageServiceActivityComponent activityComponent;

	private Bundle parameters = new Bundle();
	private int layout;
	private boolean titleUpdateAllowed = false;
	private String emptyListText;
	private int navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
	private String includedInShortcuts;
	private String searchBoxHint;

	public BaseFragment() {
	}

	/**
	 * Shows the fragment in MainActivity's content container on top of the back stack and records
	 * the link in the event preferences: Constants.BASE_FRAGMENT_MEGLINK becomes the link and the
	 * link plus ";" is put in front of Constants.BASE_FRAGMENT_MEGLINK_LIST. A null link is
	 * recorded as "", which keeps the list in step with the back stack and reopens nothing.
	 */
	public static void pushFragmentToBackStack(FragmentManager fragmentManager, BaseFragment fragment, String meglink,
			Context context) {
		// The meglink is both the fragment tag and the back stack entry name, and either may be
		// null.
		fragmentManager.beginTransaction()
				.replace(R.id.fragment_container, fragment, meglink)
				.addToBackStack(meglink)
				.commit();

		String link = meglink != null ? meglink : "";
		SharedPreferences preferences = EventsManager.getEventSharedPreferences(context);
		String list = preferences.getString(Constants.BASE_FRAGMENT_MEGLINK_LIST, "");
		// The newest link goes first. Pushing "b" onto the list "a;" gives "b;a;", and a null link
		// gives ";a;". commit() writes synchronously on the calling thread.
		preferences.edit()
				.putString(Constants.BASE_FRAGMENT_MEGLINK, link)
				.putString(Constants.BASE_FRAGMENT_MEGLINK_LIST, link + MEGLINK_LIST_SEPARATOR + list)
				.commit();
	}

	/**
	 * Synchronized so that two first calls cannot create two caches. The cache is static, so it
	 * lives as long as the process and is shared by every screen.
	 */
	private static synchronized MemoryCache getMemoryCache() {
		if (memoryCache == null) {
			memoryCache = new MemoryCache();
		}
		return memoryCache;
	}

	// ------------------------------------------------------------------ lifecycle

	/**
	 * Restores the parameters and calls {@link #restoreInstanceState(Bundle)} every time, also
	 * with a null bundle, then starts the image component.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before activityComponent is created, so overrides of restoreInstanceState must
		// not use it.
		restoreInstanceState(savedInstanceState);

		// A new component is created for each onCreate, but all of them share the one static
		// cache.
		activityComponent = new ImageServiceActivityComponent(getActivity(), getMemoryCache());
		activityComponent.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout given with {@link #setLayout(int)}; no layout gives no view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Zero means setLayout was never called. The fragment then has no view, which only suits
		// dialog use or screens that override this method.
		if (layout != 0) {
			return inflater.inflate(layout, container, false);
		}
		return null;
	}

	/**
	 * Applies the orientation of {@link #getFragmentOrientation()}, reselects the shortcut of this
	 * screen and has the host rebuild the action bar from the screen now on top.
	 */
	@Override
	public void onResume() {
		super.onResume();

		activityComponent.onResume();

		// Only ORIENTATION_LANDSCAPE lets the sensor decide. Every other value, including
		// ORIENTATION_UNDEFINED, locks the screen in portrait.
		int requestedOrientation = getFragmentOrientation() == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// The orientation is requested only when it differs, so resuming a screen with the same
		// orientation does not request it again.
		if (getActivity().getRequestedOrientation() != requestedOrientation) {
			getActivity().setRequestedOrientation(requestedOrientation);
		}

		// This runs on every resume, because another screen may have highlighted its own shortcut
		// in the meantime.
		selectShortcut();

		// The action bar items must come from the screen now on top, so the host's options menu is
		// rebuilt.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onPause() {
		// The image component pauses before super.onPause and is destroyed before super.onDestroy.
		activityComponent.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		activityComponent.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveInstanceState(outState);
	}

	/**
	 * Subclasses add their state here and call super; the base stores the parameters.
	 */
	public void saveInstanceState(Bundle outState) {
		outState.putBundle(KEY_PARAMETERS, parameters);
	}

	/**
	 * Called from onCreate, with null when there is no saved state. Subclasses call super first;
	 * the base restores the parameters.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState) {
		// With no saved state, or no parameters key, the current bundle stays: the one from
		// setParameters or the empty default.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PARAMETERS)) {
			parameters = savedInstanceState.getBundle(KEY_PARAMETERS);
		}
	}

	// ------------------------------------------------------------------ action bar

	/**
	 * Hook called by the host activity with the wrapped options menu of the screen on top.
	 */
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
	}

	/**
	 * Handles the home item of {@link #addHomeMenuItem(ActionBarMenu)}; false for any other item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.home_menu_item) {
			FragmentUtils.homeButtonAction(getActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds the button that opens the home screen.
	 */
	public void addHomeMenuItem(ActionBarMenu menu) {
		String title = LocalizationManager.getString("home");
		// Group 1 with order 100 places home after the search item, which uses order 0.
		menu.add(1, R.id.home_menu_item, 100, title)
				.setIcon(R.drawable.action_home)
				.setTitle(title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Adds a search item whose action view is a SearchView reporting to this fragment's
	 * onQueryTextChange / onQueryTextSubmit.
	 */
	public void addSearchView(ActionBarMenu menu) {
		String title = LocalizationManager.getString("search");

		SearchView searchView = new SearchView(getActivity());
		searchView.setOnQueryTextListener(this);
		// The hint is read here, so setSearchBoxHint must come before addSearchView. Without a
		// hint, the localized "search" title is shown.
		searchView.setQueryHint(searchBoxHint != null ? searchBoxHint : title);

		menu.add(1, R.id.search, 0, title)
				.setIcon(R.drawable.action_search)
				.setTitle(title)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False leaves the SearchView's default handling in place; subclasses override these
		// methods to react to the query.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Whether the host shows the action bar while this screen is on top.
	 */
	public boolean shouldDisplayActionBar() {
		return true;
	}

	/**
	 * The support action bar of the host activity, may be null.
	 */
	public ActionBar getActionBar() {
		// Assumes the host is an AppCompatActivity; any other host throws ClassCastException.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * MainActivity's bottom action bar.
	 */
	public View getBottomActionBar() {
		// Null when the host layout has no bottomActionBar view.
		return getActivity().findViewById(R.id.bottomActionBar);
	}

	public void setNavigationMode(int navigationMode) {
		this.navigationMode = navigationMode;
	}

	public int getNavigationMode() {
		return navigationMode;
	}

	// ------------------------------------------------------------------ keys

	/**
	 * The host passes the back key here first; true means the screen handled it and is not popped.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	// ------------------------------------------------------------------ screen settings

	/**
	 * Configuration.ORIENTATION_PORTRAIT (the default) locks the screen in portrait;
	 * Configuration.ORIENTATION_LANDSCAPE lets it follow the sensor, so it can turn to landscape.
	 */
	protected int getFragmentOrientation() {
		return Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The shortcut of the bottom shortcut bar that belongs to this screen; it is highlighted when
	 * the screen is shown in MainActivity. Null highlights nothing new.
	 */
	public void setIncludedInShortcuts(String meglink) {
		this.includedInShortcuts = meglink;
		// Applied at once and again on every resume. Before the fragment is attached,
		// getActivity() is null and nothing happens.
		selectShortcut();
	}

	private void selectShortcut() {
		// Skipped when the fragment is unattached or hosted outside MainActivity.
		if (includedInShortcuts != null && getActivity() instanceof MainActivity) {
			MainActivity.setShortcutSelected(includedInShortcuts, getActivity());
		}
	}

	public void setTitleUpdateAllowed(boolean titleUpdateAllowed) {
		this.titleUpdateAllowed = titleUpdateAllowed;
	}

	/**
	 * False by default; screens opened through FragmentLauncher may set the activity title.
	 */
	public boolean isTitleUpdateAllowed() {
		return titleUpdateAllowed;
	}

	public void setEmptyListText(String emptyListText) {
		this.emptyListText = emptyListText;
	}

	public String getEmptyListText() {
		return emptyListText;
	}

	public void setSearchBoxHint(String hint) {
		this.searchBoxHint = hint;
	}

	/**
	 * Hook for screens built from a More-tab row; the base ignores the values.
	 */
	public void setValues(String screenTitle, ContentValues values) {
	}

	/**
	 * Tag naming the page shown by this screen; none by default.
	 */
	public String getPageTag() {
		return null;
	}

	public void setLayout(int layoutResId) {
		this.layout = layoutResId;
	}

	public int getLayout() {
		return layout;
	}

	/**
	 * Never null.
	 */
	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

}
