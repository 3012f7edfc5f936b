/*
 * Shows a searchable list whose rows come from one or more cursor loaders. Each loader is backed
 * by a CustomSimpleCursorAdapter in queryProviderVector, and its loader id is that adapter's
 * index. All adapters are combined in one MultiAdapter attached to the ListView. Typing in the
 * search box or choosing a track in the ActionBar list navigation stores filterText or filter,
 * then restarts every list loader after a 200 ms debounce, and the loaders rebuild their queries
 * from those fields. A bottom banner slides out while the list scrolls and slides back 200 ms
 * after scrolling settles, and a receiver registered between onResume and onPause refreshes the
 * adapters when certain packages are updated.
 */
package com.meldavo.listview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.TRACK;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The fragment implements the loader, text, click, scroll, item click and navigation callbacks
 * itself, so this one instance is passed as the listener for all of them.
 */
public class ListViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActionBar.OnNavigationListener {
	
	/**
	 * Loader id for the track list. List loaders use ids 0 to size-1, so onCreateLoader and
	 * onLoadFinished tell the two kinds apart by id alone.
	 */
	private static final int TRACK_FILTER_QUERY_ID = 999;

	/**
	 * Each adapter's position is its loader id: onCreateLoader reads the ListQueryProvider at that
	 * index, and onLoadFinished hands the cursor back to the same element.
	 */
	private Vector<CustomSimpleCursorAdapter> queryProviderVector = new Vector<CustomSimpleCursorAdapter>();

	/**
	 * Combined adapter set on the ListView in onCreateView; addAdapter and selfInit append child
	 * adapters to it.
	 */
	private MultiAdapter adapter = new MultiAdapter();

	private int listLayout = R.layout.list_view_fragment;

	private ListViewItemClickListener onItemClickListener = new ListViewItemClickListenerImpl();

	/**
	 * Applied to the view in onActivityCreated; the meglink constructor and newInstance force it
	 * to false.
	 */
	private boolean showSearchBox = true;

	private String title;

	/**
	 * True while the banner slide-out animation runs, so repeated scroll state changes don't start
	 * a second one.
	 */
	boolean outAnimRunning = false;

	private boolean bottomAdViewEnabled;

	boolean isFavoritesList = false;
	
	/**
	 * When true, every list load ends by scrolling to the first section that does not start before
	 * the current time.
	 */
	boolean isScrollToTimeEnabled = false;
	// The key is the position in the listview and the value is the timestamp in millis
	@SuppressLint("UseSparseArrays")
	Map<Integer, Long> sectionPositions = new TreeMap<Integer, Long>();

	private String searchBoxHint;

	/**
	 * Entity whose table the track query joins and whose table name prefixes the track filter;
	 * saved by enum name in saveInstanceState.
	 */
	private DatabaseEntityAliases entity;

	/**
	 * Extra selection applied to the list queries, e.g. the selected track.
	 */
	private String filter;

	/**
	 * Created in onCreate and used both for the search debounce and for the banner timers.
	 */
	private Handler mHandler;
	/**
	 * Latest pending loader restart, kept so that the next restartSearchQuery can cancel it before
	 * posting a new one.
	 */
	private Runnable searchQueryRunnable;
	
	private boolean trackFilterEnabled;
	
	/**
	 * Rows for the ActionBar navigation list: a fixed "all tracks" row at position 0, followed by
	 * one row per track. It is built only when track filtering is enabled at onCreate.
	 */
	private MultiAdapter filterAdapter;
	
	private CustomSimpleCursorAdapter tracksAdapter;

	/**
	 * Holds two LIKE clauses, one lower-cased and one upper-cased, or null when the search text is
	 * empty. It is passed to the cursor loaders and to the item click listener.
	 */
	private String[] filterText;
	
	/**
	 * Navigation position to keep selected. It survives saved instance state and is reapplied
	 * after the track cursor loads.
	 */
	private int filterItemSelected;

	/**
	 * Set on restore so that navigation callbacks arriving before the saved position comes back
	 * don't overwrite filterItemSelected.
	 */
	private boolean applyLastSelectedItem;

	private String meglink;
	
	public ListViewFragment() {
	}
	
	/**
	 * Registers the link for shortcuts and turns off the search box.
	 */
	public ListViewFragment(String meglink) {
		this.meglink = meglink;
		setIncludedInShortcuts(meglink);
		showSearchBox = false; // if we are showing a listview for a meglink search box is always off
	}
	
