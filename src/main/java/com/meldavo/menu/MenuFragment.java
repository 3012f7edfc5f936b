package com.meldavo.menu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration.MenuItem;
import com.meldavo.eventsmanager.configurations.MenuConfiguration.MenuSection;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.news.NewsRSSDownloadManagerTask;
import com.meldavo.dalronor.DalronorManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class MenuFragment extends BaseFragment implements LoaderCallbacks<Cursor>,
		OnChildClickListener, OnScrollListener, TextWatcher, OnClickListener {

	private String SEARCH_LIST = "search_list";
	private String MENU_LIST = "menu_list";

	static ExpandableListView leftMenuList;

	private Handler mHandler;

	private static MenuAdapter menuAdapter;

	private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;
	private SearchAdapter searchListAdapter;

	String[] searchQuery;

	private Runnable searchQueryRunnable;

	private static List<MenuSection> menuItems;

	private int i = 0;
	int moreTabSectionPosition = -1;
	int generalSectionPosition = -1;

	View view;

	/**
	 * List of menu items which shouldn't be added to the more menu.
	 */
	public static List<String> blackList = Arrays.asList("justbook",
			"hotels", "parking", "trains", "flights", "car_rental",
			"city_info", "matchmaking", "event_information", "information",
			"tickets", "travel_info", "imprint", "news_feed");

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA(getActivity(), "Menu screen");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		configureMenuItems();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = View.inflate(getActivity(), R.layout.menu_fragment, null);

		mHandler = new Handler();

		menuAdapter = new MenuAdapter(getActivity(), new Vector<MenuSection>());

		final MegEditText searchLeftBox = (MegEditText) view
				.findViewById(R.id.searchLeftBox);
		searchLeftBox.setHint(LocalizationManager.getString("search"));
		if (isSearchEnabled()) {
			searchLeftBox.setVisibility(View.VISIBLE);
			addMenuSearchListView();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.findViewById(R.id.menuList).getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			view.findViewById(R.id.menuList).setLayoutParams(params);
		}

		leftMenuList = ((ExpandableListView) view.findViewById(R.id.menuList));
		leftMenuList.setTag(MENU_LIST);
		leftMenuList.setVisibility(View.VISIBLE);
		leftMenuList.addFooterView(getMenuListFooter());
		leftMenuList.setAdapter(menuAdapter);
		leftMenuList.setOnChildClickListener(this);
		leftMenuList.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		leftMenuList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		leftMenuList.setOnScrollListener(this);
		leftMenuList.setGroupIndicator(null);

		getLoaderManager().restartLoader(11, null, this);
		getLoaderManager().restartLoader(10, null, this);
		return view;
	}

	@Override
	public void onResume() {
		updateMenu();
		registerBroadcastReceivers();

		super.onResume();

		getLoaderManager().restartLoader(12, null, this);

		if (isSearchEnabled()) {
			getLoaderManager().restartLoader(1, null, this);
		}
	}

	@Override
	public void onDestroy() {
		unregisterBroadcastReceivers();
		super.onDestroy();
	}

	private View getMenuListFooter() {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View footerView = vi.inflate(R.layout.menu_fragment_footer, null,
				false);
		String version = Event.getVersion(getActivity());
		if (version != null) {
			((TextView) footerView.findViewById(R.id.lastKnownVersion))
					.setText(version);
		} else {
			((TextView) footerView.findViewById(R.id.lastKnownVersion))
					.setVisibility(View.GONE);
		}

		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			((TextView) footerView.findViewById(R.id.versionName))
					.setText(pkgInfo.versionName);
		}

		final String copyright = LocalizationManager.getString("copyright_by");
		if (!TextUtils.isEmpty(copyright)) {
			footerView.findViewById(R.id.meg_text).setVisibility(View.VISIBLE);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy");
			final String date = dateformat.format(Calendar.getInstance()
					.getTime());
			((TextView) footerView.findViewById(R.id.meg_text))
					.setText("(C) ".concat(date).concat(" ").concat(copyright));
		}

		footerView.findViewById(R.id.meg_text).setOnClickListener(this);
		footerView.findViewById(R.id.licenses).setOnClickListener(this);

		return footerView;
	}

	private boolean isSearchEnabled() {
		return EventsManager.getInstance().getAppType()
				.equalsIgnoreCase("KMnew");
	}

	private void configureMenuItems() {
		try {
			menuItems = CurrentEventConfigurationProvider.getMenuJson();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (menuItems == null) {
			menuItems = new ArrayList<MenuSection>();
		}

		if (!menuItems.isEmpty()
				&& TextUtils.isEmpty(menuItems.get(0).getTitle())) {
			menuItems.remove(0);
		}

		if (EventsManager.getInstance().isEventsListEnabled()) {
			// add the "return to events list" button
			String eventIdentifier = EventsManager.getInstance().getCurrentEvent()
					.getIdentifier();
			MenuConfiguration.MenuItem menuListReturnToEventsListItem = new MenuConfiguration(eventIdentifier).new MenuItem(
					"all_events", "meglink://events",
					"standard", "icon.png");

			MenuConfiguration.MenuSection returnToEventsListMenuSection = new MenuConfiguration(eventIdentifier).new MenuSection(
					"");
			returnToEventsListMenuSection.addMenuItem(menuListReturnToEventsListItem);

			menuItems.add(0, returnToEventsListMenuSection);
		}

		// Remove the configured "more" section (remembering its position),
		// remember the position of the "menu_section_general" section and drop
		// the ibeacons settings item when the device doesn't support it
		for (int i = 0; i < menuItems.size(); i++) {
			MenuSection menu = menuItems.get(i);
			if (menu.getTitle().equalsIgnoreCase("more")) {
				menuItems.remove(i);
				moreTabSectionPosition = i;
				// the next section has moved to this position
				i--;
			} else {
				if (menu.getTitle()
						.equalsIgnoreCase("menu_section_general")) {
					generalSectionPosition = i;
				}

				ArrayList<MenuItem> items = menu.getMenuItems();
				if (items != null) {
					MenuItem beaconsMenuItem = null;

					for (MenuItem menuItem : items) {
						if (menuItem.getTitle().equals(
								"menu_section_general_ibeacons_settings")) {
							if (!DalronorManager.getInstance(getActivity())
									.isSDKAvailable()) {
								beaconsMenuItem = menuItem;
								break;
							}
						}
					}

					if (beaconsMenuItem != null) {
						items.remove(beaconsMenuItem);
					}
				}
			}
		}

	}

	private void addMoreTabItems(Cursor cur) {
		// load all menu items for more section here.
		List<MenuConfiguration.MenuItem> menuListItem = new ArrayList<MenuItem>();
		String eventIdentifier = EventsManager.getInstance().getCurrentEvent()
				.getIdentifier();

		if (cur != null) {
		try {
			while (cur.moveToNext()) {
				SQLiteDatabase.releaseMemory();
				ContentValues cv = new ContentValues();
				Utils.copyCursorToContentValues(cur, cv);
				String title = cv
						.getAsString(EntityColumns.TITLE);
				String icon = cv
						.getAsString(EntityColumns.MORE_TAB.ICON);

				if (!blackList.contains(title)) {
					MenuConfiguration.MenuItem menuItem = new MenuConfiguration(eventIdentifier).new MenuItem(
							title, "meglink://general/" + Uri.encode(title),
							"standard", "menu_icons_" + icon
									+ "_normal.png");
					menuListItem.add(menuItem);
				}

			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		if (menuListItem.size() > 0) {
			// first remove old more menu
			for (int i = 0; i < menuItems.size(); i++) {
				MenuConfiguration.MenuSection menuSection = menuItems.get(i);
				if (menuSection.getTitle().equals("more")) {
					menuItems.remove(i);
				}
			}
			// build a new more tab
			MenuConfiguration.MenuSection newMenu = new MenuConfiguration(eventIdentifier).new MenuSection(
					"more");
			for (MenuItem menuItem : menuListItem) {
				newMenu.addMenuItem(menuItem);
			}

			// if the "more" tab was present inside the menu
			// configuration then insert it to its original position
			// otherwise if the "general" tab is present insert the "more"
			// tab before the last section, otherwise
			// insert it at the bottom of the menu
			if (moreTabSectionPosition != -1) {
				menuItems.add(moreTabSectionPosition, newMenu);
			} else {
				if (generalSectionPosition != -1) {
					menuItems.add(menuItems.size() - 1, newMenu);
				} else {
					menuItems.add(menuItems.size(), newMenu);
				}
			}
		}
	}

	private void updateMenu() {
		try {
			if (menuAdapter != null) {
				menuAdapter.clear();
				if (menuItems != null && menuItems.size() > 0) {
					for (MenuConfiguration.MenuSection menuSection : menuItems) {
						menuAdapter.add(menuSection);
					}
				}

				menuAdapter.notifyDataSetChanged();

				// expand all container menu
				int count = menuAdapter.getGroupCount();
				for (int position = 0; position < count; position++) {
					leftMenuList.expandGroup(position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_button) {
			view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
			((EditText) view.findViewById(R.id.searchLeftBox)).setText("");

			onScrollStateChanged(null, 0);
		} else if (v.getId() == R.id.meg_text) {
			Resources resources = getActivity().getResources();
			String title = resources.getResourceEntryName(R.id.menu_section_meg);
			String meglink = "meglink://general/meg";
			handleMenuAction(title, null, 0, meglink);
		} else if (v.getId() == R.id.licenses) {
			String title = "Licenses";
			String meglink = "meglink://general/licenses";
			handleMenuAction(title, null, 0, meglink);
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean result = false;
		if (parent.getTag().equals(MENU_LIST)) {
			if (!v.isPressed()) {
				// mark only the selected item as pressed

				v.setPressed(true);

				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = parent.getChildAt(i);
					if (v != child) {
						child.setPressed(false);
					}
				}

				menuAdapter.setSelected(groupPosition, childPosition);
			}

			if (menuAdapter.getChild(groupPosition, childPosition) instanceof MenuItem) {
				MenuConfiguration.MenuItem leftMenu = (MenuItem) menuAdapter
						.getChild(groupPosition, childPosition);
				String title = leftMenu.getTitle();
				String loc = leftMenu.getLocation();

				handleMenuAction(title, null, 0, loc);
			}

		} else if (parent.getTag().equals(SEARCH_LIST)) {

			// hide keyboard
			onScrollStateChanged(null, 0);

			CustomSimpleCursorAdapter cursorAdapter = searchListAdapter
					.getGroupAdapter(groupPosition);
			Cursor c = (Cursor) cursorAdapter.getItem(childPosition);
			String uuid = c.getString(c
					.getColumnIndex(EntityColumns.UUID));
			DatabaseEntityAliases entity = null;
			int listId = cursorAdapter.getQueryProvider().listId;
			if (listId == R.id.menu_section_your_event_sessions) {
				entity = DatabaseEntityAliases.SESSION;
			} else if (listId == R.id.menu_section_your_event_exhibitors) {
				entity = DatabaseEntityAliases.BOOTH;
			} else if (listId == R.id.menu_section_your_event_documents) {
				Cursor documentCursor = (Cursor) cursorAdapter
						.getItem(childPosition);
				FragmentUtils.downloadDocument(
						getActivity(),
						documentCursor.getString(documentCursor
								.getColumnIndex(EntityColumns.UUID)));
				return true;

			} else if (listId == R.id.menu_section_meg_persons) {
				entity = DatabaseEntityAliases.PERSON;
			} else if (listId == R.id.menu_section_your_event_products) {
				entity = DatabaseEntityAliases.PRODUCT;
			} else if (listId == R.id.menu_section_your_event_categories) {
				entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
			}

			ListQueryProvider queryProvider = new ListQueryProvider(
					cursorAdapter.getQueryProvider());
			if (searchQuery != null && searchQuery.length > 0) {
				if (!TextUtils.isEmpty(queryProvider.query)) {
					queryProvider.query += " and ";
				} else {
					queryProvider.query = "";
				}
				queryProvider.query += EntityColumns.ROW_TOP
						+ searchQuery[0];
			}

			if (entity != null) {
				String meglink = new StringBuilder().append("meglink://")
						.append(entity.name()).append("/").append(uuid)
						.toString();
				handleSearchResultsItemSelection(queryProvider, childPosition,
						meglink);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Handles the action defined for a selected menu item/sub-item.
	 * 
	 * @param title
	 *            The selected menu/sub-menu item title
	 * @param queryProvider
	 *            The menu/sub-menu item related query provider
	 * @param position
	 *            The selected item position
	 * @param meglink
	 *            The Meglink retrieved from the item
	 */
	private void handleMenuAction(String title, ListQueryProvider queryProvider, int position, String meglink) {
		LoggingUtils.logEventInGA(getActivity(), "Menu screen",
				"Menu Item", LocalizationManager.getString(title));

		FragmentLauncher.handleMeglink(getActivity(), title, meglink, position, queryProvider);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (id == 10) {
			loader = new CursorLoader(getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.MORE_TAB),
					new String[] { EntityColumns.UUID,
							EntityColumns.VALUE },
					EntityColumns.TITLE
							+ "='news_feed'", null, null);
		} else if (id == 11) {
			loader = new CursorLoader(getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.MORE_TAB),
					null, null, null, EntityColumns.ITEM_ORDER);
		} else if (id == 12) {
			loader = new CursorLoader(getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.EVENT_NEWS),
					new String[] { EntityColumns._ID },
					EntityColumns.EVENT_NEWS.READ
							+ "=0",
					null, DatabaseEntityHelper
							.getSortOrder(DatabaseEntityAliases.EVENT_NEWS));
		} else {
			if (isSearchEnabled()) {
				if (searchQuery == null) {
					searchQuery = new String[] { " = '---'" };
				}
				CustomSimpleCursorAdapter adapter = searchResultOrder.get(id);
				ListQueryProvider queryProvider = adapter.getQueryProvider();

				loader = Utils.cursorLoaderForQuery(getActivity(),
						queryProvider, searchQuery);
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 10) {
			NewsRSSDownloadManagerTask rssTask = new NewsRSSDownloadManagerTask(
					getActivity());
			rssTask.execute();

			updateMenu();
		} else if (loader.getId() == 11) {

			addMoreTabItems(cursor);

			updateMenu();

		} else if (loader.getId() == 12) {
			if (menuAdapter != null && cursor != null) {
				menuAdapter.setUnreadEventNewsitems(cursor.getCount());
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			ExpandableListView searchListView = (ExpandableListView) view
					.findViewById(R.id.omniSearchList);

			i++;

			int loaderId = loader.getId();
			CustomSimpleCursorAdapter adapter = searchResultOrder.get(loader
					.getId());
			if (cursor != null && cursor.getCount() > 0) {
				adapter.changeCursor(cursor);
				int index = searchListAdapter.addGroup(adapter);
				if (searchListView.getCount() > index) {
					if (!searchListView.isGroupExpanded(index)) {
						searchListView.expandGroup(index);
					}
				}
			} else {
				searchListAdapter.removeGroup(adapter);
			}
			int count = 0;
			for (int i = 0; i < loaderId; i++) {
				int size = searchResultOrder.get(i).getCount();
				if (size > 0) {
					count += size + 1;
				}
			}

			adapter.setImageServiceComponents(
					(ExpandableListView) view.findViewById(R.id.omniSearchList),
					activityComponent, count + 1);
			searchListAdapter.notifyDataSetChanged();

			if (searchResultOrder.size() > loader.getId() + 1) {
				getLoaderManager().restartLoader(loader.getId() + 1, null, this);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isSearchEnabled()) {
			InputMethodManager mgr = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			EditText searchBox = (EditText) this.view
					.findViewById(R.id.searchLeftBox);
			if (searchBox != null) {
				mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			}
		}
	}

	private void addMenuSearchListView() {
		searchResultOrder = new ArrayList<CustomSimpleCursorAdapter>();

		String[] filterColumns = null;
		if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled()) {
			List<String> filterColumnsList = new ArrayList<String>();
			filterColumnsList.add(EntityColumns.DESCRIPTION);
			filterColumns = new String[filterColumnsList.size()];
			filterColumnsList.toArray(filterColumns);
		}

		addListQuery(R.id.menu_section_your_event_exhibitors, null,
				filterColumns);

		addListQuery(R.id.menu_section_your_event_categories, null, null);
		addListQuery(R.id.menu_section_your_event_products, null, filterColumns);
		addListQuery(R.id.menu_section_your_event_sessions, null, filterColumns);

		if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
			DatabaseEntityAliases alias = DatabaseEntityAliases.DOCUMENT;
			SharedPreferences sharedPreferences = EventsManager
					.getEventSharedPreferences(getActivity());
			if (sharedPreferences.getBoolean(alias + "_authenticated", false)) {
				addListQuery(R.id.menu_section_your_event_documents, null,
						filterColumns);
			} else {
				String query = DatabaseUtils.documentsQuery(getActivity());
				addListQuery(R.id.menu_section_your_event_documents, query,
						filterColumns);
			}
		} else {
			addListQuery(R.id.menu_section_your_event_documents, null,
					filterColumns);
		}

		addListQuery(R.id.menu_section_meg_persons, null, filterColumns);

		searchListAdapter = new SearchAdapter(searchResultOrder);
		ExpandableListView searchListView = (ExpandableListView) view
				.findViewById(R.id.omniSearchList);
		searchListView.setTag(SEARCH_LIST);
		searchListView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnChildClickListener(this);
		searchListView.setOnScrollListener(this);
		searchListView.setFastScrollEnabled(true);

		view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		view.findViewById(R.id.cancel_button).setOnClickListener(this);
		((TextView) view.findViewById(R.id.searchLeftBox))
				.addTextChangedListener(this);
		getLoaderManager().restartLoader(1, null, this);
	}

	private CustomSimpleCursorAdapter addListQuery(int listId, String query,
			String[] filterColumns) {
		DatabaseEntityAliases entity = DatabaseEntityHelper
				.resolveToDatabaseEntity(listId);
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(
				getActivity(), entity, 0);
		adapter.getQueryProvider().listId = listId;
		adapter.getQueryProvider().filterColumn = EntityColumns.ROW_TOP;
		if (query != null) {
			adapter.getQueryProvider().query = query;
		}
		if (filterColumns != null) {
			adapter.getQueryProvider().filterColumns = filterColumns;
		}
		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.omniSearchList);
		adapter.setImageServiceComponents(listView, activityComponent, 0);
		searchResultOrder.add(adapter);

		return adapter;
	}

	private void handleSearchResultsItemSelection(
			ListQueryProvider queryProvider, int childPosition, String meglink) {
		FragmentLauncher.handleMeglink(getActivity(), null, meglink,
				childPosition, queryProvider);
	}

	private void hideSearchResultsList() {
		if (view != null) {
			view.findViewById(R.id.menuList).setVisibility(View.VISIBLE);
			view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
			view.findViewById(R.id.megText).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mHandler.removeCallbacks(searchQueryRunnable);
		final String text = ((EditText) view.findViewById(R.id.searchLeftBox))
				.getText().toString();

		if (TextUtils.isEmpty(text)) {
			view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
		}

		searchQueryRunnable = new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(text)) {
					hideSearchResultsList();
				} else {
					view.findViewById(R.id.menuList).setVisibility(View.GONE);
					view.findViewById(R.id.megText).setVisibility(View.GONE);
					view.findViewById(R.id.omniSearchList).setVisibility(
							View.VISIBLE);
					// quotes are doubled so the text stays inside the SQL literal
					String escapedText = text.replace("'", "''");
					searchQuery = new String[] {
							" like '%" + escapedText.toLowerCase() + "%'",
							" like '%" + escapedText.toUpperCase() + "%'" };
					if (searchResultOrder.size() > 0) {
						getLoaderManager().restartLoader(0, null,
								MenuFragment.this);
					}
				}
			}
		};

		mHandler.postDelayed(searchQueryRunnable, 200);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// -------------Broadcast receivers handling------------

	private void registerBroadcastReceivers() {
		getActivity().registerReceiver(
				broadcastReceiver,
				new IntentFilter(
						"BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter("BROADCAST_UPDATE_MENU_ADAPTER"));
	}

	private void unregisterBroadcastReceivers() {
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(
						broadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage(
					"Error unregistering broadcast receivers", null);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				String packageName = intent
						.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");

				if ("android_i18n".equals(packageName)) {
					refreshMenuAdapter();
				}

				if ("android_menu".equals(packageName)) {
					createOrUpdateMenuList();
				}
			} else if (intent
					.getAction()
					.equals("BROADCAST_UPDATE_MENU_ADAPTER")) {
				refreshMenuAdapter();
			}
		}
	};

	private void refreshMenuAdapter() {
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	private void createOrUpdateMenuList() {
		configureMenuItems();

		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		} else {
			menuAdapter = new MenuAdapter(getActivity(),
					new Vector<MenuSection>());
		}

		getLoaderManager().restartLoader(10, null, this);
		getLoaderManager().restartLoader(11, null, this);
		getLoaderManager().restartLoader(12, null, this);
	}

}
