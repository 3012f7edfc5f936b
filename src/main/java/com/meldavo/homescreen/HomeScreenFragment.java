/*
 * Builds an event-branded home screen with an as-you-type search over several entity lists and a
 * horizontal strip of shortcuts, which is skipped when the app type is "KMnew". Typing is
 * debounced through mHandler. After 200 ms the text becomes two LIKE clauses in searchQuery, and
 * loader 0 is restarted. Each loader id is an index into searchResultOrder, and onLoadFinished
 * restarts the next id, so the lists reload one after another in the order addOmniSearch added
 * them. Each non-empty list shows as a group of the expandable results list. A receiver registered
 * only between onResume and onPause rebuilds the views when certain packages report an update.
 */
package com.meldavo.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.news.NewsRSSDownloadManagerTask;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CenterLockHorizontalScrollview;
import com.meldavo.widget.MegEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for displaying the home screen, with the shortcuts and search sections
 */
public class HomeScreenFragment extends BaseFragment implements TextWatcher,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Posts the delayed search runnable on the UI thread; it is created in onCreateView, before
	 * the text listener is attached in onActivityCreated.
	 */
	private Handler mHandler;
	private SearchAdapter searchListAdapter;
	/**
	 * Root view inflated in onCreateView; every lookup here goes through it, so it must be set
	 * before createOrUpdateViews or addOmniSearch run.
	 */
	View view;
	HomeScreenAdapter adapter;
	/**
	 * Once text has been typed, holds the lower-case LIKE clause at index 0 and the upper-case one
	 * at index 1; onCreateLoader puts in a single placeholder clause while it is still null.
	 */
	String[] searchQuery;
	/**
	 * Search adapters in display order; an adapter's index here is also its loader id, which
	 * onCreateLoader and onLoadFinished rely on.
	 */
	private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;
	/**
	 * The pending debounced search, kept so the next keystroke can cancel it before it runs.
	 */
	private Runnable searchQueryRunnable;
	/**
	 * Counts text changes; the search is logged to analytics only while it is still zero.
	 */
	int counter = 0;
	
	/**
	 * Action the receiver filters on; the extra keyed by the next constant names the package that
	 * was updated.
	 */
	private static final String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";
	private static final String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA(getActivity(), "Home screen");
	}
	
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// Runs here rather than in onCreateView because it needs both the inflated view and the
		// activity, and it calls getLoaderManager.
		addOmniSearch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_screen_fragment, container, false);
		mHandler = new Handler();
		// Must follow the inflate, since it reads views through the view field.
		createOrUpdateViews();
		// enable menu with action items
		getActivity().supportInvalidateOptionsMenu();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister call in onPause, so the receiver is only unregistered after
		// being registered.
		registerBroadcastReceivers();
		// Restarts loader 1 with the current searchQuery; onLoadFinished then chains through the
		// remaining ids, reloading every list from the second one onward.
		getLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public void onPause() {
		unregisterBroadcastReceivers();
		super.onPause();
	}
	
	/**
	 * Creates or updates all the views on this screen
	 */
	private void createOrUpdateViews() {
		// set colors for views according to current event's configuration
		int home_screen_background_color = CurrentEventConfigurationProvider.getHomeScreenBackgroundColor();
		// Runs on creation and again from the broadcast receiver, so every setting is re-applied
		// from the current configuration. The shortcut strip gets the second color and the other
		// areas the first.
		int home_screen_shortcuts_background_color = CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColor();
		view.findViewById(R.id.home_screen).setBackgroundColor(home_screen_background_color);
		view.findViewById(R.id.home_title).setBackgroundColor(home_screen_background_color);
		view.findViewById(R.id.search_layout).setBackgroundColor(home_screen_background_color);
		view.findViewById(R.id.gallery_layout).setBackgroundColor(home_screen_shortcuts_background_color);

		// update event logo
		ImageView homeScreenEventLogo = (ImageView) view.findViewById(R.id.homeScreenEventLogo);
		homeScreenEventLogo.setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());

		// hide the empty list of search results
		view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
		
		MegEditText searchLeftBox = (MegEditText) view.findViewById(R.id.searchLeftBox);
		// The hint comes from LocalizationManager, so it is read again each time the views are
		// rebuilt.
		searchLeftBox.setHint(LocalizationManager.getString("search"));

		// Any exception from reading the app type or building the gallery is printed and
		// swallowed, leaving the colors, logo and search box already set.
		try {
			// add gallery layout with clickable shortcuts if not a KMnew app
			if (!EventsManager.getInstance().getAppType().equalsIgnoreCase("KMnew")) {
				addGalleryLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		super.onCreateOptionsMenu(menu, inflater);

		// Settings and update items are always added; the events list item is added only when the
		// events list is enabled.
		menu.add(1, R.id.menu_section_general_settings, 0, LocalizationManager.getString("menu_section_general_settings"))
		.setIcon(R.drawable.menu_icons_settings_normal)
		.setTitle(LocalizationManager.getString("menu_section_general_settings"))
		.setShowAsAction(8);
		
		menu.add(1, R.id.updateOnWifiButton, 0, LocalizationManager.getString("update"))
		.setIcon(R.drawable.menu_icons_update_normal)
		.setTitle(LocalizationManager.getString("update"))
		.setShowAsAction(8);

		if (EventsManager.getInstance().isEventsListEnabled()) {
			menu.add(1, R.id.all_events, 0, LocalizationManager.getString("all_events"))
			.setTitle(LocalizationManager.getString("all_events"))
				.setShowAsAction(8);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemActionPerformed;
		// Returns true for the three items handled here and otherwise returns the base class
		// result.
		if (item.getItemId() == R.id.updateOnWifiButton) {
			NewsRSSDownloadManagerTask newRSSDownload;
			// Starts the RSS download task and, separately, the current event's update check; the
			// toast only reports that a check has begun.
			newRSSDownload = new NewsRSSDownloadManagerTask(getActivity());
			newRSSDownload.execute();
			LoggingUtils.logEventInGA(getActivity(), "Home screen", "Update", null);
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(),
					"switched_to_screen|meglink://home_screen/update/");
			
			Toast.makeText(getActivity(), LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();
			// commit writes synchronously, so the flag is stored before checkForUpdates is called
			// on the next line.
			EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean("update_manual_enabled", true).commit();
			EventsManager.getInstance().getCurrentEvent().checkForUpdates(getActivity());
			
			itemActionPerformed = true;
		} else if (item.getItemId() == R.id.menu_section_general_settings) {
			LoggingUtils.logEventInGA(getActivity(), "Home screen", "Settings", null);
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(),
					"switched_to_screen|meglink://home_screen/settings/");
			// Settings opens on the back stack, so back returns to this screen.
			FragmentLauncher.addFragmentToBackStack(getActivity(), new SettingsFragment(), "meglink://general/settings");
			itemActionPerformed = true;
		} else if (item.getItemId() == R.id.all_events) {
			LoggingUtils.logEventInGA(getActivity(), "Home screen", "All Events", null);
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "switched_to_screen|All Events");
			// All events is opened through the meglink router rather than as a direct fragment.
			FragmentLauncher.handleMeglink(getActivity(), null, "meglink://events", 0, null);
			itemActionPerformed = true;
		} else {
			itemActionPerformed = super.onOptionsItemSelected(item);
		}
		return itemActionPerformed;
	}

	/**
	 * Inflate the gallery view with clickable shortcuts
	 */
	private void addGalleryLayout() throws Exception{
		// Anchors the search layout above the shortcut strip with 10 px side and bottom margins;
		// changeSearchBoxPosition(1) reapplies the same parameters.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 10);
		params.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
		view.findViewById(R.id.search_layout).setLayoutParams(params);
		ArrayList<HomeScreenConfiguration.Shortcut> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
		// Builds the shortcut adapter from the current event's home configuration.
		adapter = new HomeScreenAdapter(getActivity(), homeScreenMenuItems, true);
		View galleryLayout = view.findViewById(R.id.gallery_layout);
		galleryLayout.setVisibility(View.VISIBLE);
		CenterLockHorizontalScrollview centerLockHorizontalScrollview = (CenterLockHorizontalScrollview) view.findViewById(R.id.scrollView);
		centerLockHorizontalScrollview.setAdapter(adapter);
		// Centers the strip on the middle item. With 5 shortcuts the index is 2, and with 4 it is
		// also 2, since integer division rounds down.
		centerLockHorizontalScrollview.setCenter(adapter.getCount() / 2);
	}

	/**
	 * Inflate the search section, with different queries for each section
	 */
	private void addOmniSearch() {
		// Recreated on each call, so loader ids start again at 0. The addListQuery calls below fix
		// the group order and ids: exhibitors 0, categories 1, products 2, sessions 3, documents
		// 4, persons 5.
		searchResultOrder = new ArrayList<CustomSimpleCursorAdapter>();
		String[] filterColumns = null;
		
		// When description search is enabled, every list but categories also filters on the
		// description column; otherwise null keeps each adapter's default filter columns.
		if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled()) {
			List<String> filterColumnsList = new ArrayList<String>();
			filterColumnsList.add(EntityColumns.DESCRIPTION);
			filterColumns = new String[filterColumnsList.size()];
			filterColumnsList.toArray(filterColumns);
		}
		addListQuery("menu_section_your_event_exhibitors", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		addListQuery("menu_section_your_event_categories", null, null, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
		addListQuery("menu_section_your_event_products", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
		addListQuery("menu_section_your_event_sessions", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.SESSION); 
		// With a documents password, a stored authenticated flag keeps the adapter's default
		// query; without that flag the base query from DatabaseUtils.documentsQuery is applied.
		// Without a password, the default query is used.
		if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
			DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
			if (EventsManager.getEventSharedPreferences(getActivity()).getBoolean(alias + "_authenticated", false)) {
				addListQuery("menu_section_your_event_documents", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
			} else {
				String query = DatabaseUtils.documentsQuery(getActivity());
				addListQuery("menu_section_your_event_documents", query, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
			}
		} else {
			addListQuery("menu_section_your_event_documents", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
		}
		addListQuery("menu_section_meg_persons", null, filterColumns, DatabaseEntityHelper.DatabaseEntityAliases.PERSON);

		// Built on the same list, so its groups are drawn from searchResultOrder.
		searchListAdapter = new SearchAdapter(searchResultOrder);
		ExpandableListView searchListView = (ExpandableListView) view.findViewById(R.id.omniSearchList);
		// A zero cache color hint makes the list draw over a transparent background while
		// scrolling.
		searchListView.setCacheColorHint(0);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnChildClickListener(this);
		// Scrolling the results hides the keyboard through onScrollStateChanged.
		searchListView.setOnScrollListener(this);
		searchListView.setFastScrollEnabled(true);
		
		// configure and display the close and search icons
		ImageView cancel_button = (ImageView) view.findViewById(R.id.cancel_button);
		cancel_button.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		// Stays hidden until changeSearchBoxPosition(0) shows it.
		cancel_button.setVisibility(View.GONE);
		
		ImageView search_icon = (ImageView) view.findViewById(R.id.search_icon);
		search_icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		
		view.findViewById(R.id.cancel_button).setOnClickListener(this);
		
		// draw a rectangle around the search section
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());
		Paint paint = rectShapeDrawable.getPaint();
		// A one-pixel outline with no fill, colored by Utils.darkerColor from the home background
		// with factor 0.7f.
		paint.setColor(Utils.darkerColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(), 0.7f));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		view.findViewById(R.id.search).setBackgroundDrawable(rectShapeDrawable);
		
		// set this fragment as listener for a change in text in the search input
		TextView searchLeftBox = (TextView) view.findViewById(R.id.searchLeftBox);
		// Attached only after all adapters exist, since onTextChanged posts a search that reads
		// searchResultOrder.
		searchLeftBox.addTextChangedListener(this);
		
		// First load starts at loader id 1 with searchQuery still null, so onCreateLoader supplies
		// its placeholder clause.
		getLoaderManager().restartLoader(1, null, this);
	}

	/**
	 * Wraps one entity in a search adapter and appends it to searchResultOrder, where its index
	 * becomes its loader id. A null query or filterColumns leaves the factory's value in place.
	 * filterColumn is always set to ROW_TOP, the same column onChildClick prefixes to the search
	 * clause.
	 */
	private CustomSimpleCursorAdapter addListQuery(String title, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases entity) {
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), entity, 0);
		adapter.setDetailSectionTitle(title);
		adapter.getQueryProvider().entityTitle = title;
		if (query != null) {
			adapter.getQueryProvider().query = query;
		}
		adapter.getQueryProvider().filterColumn = EntityColumns.ROW_TOP;
		adapter.getQueryProvider().entity = entity;
		if (filterColumns != null) {
			adapter.getQueryProvider().filterColumns = filterColumns;
		}
		// Position offset 0 for now; onLoadFinished replaces it with the adapter's offset in the
		// flattened list.
		adapter.setImageServiceComponents((ExpandableListView) view.findViewById(R.id.omniSearchList), activityComponent, 0);
		searchResultOrder.add(adapter);
		return adapter;
	}

	/**
	 * Show/hide keyboard and the search section
	 */
	public void changeSearchBoxPosition(int position) {
		// Position 0 is the searching state: box at the top, title and shortcuts hidden, cancel
		// shown, keyboard up. Position 1 is the resting state: title back, shortcuts back unless
		// the app type is "KMnew", box centered below the title, keyboard hidden. Any other value
		// applies parameters with no rules.
		RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View gallery = view.findViewById(R.id.gallery_layout);

		if (position == 0) {
			view.findViewById(R.id.home_title).setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
			view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
			_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			_params.setMargins(10, 10, 10, 0);
			((EditText) view.findViewById(R.id.searchLeftBox)).requestFocus();
			Utils.showKeyBoard(getActivity(), view.findViewById(R.id.searchLeftBox));
		} else if (position == 1) {
			view.findViewById(R.id.home_title).setVisibility(View.VISIBLE);
			// don't show shortcuts on KMnew apps
			if (!EventsManager.getInstance().getAppType().equalsIgnoreCase("KMnew")) {
				gallery.setVisibility(View.VISIBLE);
				// Re-anchors search_layout above the strip exactly as addGalleryLayout does.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 10, 10);
				params.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
				view.findViewById(R.id.search_layout).setLayoutParams(params);
			} else {
				// Without the strip, the margins go on the search box itself.
				_params.setMargins(10, 0, 10, 10);
			}
			_params.addRule(RelativeLayout.CENTER_VERTICAL);
			_params.addRule(RelativeLayout.BELOW, R.id.home_title);
			Utils.hideKeyBoard(getActivity(), ((EditText) view.findViewById(R.id.searchLeftBox)).getWindowToken());
		}
		// Applied in every case, so the box always gets the parameters built in this call.
		view.findViewById(R.id.search).setLayoutParams(_params);
	}

	/**
	 * Handles OnClick event on cancel button
	 */
	@Override
	public void onClick(View arg0) {
		// Returns the box to its resting position. Clearing the text then fires onTextChanged,
		// which posts a search that hides the results list.
		changeSearchBoxPosition(1);
		((EditText) view.findViewById(R.id.searchLeftBox)).setText("");
		// Called directly only to hide the keyboard; its null view argument is never read.
		onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Handles onClick events on items in the search results
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Hides the keyboard before leaving the screen.
		onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		CustomSimpleCursorAdapter cursorAdapter = searchListAdapter.getGroupAdapter(groupPosition);
		// The child position indexes the cursor of that group's adapter, whose UUID column
		// identifies the record.
		Cursor c = (Cursor) cursorAdapter.getItem(childPosition);
		String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
		DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getQueryProvider().entity;
		// Documents are downloaded instead of opened; every other entity opens by meglink.
		if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
			Cursor documentCursor = (Cursor) cursorAdapter.getItem(childPosition);
			FragmentUtils.downloadDocument(getActivity(), documentCursor.getString(documentCursor.getColumnIndex(EntityColumns.UUID)));
		} else {
			// make a copy of the ListQueryProvider
			ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider(cursorAdapter.getQueryProvider());
			// Narrows the opened list to the current search. With an existing query "x" and text
			// "ab", the query becomes "x and " + ROW_TOP + " like '%ab%'". Only the lower-case
			// clause is used.
			if (searchQuery != null) {
				if (!TextUtils.isEmpty(queryProvider.query)) {
					queryProvider.query = queryProvider.query + " and ";
				} else {
					queryProvider.query = "";
				}
				queryProvider.query = queryProvider.query + (EntityColumns.ROW_TOP + searchQuery[0]);
			}
			String meglink = "meglink://" + entity.name() + "/"+ uuid;
			FragmentLauncher.displayFragmentFromMeglink(getActivity(), null, meglink, childPosition, queryProvider);
		}
		// Returning true marks the click as consumed.
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Logged only while counter is still zero, that is, on the first text change seen by this
		// instance.
		if (counter == 0) {
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "omni_search|");
			LoggingUtils.logEventInGA(getActivity(), "Home screen", "Omni search", null);
		}
		counter++;
	}

	/**
	 * handles a change in text in the search input
	 */
	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		// Cancels any search not yet run, so only text left unchanged for the 200 ms delay posted
		// below triggers a query.
		mHandler.removeCallbacks(searchQueryRunnable);
		// Reads the whole box rather than s, and is final so the runnable captures this value.
		final String text = ((EditText) view.findViewById(R.id.searchLeftBox)).getText().toString();
		// The layout moves at once on each change; only the query waits.
		if (TextUtils.isEmpty(text)) {
			changeSearchBoxPosition(1);
		} else {
			changeSearchBoxPosition(0);
		}

		searchQueryRunnable = new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(text)) {
					view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.omniSearchList).setVisibility(View.VISIBLE);
					// single quotes are doubled so the text stays inside the SQL literal
					String escaped = text.replace("'", "''");
					// Example: "o'K" is escaped to "o''K", giving " like '%o''k%'" and " like
					// '%O''K%'".
					searchQuery = new String[] { " like '%" + escaped.toLowerCase() + "%'",
							" like '%" + escaped.toUpperCase() + "%'" };
					// Restarting loader 0 begins the chain in onLoadFinished that reloads every
					// adapter in order.
					if (searchResultOrder.size() > 0) {
						getLoaderManager().restartLoader(0, null, HomeScreenFragment.this);
					}
				}
			}
		};

		mHandler.postDelayed(searchQueryRunnable, 200);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Before any text is typed, a single fixed clause is supplied so the loader never gets a
		// null array.
		if (searchQuery == null) {
			searchQuery = new String[] { " = '---'" };
		}
		// The loader id is used directly as the index into searchResultOrder, so ids must stay
		// below its size.
		CustomSimpleCursorAdapter adapter = searchResultOrder.get(id);
		ListViewFragment.ListQueryProvider queryProvider = adapter.getQueryProvider();
		return Utils.cursorLoaderForQuery(getActivity(), queryProvider, searchQuery);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ExpandableListView searchListView = (ExpandableListView) view.findViewById(R.id.omniSearchList);
		int loaderId = loader.getId();
		CustomSimpleCursorAdapter adapter = searchResultOrder.get(loader.getId());
		// Display the search results, only if they are not empty
		if (cursor != null && cursor.getCount() > 0) {
			// A non-empty result replaces the adapter's cursor and adds its group. addGroup
			// returns the group's index, which is expanded if the flattened list already holds
			// more items than that index.
			adapter.changeCursor(cursor);
			int index = searchListAdapter.addGroup(adapter);
			if (searchListView.getCount() > index) {
				if (!searchListView.isGroupExpanded(index)) {
					searchListView.expandGroup(index);
				}
			}
		} else {
			// An empty or null result removes the group, so sections with no matches disappear.
			searchListAdapter.removeGroup(adapter);
		}

		// Offset of this adapter in the flattened list: each earlier non-empty adapter adds its
		// rows plus one header row. Example: loader 2 after adapters with 3 and 0 rows gives count
		// 4 and offset 5.
		int count = 0;
		for (int i = 0; i < loaderId; i++) {
			int size = searchResultOrder.get(i).getCount();
			if (size > 0) {
				count += size + 1;
			}
		}
		adapter.setImageServiceComponents((ExpandableListView) view.findViewById(R.id.omniSearchList), activityComponent, count + 1);
		searchListAdapter.notifyDataSetChanged();
		// Chains to the next loader id until the last adapter, so ids load one at a time in order.
		if (searchResultOrder.size() > loader.getId() + 1) {
			getLoaderManager().restartLoader(loader.getId() + 1, null, HomeScreenFragment.this);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the keyboard on any scroll state change, and also when called directly from the
		// click handlers.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this.view because the parameter named view shadows the field; that parameter may be
		// null and is not read.
		mgr.hideSoftInputFromWindow(this.view.findViewById(R.id.searchLeftBox).getWindowToken(), 0);
	}
	
	private void registerBroadcastReceivers() {
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED));
	}
	
	private void unregisterBroadcastReceivers() {
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Held in a field so the same instance is registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the package names "android_i18n" and "android_home_screen" trigger a rebuild,
			// and only once the view exists. The rebuild is posted to the UI thread through
			// runOnUiThread.
			if (intent.getAction().equals(BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED)) {
				String packageName = intent.getStringExtra(BROADCAST_PARAM_PACKAGE_NAME);
				if (packageName.equals("android_i18n") ||
						packageName.equals("android_home_screen")) {
					if (view != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								createOrUpdateViews();
							}
						});
					}
				}
			}
		}
	};

}