	/**
	 * Factory for meglink lists; the fragment it returns has the link registered for shortcuts and
	 * the search box off.
	 */
	public static ListViewFragment newInstance(String meglink) {
		ListViewFragment fragment = new ListViewFragment(meglink);
		fragment.meglink = meglink;
		fragment.setIncludedInShortcuts(meglink);
		fragment.showSearchBox = false; // if we are showing a listview for a meglink search box is always off
		return fragment;
	}

	/**
	 * Copies the list setup from another fragment, such as one just built by
	 * ListViewFragmentFactory during restore. The other fragment's cursor adapters are appended,
	 * so they get loader ids after any already held here. Its child adapters, hint, title, banner
	 * flag, entity and search box flag are also copied.
	 */
	protected void selfInit(final ListViewFragment fragment) {
		queryProviderVector.addAll(fragment.queryProviderVector);
			
		for(MEGAdapter adapter : fragment.adapter.getAdapters()) {
			this.adapter.addAdapter(adapter);
		}
		setSearchBoxHint(fragment.searchBoxHint);
		setTitle(fragment.title);
		setBottomAdViewEnabled(fragment.bottomAdViewEnabled);
		this.entity = fragment.entity;
		this.showSearchBox = fragment.showSearchBox;
	}

	/**
	 * Applies the stored UI state now that a view exists. When track filtering is on, it switches
	 * the ActionBar to list navigation backed by filterAdapter, with this fragment as the
	 * callback.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Falls back to the localized "search" text when no hint was set.
		if (TextUtils.isEmpty(searchBoxHint)) {
			searchBoxHint = LocalizationManager.getString("search");
		}
		
		setShowSearchBox(showSearchBox);
		setSearchBoxHint(searchBoxHint);
		setTitle(title);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (isTrackFilterEnabled()) {
				setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionBar.setNavigationMode(getNavigationMode());
				actionBar.setListNavigationCallbacks(filterAdapter, this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();	
		super.onCreate(savedInstanceState);
		
		// The track adapters are created only here, so enabling the track filter after onCreate
		// leaves filterAdapter null.
		if (isTrackFilterEnabled()) {
			filterAdapter = new MultiAdapter();
			
			// Single static row for the "all tracks" choice; onNavigationItemSelected sees its
			// String item and clears the filter.
			MEGArrayAdapter allTracksAdapter = new MEGArrayAdapter(getActivity(), R.layout.sessions_list_action_bar_track_spinner_item, android.R.id.text1, new String[] { LocalizationManager.getString("all_tracks") }) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					((TextView)(view.findViewById(android.R.id.text1))).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
					return view;
				}
			};
			filterAdapter.addAdapter(allTracksAdapter);
			// Track rows start with a null cursor; loader TRACK_FILTER_QUERY_ID supplies the real
			// one in onLoadFinished.
			tracksAdapter = new CustomSimpleCursorAdapter(getActivity(), R.layout.sessions_list_action_bar_track_spinner_item, null, new String[] { TRACK.TITLE }, new int[] { android.R.id.text1 }) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					Cursor cursor = (Cursor) getItem(position);
					// The track color column holds a decimal integer string that is parsed
					// straight into a color int; an empty value hides the swatch.
					String trackColor = cursor.getString(cursor.getColumnIndex(TRACK.COLOR));
					View trackColorView = view.findViewById(R.id.trackColor);
					if (!TextUtils.isEmpty(trackColor)) {
						trackColorView.setVisibility(View.VISIBLE);
						view.findViewById(R.id.trackColorContainer).setVisibility(View.VISIBLE);
						trackColorView.setBackgroundColor(Integer.parseInt(trackColor));
						((TextView)(view.findViewById(android.R.id.text1))).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
					} else {
						trackColorView.setVisibility(View.GONE);
					}
					return view;
				}
			};
			filterAdapter.addAdapter(tracksAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), listLayout, null);
		view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		// Cached for getListView; it stays null until the view is created, which scrollToPosition
		// checks.
		lv = (ListView) view.findViewById(android.R.id.list);
		((EditText) view.findViewById(R.id.searchEditBox)).addTextChangedListener(this);
		lv.setAdapter(getAdapter());
		lv.setCacheColorHint(Color.TRANSPARENT);
		// A transparent selector means tapped rows show no highlight.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		
		View adview = view.findViewById(R.id.adViewBottom);
		if (adview != null) {
			// The banner is shown only when enabled and present in the layout; otherwise it keeps
			// the layout's own visibility.
			if (bottomAdViewEnabled) {
				adview.setVisibility(View.VISIBLE);
				adview.setOnClickListener(this);
				((ImageView) adview.findViewById(R.id.adViewBottomImage)).setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
			}
		}
		
		ImageView searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
		searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		ImageView searchCancelButton = (ImageView) view.findViewById(R.id.searchCancelButton);
		searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		searchCancelButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		// The receiver is registered here and unregistered in onPause, so the two calls must stay
		// paired.
		registerBroadcastReceivers();
		
		// The empty text is shown on each resume; onLoadFinished hides it once a cursor with rows
		// arrives.
		getView().findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
		((TextView)getView().findViewById(R.id.emptyText)).setText(getEmptyListText());
		if (isTrackFilterEnabled()) {
			if (getActionBar() != null) {
				getActionBar().setDisplayShowTitleEnabled(false);
			}
			// With the track filter on, only the track loader starts here. List loaders start
			// later, when a navigation selection calls setFilter.
			getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
		} else {
			// Otherwise one loader per query adapter is restarted: two adapters mean loaders 0 and
			// 1.
			int size = getQueryProviderVector().size();
			for (int i = 0; i < size; i++) {
				getLoaderManager().restartLoader(i, null, this);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		unregisterBroadcastReceivers();
		// Undoes the list navigation mode and hidden title that onActivityCreated and onResume
		// set.
		if (!isFavoritesList && getActionBar() != null) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar().setDisplayShowTitleEnabled(true);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (queryProviderVector != null) {
			queryProviderVector.clear();
		}
		if (adapter != null) {
			adapter = null;
		}
		super.onDestroy();
	}
	
	/**
	 * The query text is saved only when exactly one list query exists, because restore rebuilds a
	 * single factory list from it.
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		if (entity != null) {
			outState.putString("entity", entity.toString());
		}
		
		outState.putBoolean("trackFilterEnabled", trackFilterEnabled);
		
		outState.putInt("trackFilterItem", filterItemSelected);
		if (queryProviderVector.size() == 1) {
			String query = queryProviderVector.firstElement().getQueryProvider().query;
			if (!TextUtils.isEmpty(query)) {
				outState.putString("filterApplied", query);
			} else {
				// Removes any earlier value so that a stale query is not restored.
				outState.remove("filterApplied");
			}
		}

		super.saveInstanceState(outState);
	}
	
	/**
	 * Does nothing without saved state or a view. Otherwise it rebuilds the list through
	 * ListViewFragmentFactory for the saved entity and query, copies it in with selfInit, restores
	 * the track flag and position, and marks the position for reapplying.
	 */
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState == null) {
			return;
		}
		
		if (getView() != null) {
			String entityString = savedInstanceState.getString("entity");
			String query = savedInstanceState.getString("filterApplied");
			if (!TextUtils.isEmpty(entityString)) {
				// valueOf throws IllegalArgumentException for a name that is not an enum constant.
				DatabaseEntityAliases entity = DatabaseEntityAliases.valueOf(entityString);
				ListViewFragment listFragment = (ListViewFragment) ListViewFragmentFactory.list(getActivity(), entity, query, true, meglink);
				selfInit(listFragment);
			}
			
			trackFilterEnabled = savedInstanceState.getBoolean("trackFilterEnabled");
			
			filterItemSelected = savedInstanceState.getInt("trackFilterItem", 0);
			
			applyLastSelectedItem = true;
		}
	}

	/**
	 * Redraws the rows so updated localization or banner content appears; either adapter may be
	 * null at this point.
	 */
	private void updateFragmentAfterPackageUpdates() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * For the track id, it builds one raw SQL statement: every track that has at least one row in
	 * the entity's table (alias s), matched on track UUID. The rows are grouped by track UUID so
	 * each track appears once, and ordered by the track sort order. For track table T and entity
	 * table E this gives "select T.* from T join E s on s.<track uuid>=T.<uuid> group by T.<uuid>
	 * order by ...". Any other id is the index of a query adapter, whose provider
	 * Utils.cursorLoaderForQuery combines with filterText and filter.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader;
		if (id == TRACK_FILTER_QUERY_ID) {
			cursorLoader = new CursorLoader(getActivity());
			cursorLoader.setUri(DatabaseUtils.getContentUri(DatabaseEntityAliases.TRACK));
			
			String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
			String query = "select " + trackTable + ".* from " + trackTable + 
				     " join " + DatabaseEntityHelper.getTableName(getEntity()) + " s on s." + EntityColumns.TRACK_UUID + "=" + trackTable + "." + EntityColumns.TRACK.UUID + 
				     " group by " + trackTable + "." + EntityColumns.TRACK.UUID + " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);
			
			// The complete statement goes in as the selection, with "raw" as the sort order.
			cursorLoader.setSelection(query);
			cursorLoader.setSortOrder("raw");
		} else {
			ListQueryProvider listQueryProvider = queryProviderVector.get(id).getQueryProvider();
			cursorLoader = Utils.cursorLoaderForQuery(this.getActivity(), listQueryProvider, filterText, filter);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == TRACK_FILTER_QUERY_ID) {
			if (isTrackFilterEnabled() && tracksAdapter != null) {
				tracksAdapter.changeCursor(cursor);
				filterAdapter.notifyDataSetChanged();
				// The saved position is reselected in a posted runnable, after this callback
				// returns. The runnable checks again that the view still exists and the ActionBar
				// is still in list mode.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						if (getView() != null && getActionBar() != null && getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
							getActionBar().setSelectedNavigationItem(filterItemSelected);
						}
					}
				});
			}
		} else {
			// The loader id is the index of the adapter that owns this cursor.
			CustomSimpleCursorAdapter cursorAdapter = queryProviderVector.get(loader.getId());
			cursorAdapter.changeCursor(cursor);
			updateTopViewsImageServiceInAdapters();
			adapter.notifyDataSetChanged();
			// The progress bar hides after any list load, even an empty one.
			View progress = getView().findViewById(R.id.progressBar);
			progress.setVisibility(View.GONE);
	
			// A null or empty cursor leaves the empty text visible, as set in onResume.
			if (!(cursor == null || cursor.getCount() <= 0)) {
				getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.emptyText).setVisibility(View.GONE);
			}
			// Reruns on every list load, so a reload after a search scrolls again.
			scrollToPosition(cursorAdapter);
		}
	}

	/**
	 * Scrolls the list to the first section that does not start before the current time.
	 */
	private void scrollToPosition(CustomSimpleCursorAdapter cursorAdapter) {
		ListView listView = getListView();
		if (listView == null) {
			return;
		}
		if (isScrollToTimeEnabled) {
			// Resets to the top first, so the list stays there when no section starts at or after
			// now.
			listView.setSelection(0);
			if (listView.getAdapter() == null) {
				return;
			}
			
			int itemCount = listView.getAdapter().getCount();
			sectionPositions.clear();
			
			for (int i = 0; i < itemCount; i++) {
				// Builds a view for every row, so the cost of this pass grows with the length of
				// the list.
				View view = listView.getAdapter().getView(i, null, listView);
				if (view == null) {
					continue;
				}
				
				String sectionValue = cursorAdapter.getSectionValue();
				
				// Rows with an empty section value add no entry.
				if (!TextUtils.isEmpty(sectionValue)) {
					Calendar calendar = Utils.parseDatabaseTimeToCalendar(sectionValue);
					
					// The map is cleared before each scan, so only positions from this load are kept.
					sectionPositions.put(i, calendar.getTimeInMillis());
				}
			}
			
			// Example: with sections at positions 0 (09:00), 5 (11:00) and 12 (14:00) and the time
			// now 10:30, position 0 fails and position 5 passes. The list selects 5 and the
			// adapter is given the 11:00 millis.
			Calendar currentCalendar = Calendar.getInstance(EventsManager.getInstance().getCurrentEvent().getTimeZone());
			// The map iterates in position order, so the match found is the earliest position.
			for (Map.Entry<Integer, Long> entry : sectionPositions.entrySet()) {
				long sectionMillis = entry.getValue();
				int position = entry.getKey();
				if (currentCalendar.getTimeInMillis() <= sectionMillis) {
					listView.setSelection(position);
					cursorAdapter.setScrollSectionInMillis(sectionMillis);
					break;
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Hands the ListView and activityComponent to every child adapter through MultiAdapter; it
	 * runs after each list load, before notifyDataSetChanged.
	 */
	protected void updateTopViewsImageServiceInAdapters() {
		ListView lv = (ListView) getView().findViewById(android.R.id.list);
		adapter.setImageServiceComponents(lv, activityComponent,0);
	}

	

	public void setIsScrollToTimeEnabled(boolean isScrollToTimeEnabled) {
		this.isScrollToTimeEnabled = isScrollToTimeEnabled;
	}

	ListView lv;

	public ListView getListView() {
		return lv;
	}

	/**
	 * The title is always stored, but it is pushed to the activity only when attached and allowed.
	 * onActivityCreated and onCreateOptionsMenu reapply the stored value.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (getActivity() != null && isTitleUpdateAllowed()) {
			getActivity().setTitle(title);
		}
	}

	/**
	 * Takes effect only if called before onCreateView inflates the layout.
	 */
	public void setListLayout(int listLayout) {
		this.listLayout = listLayout;
	}

	public int getListLayout() {
		return listLayout;
	}

	/**
	 * Gates the banner's slide-in. It becomes true when a slide-out ends, and false once the
	 * slide-in starts or another slide-out begins.
	 */
	boolean unhideAllowed;

	public void setEntity(DatabaseEntityAliases entity) {
		this.entity  = entity;
	}

	public DatabaseEntityAliases getEntity() {
		return entity;
	}
	
	/**
	 * Has full effect only before onCreate, which builds the track adapters.
	 */
	public void setTrackFilterEnabled(boolean enabled) {
		this.trackFilterEnabled = enabled;
	}

	public boolean isTrackFilterEnabled() {
		return trackFilterEnabled;
	}
	
	/**
	 * Adds a display-only adapter that has no loader of its own.
	 */
	public void addAdapter(MEGAdapter adapter) {
		this.adapter.addAdapter(adapter);
	}

	protected MultiAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Appends the adapter, so its position becomes its loader id: with two held, it gets id 2. If
	 * the view exists the loader starts at once; otherwise onResume starts it. onCreateLoader
	 * reads the query from adapter.getQueryProvider().
	 */
	public void addListQueryProvider(ListQueryProvider provider, CustomSimpleCursorAdapter adapter) {
		queryProviderVector.add(adapter);
		if (getView() != null) {
			getLoaderManager().restartLoader(queryProviderVector.indexOf(adapter), null, this);
		}
	}

	public Vector<CustomSimpleCursorAdapter> getQueryProviderVector() {
		return queryProviderVector;
	}

	
	/**
	 * Favorites lists keep their ActionBar navigation mode when paused.
	 */
	public void setIsFavoritesList(boolean b) {
		this.isFavoritesList = b;
	}
	
	/**
	 * Public settings from which a list query and its rows are built; other classes read the
	 * fields directly.
	 */
	public static class ListQueryProvider {
		public String query;

		public DatabaseEntityAliases entity;
		
		public String sortOrder;
		
		public String[] projection;

		public boolean showSections;
		
		public String filterColumn = EntityColumns.TITLE;
		
		public String[] filterColumns = new String[] { EntityColumns.TITLE };
		
		public String sectionColumnName;
		
		public int listItemLayout;
		
		public int listId;
		
		public String entityTitle;
		
		public boolean disableSearch;
		
		public String groupBy;
		
		public String join;
		
		public ListQueryProvider(){}
		
		/**
		 * Copies the listed fields; a null source leaves the defaults. The projection array is
		 * shared by reference, and filterColumn and filterColumns keep their title defaults.
		 */
		public ListQueryProvider(ListQueryProvider provider){
			if(provider != null) {
				this.query = provider.query;
				this.entity = provider.entity;
				this.sortOrder = provider.sortOrder;
				this.projection = provider.projection;
				this.showSections = provider.showSections;
				this.sectionColumnName = provider.sectionColumnName;
				this.listItemLayout = provider.listItemLayout;
				this.listId = provider.listId;
				this.entityTitle = provider.entityTitle;
				this.disableSearch = provider.disableSearch;
				this.groupBy = provider.groupBy;
				this.join = provider.join;
			}
		}
		
		public String getQuery() {
			return query;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.searchCancelButton) {
			EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
			// Clearing the text fires onTextChanged, which sets filterText to null and schedules a
			// reload.
			et.setText(null);
			Utils.hideKeyBoard(getActivity(), et.getWindowToken());
		} else if (v.getId() == R.id.adViewBottom) {
			// The banner opens its link only when one is configured.
			if (!TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink())) { // check for empty link
				FragmentLauncher.handleMeglink(getActivity(), null, CurrentEventConfigurationProvider.getBottomBannerAdsLink(), 0, null);
			}
		}
	}

	/**
	 * Outside a restore, every selection is recorded. During a restore, only a selection matching
	 * the saved position is recorded, and that ends the restore. Example: saved position 3, and
	 * the ActionBar first reports 0; filterItemSelected stays 3 while position 0's filter is
	 * applied. Once the track cursor loads and 3 is reselected, it is recorded and the flag
	 * clears.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		String filter = null;
		
		if (!applyLastSelectedItem || itemPosition == filterItemSelected) {
			applyLastSelectedItem = false;
			filterItemSelected = itemPosition;
		}
		
		Object item = filterAdapter.getItem(itemPosition);
		// A String item is the "all tracks" row, so the filter is cleared; any item that is
		// neither a String nor a Cursor is refused and changes nothing.
		if (item instanceof String) {
			filter = null;
		} else if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			String trackUUID = cursor.getString(cursor.getColumnIndex(TRACK.UUID));
			// For track UUID abc this yields E.<track uuid column>='abc', where E is the entity's
			// table.
			filter = DatabaseEntityHelper.getTableName(getEntity()) + '.' + EntityColumns.TRACK_UUID + "='" + trackUUID + "'";
		} else {
			return false;
		}
		setFilter(filter);
		
		return true;
	}

	public void setOnItemOnClickListener(ListViewItemClickListener listener) {
		onItemClickListener = listener;
	}
	
	public ListViewItemClickListener getOnItemClickListener(){
		return onItemClickListener;
	}
	
	/**
	 * Hides the keyboard, then delegates to the listener along with the current search clauses.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		if (getView() != null) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(getActivity(), listView, v, position, filterText);
		}
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		setTitle(title);
		// Reapplies the mode chosen in onActivityCreated, LIST when the track filter is on.
		getActionBar().setNavigationMode(getNavigationMode());
		addSearchView(menu);
		addHomeMenuItem(menu);
	}

	/**
	 * Delegates to MultiAdapter, which decides how ads appear among the rows.
	 */
	public void setAdViewInListItemsEnabled(boolean b) {
		adapter.setAdViewEnabled(b);
	}

	
	public void setBottomAdViewEnabled(boolean enabled) {
		this.bottomAdViewEnabled = enabled;
	}
	
	/**
	 * Each scroll callback cancels the pending slide-in and reposts it only while allowed, so the
	 * banner returns 200 ms after the last callback.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (bottomAdViewEnabled && getView() != null && getView().findViewById(R.id.adViewBottom) != null) {
			mHandler.removeCallbacks(unhideRunnable);
			if (unhideAllowed) {
				mHandler.postDelayed(unhideRunnable, 200);
			}
		}		
	}

	/**
	 * Clears unhideAllowed first so that it runs once per slide-out, then reloads the image and
	 * animates it back to y 0.
	 */
	private Runnable unhideRunnable = new Runnable() {			
		@Override
		public void run() {
			if (getView() == null || getView().findViewById(R.id.adViewBottom) == null) {
				return;
			}
			unhideAllowed = false;
			View banner = getView().findViewById(R.id.adViewBottom);
			ImageView adVIewImage = (ImageView) banner.findViewById(R.id.adViewBottomImage);
			adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
			ViewPropertyAnimator.animate(adVIewImage).y(0).setDuration(500);
		}
	};
	
	/**
	 * Any scroll state change hides the keyboard. Every non-idle state cancels the pending
	 * slide-in and, unless a slide-out is already running, moves the image down by the banner's
	 * height.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (getView() != null) {
			View v = getView().findViewById(R.id.searchEditBox);
			if (v != null) {
				Utils.hideKeyBoard(getActivity(), v.getWindowToken());
			}
		}
		
		if (bottomAdViewEnabled && scrollState != SCROLL_STATE_IDLE && getView() != null && getView().findViewById(R.id.adViewBottom) != null) {
			mHandler.removeCallbacks(unhideRunnable);
			
			final View adView = getView().findViewById(R.id.adViewBottom);
			if (!outAnimRunning) {
				final ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
				adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
			    outAnimRunning = true;
				unhideAllowed = false;
			    final ViewPropertyAnimator animator = ViewPropertyAnimator.animate(adVIewImage);
				animator.y(adView.getHeight())
						.setDuration(500)
						.setListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								// Clearing the listener keeps this callback from firing for the
								// later slide-in on the same animator.
								animator.setListener(null);
								if (outAnimRunning) {
									outAnimRunning = false;
									unhideAllowed = true;
									// Arms the slide-in for 200 ms after the slide-out completes.
									mHandler.postDelayed(unhideRunnable, 200);
								}
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								// A cancelled slide-out does not arm the slide-in; the next scroll
								// state change starts a new slide-out.
								outAnimRunning = false;
							}
						});
				animator.start();
			}
			
			if (unhideAllowed) {
				mHandler.postDelayed(unhideRunnable, 200);
			}
		}	
	}
	
	public String[] getFilterText() {
		return filterText;
	}

	public boolean isShowSearchBox() {
		return showSearchBox;
	}

	/**
	 * Shows or hides the search box layout of this fragment's view.
	 */
	public void setShowSearchBox(boolean show) {
		// Stores the flag even before the view exists; onActivityCreated applies it once the view
		// is there.
		this.showSearchBox = show;
		if (getView() != null && getView().findViewById(R.id.searchBoxLayout) != null) {
			getView().findViewById(R.id.searchBoxLayout).setVisibility(showSearchBox ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setSearchBoxHint(String hint) {
		searchBoxHint = hint;
		if (getView() != null && getView().findViewById(R.id.searchEditBox) != null) {
			EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
			et.setHint(this.searchBoxHint);
		}
	}

	public void setFilter(String filter) {
		this.filter = filter;
		restartSearchQuery();
	}
	
	/**
	 * Debounces reloads: each call cancels the pending runnable and posts a new one 200 ms later,
	 * so fast typing leads to a single restart. Only list loaders 0 to size-1 restart, and none
	 * while the fragment is hidden. Exceptions are printed and swallowed.
	 */
	public void restartSearchQuery() {
		mHandler.removeCallbacks(searchQueryRunnable);
		searchQueryRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					int size = getQueryProviderVector().size();
					for (int i = 0; i < size; i++) {
						if (!isHidden()) {
							getLoaderManager().restartLoader(i, null, ListViewFragment.this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mHandler.postDelayed(searchQueryRunnable, 200);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole box content rather than only the changed span s.
		EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
		String filterText = et.getText().toString();
		boolean isFilterTextEmpty = TextUtils.isEmpty(filterText);
		if (!isFilterTextEmpty) {
			// quotes are doubled so the text stays inside the SQL string literal
			String escapedText = filterText.replace("'", "''");
			// Example: o'Neil becomes o''Neil, giving " like '%o''neil%'" and " like '%O''NEIL%'".
			this.filterText = new String[] {"" + " like '%"+ escapedText.toLowerCase() + "%'", "" + " like '%" + escapedText.toUpperCase() + "%'"};
		} else {
			this.filterText = null;
		}
		restartSearchQuery();
	}

	@Override
	public boolean onQueryTextChange(String filterText) {
		boolean isFilterTextEmpty = TextUtils.isEmpty(filterText);
		if (!isFilterTextEmpty) {
			// quotes are doubled so the text stays inside the SQL string literal
			String escapedText = filterText.replace("'", "''");
			this.filterText = new String[] {"" + " like '%"+ escapedText.toLowerCase() + "%'", "" + " like '%" + escapedText.toUpperCase() + "%'"};
		} else {
			this.filterText = null;
		}
		restartSearchQuery();
		return true;
	}
	
	private void registerBroadcastReceivers() {
		// Listens only for the package update action that the receiver below handles.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}
	
	private void unregisterBroadcastReceivers() {
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Refreshes the adapters when the localization or banner ads packages are updated.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				// getStringExtra returns null when the extra is absent; the literals are compared
				// against it so a missing extra is ignored.
				String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				// Only these three package names trigger a refresh; any other update is ignored.
				if ("android_i18n".equals(packageName) || "android_table_banner_ads".equals(packageName) || "android_bottom_banner_ads".equals(packageName)) {
					updateFragmentAfterPackageUpdates();
				}
			}
		}
	};

}
