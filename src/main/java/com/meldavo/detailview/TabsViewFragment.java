/*
 * Shows a strip of radio-button tabs above a ViewPager and keeps the two in step, with the page
 * fragments supplied by a subclass through getFragment. TabsAdapter wraps a BaseAdapter given to
 * setAdapter and adds one checked radio per tab; ContentAdapter takes its page count from that tab
 * strip. A tab click scrolls the pager, a swipe marks the tab, and both paths pass the entity
 * alias from the tab view's tag to setFavoritesFilterAdapter, which may switch the action bar into
 * list navigation with sort options. pageSelected is saved and restored with instance state and
 * reapplied on resume. While resumed, a receiver rebuilds both strips when an update broadcast for
 * "android_i18n" arrives.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.FavoritesFilterItem;
import com.meldavo.main.BaseFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class TabsViewFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener {

	/**
	 * Passed to setIncludedInShortcuts on view creation and on resume; it is null when the
	 * no-argument constructor is used.
	 */
	String location;

	private TabsAdapter adapter;

	/**
	 * Page fragments keyed by position, filled by ContentAdapter.getItem and read by
	 * getCachedFragment. A recreated page overwrites its entry; entries are dropped only in
	 * onDestroy.
	 */
	Hashtable<Integer, Fragment> selectedFragment;

	/**
	 * Random id in 0..Integer.MAX_VALUE-1 given to the inflated pager, so getViewPager and
	 * onDestroyView can find this instance's pager by id.
	 */
	private int viewPagerId;

	/**
	 * Current page index: written by onPageSelected and setPageSelected, saved under
	 * "pageSelected", and reapplied in onResume and notifyDatasetChanged.
	 */
	private int pageSelected;

	/**
	 * indicate if the favorite filter is enabled, the value depends also on {@link CurrentEventConfigurationProvider#isFavoritesFilterEnabled()}
	 */
	private boolean favoritesFilterEnabled;

	/**
	 * Last sort-option adapter built by setFavoritesFilterAdapter; it is kept even after the
	 * action bar returns to standard navigation.
	 */
	private ArrayAdapter<FavoritesFilterItem> favoritesFilterAdapter;

	public TabsViewFragment() {
		this(null);

	}

	public TabsViewFragment(String meglink) {
		super();
		location = meglink;
		// Drawn once per instance, so the id stays the same when this fragment's view is
		// recreated.
		viewPagerId = new Random().nextInt(Integer.MAX_VALUE);
		adapter = new TabsAdapter();
		selectedFragment = new Hashtable<Integer, Fragment>();
		setLayout(R.layout.detail_view_tabs_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);

		if (pager != null) {
			// A pager still carrying this id from an earlier view is emptied and detached, so that
			// after the id is given to the new pager, lookups by id find the new one.
			ViewPager oldPager = (ViewPager) getActivity().findViewById(viewPagerId);

			if (oldPager != null) {
				System.out.println("OlodPager exists");
				oldPager.setAdapter(null);
				ViewGroup parent = (ViewGroup) oldPager.getParent();
				if (parent != null) {
					parent.removeView(oldPager);
				}
			}

			pager.setId(viewPagerId);

			// Keeps two pages on each side alive, so up to five page fragments exist at once.
			pager.setOffscreenPageLimit(2);
		}
		setIncludedInShortcuts(this.location);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		HorizontalListView tabsView = getHorizontalListView();

		// The tab adapter is attached before the pager adapter because ContentAdapter.getCount
		// reads the tab strip's adapter; with it missing the pager would report zero pages.
		tabsView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		tabsView.setOnItemSelectedListener(this);
		ViewPager pager = getViewPager();

		// An existing pager adapter is only refreshed. Otherwise a ContentAdapter on the child
		// fragment manager is created, which nests the page fragments inside this fragment.
		if (pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
		} else {
			pager.setAdapter(new ContentAdapter(getChildFragmentManager()));
		}

		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onResume() {

		registerBroadcastReceivers();
		// Re-marks the stored page on the tab strip. This needs the view, which exists by resume,
		// and may rebuild the sort options.
		adapter.setSelectedIndex(pageSelected);
		super.onResume();
		setIncludedInShortcuts(this.location);
	}

	@Override
	public void onDestroyView() {
		// Detaches the pager found by id before the view is torn down.
		ViewPager oldPager = (ViewPager) getActivity().findViewById(viewPagerId);
		if (oldPager != null) {
			ViewGroup parent = (ViewGroup) oldPager.getParent();
			if (parent != null) {
				parent.removeView(oldPager);
			}
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// After this, adapter and selectedFragment are null, so no tab, page or setAdapter call
		// may run later.
		adapter = null;
		selectedFragment.clear();
		selectedFragment = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		unregisterBroadcastReceivers();

		// Undoes the list navigation that setFavoritesFilterAdapter may have set, so other screens
		// get the standard bar with a title.
		if (getActionBar() != null) {
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar().setDisplayShowTitleEnabled(true);
		}
		super.onPause();
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		// The key must match the one read in restoreInstanceState.
		outState.putInt("pageSelected", pageSelected);
		super.saveInstanceState(outState);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// Without a bundle the current value stays: 0 by default, or whatever setPageSelected set.
		if (savedInstanceState != null) {
			pageSelected = savedInstanceState.getInt("pageSelected");
		}
	}

	public ViewPager getViewPager() {
		// Needs a live view; getView() is null before onCreateView and after the view is
		// destroyed.
		return (ViewPager) getView().findViewById(viewPagerId);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		adapter.setSelectedIndex(position);

		pageSelected = position;

		// setSelectedIndex has already made position the checked index, so building this view
		// checks its radio and calls setFavoritesFilterAdapter once; the call below runs it again
		// with the tag.
		View view = adapter.getView(position, null, null);

		if (view != null) {
			DatabaseEntityHelper.DatabaseEntityAliases entity = (DatabaseEntityHelper.DatabaseEntityAliases) view.getTag();
			setFavoritesFilterAdapter(entity);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// action starts false, so every item goes to the base class.
		boolean action = false;

		if (!action) {
			action = super.onOptionsItemSelected(item);
		}

		return action;

	}

	public BaseFragment getCachedFragment(int position) {
		// Returns null for a position whose page has not been created yet.
		return (BaseFragment) selectedFragment.get(position);
	}

	HorizontalListView getHorizontalListView() {
		return getView() != null ? (HorizontalListView) getView().findViewById(R.id.horizontalListView) : null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Scrolling the pager fires onPageSelected, which then re-marks the tab strip.
		getViewPager().setCurrentItem(position, true);

		DatabaseEntityHelper.DatabaseEntityAliases tag = (DatabaseEntityHelper.DatabaseEntityAliases) view.getTag();

		setFavoritesFilterAdapter(tag);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void updateFragmentAfterPackageUpdates() {
		notifyDatasetChanged();
	}

	/**
	 * Called by ContentAdapter.getItem whenever the pager needs a new instance for a position;
	 * positions range over the tab count.
	 */
	protected abstract Fragment getFragment(int position);

	public void setPageSelected(int pageSelected) {
		this.pageSelected = pageSelected;
	}

	public int getPageSelected() {
		return pageSelected;
	}

	/**
	 * The tabs are refreshed first because ContentAdapter.getCount reads their count.
	 * ContentAdapter.notifyDataSetChanged then clears its list of known fragments, so every
	 * current page reports POSITION_NONE and is rebuilt before pageSelected is shown again.
	 */
	protected final void notifyDatasetChanged() {

		// notify horizontal ListView that the data changes.
		ViewPager pager = getViewPager();

		if (getHorizontalListView() != null && getHorizontalListView().getAdapter() != null) {
			((BaseAdapter) getHorizontalListView().getAdapter()).notifyDataSetChanged();
		}

		if (pager != null && pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
			pager.setCurrentItem(pageSelected);

			if (getView() != null && getHorizontalListView() != null) {
				adapter.setSelectedIndex(pageSelected);
			}

		}

	}

	public void setAdapter(BaseAdapter listAdapter) {
		// Replaces the wrapped tab source, then rebuilds tabs and pages.
		adapter.setAdapter(listAdapter);
		notifyDatasetChanged();
	}

	public void setFavoritesFilterEnabled(boolean favoritesFilterEnabled) {
		// Stores the AND of the argument and the event setting: passing true while the event
		// disables the filter stores false.
		this.favoritesFilterEnabled = favoritesFilterEnabled && CurrentEventConfigurationProvider.isFavoritesFilterEnabled();
	}

	public boolean isFavoritesFilterEnabled() {
		return favoritesFilterEnabled;
	}

	/**
	 * A null alias falls back to the checked tab's entity. Nothing changes when the filter is off
	 * or no entity is found. BOOTH always gets alphabetical with 0, then optional location,
	 * category and track with fixed numbers 1, 2 and 3, so a booth with only tracks gives
	 * [alphabetically 0, by track 3]. SESSION and SESSION_RELATED get by date 0, location 1 and
	 * track 2. Other entities give an empty list.
	 */
	private void setFavoritesFilterAdapter(DatabaseEntityHelper.DatabaseEntityAliases alias) {
		DatabaseEntityHelper.DatabaseEntityAliases entity;

		if (alias == null) {
			entity = adapter.getCurrentEntity();
		} else {
			entity = alias;
		}

		if (entity != null && isFavoritesFilterEnabled()) {

			List<FavoritesFilterItem> favoritesFilterList = new ArrayList<FavoritesFilterItem>();
			switch (entity) {
				case BOOTH:
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"), 0,
							FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
					if (DatabaseUtils.isFavoritesFilterForEntityEnabled(getActivity(), entity, EntityColumns.LOCATION_TITLE)) {
						favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1,
								FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
					}
					if (DatabaseUtils.isFavoritesFilterForEntityEnabled(getActivity(), entity, EntityColumns.FIRST_PRODUCT_CATEGORY)) {
						favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_category"), 2,
								FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY));
					}
					if (DatabaseUtils.isFavoritesFilterForEntityEnabled(getActivity(), entity, EntityColumns.TRACK_TITLE)) {
						favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 3,
								FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
					}
					break;
				case SESSION:
				case SESSION_RELATED:
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_date"), 0,
							FavoritesFilterItem.FavoritesFilterType.BY_DATE));
					if (DatabaseUtils.isFavoritesFilterForEntityEnabled(getActivity(), entity, EntityColumns.LOCATION_TITLE)) {
						favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1,
								FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
					}
					if (DatabaseUtils.isFavoritesFilterForEntityEnabled(getActivity(), entity, EntityColumns.TRACK_TITLE)) {
						favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 2,
								FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
					}
					break;
			}

			if (favoritesFilterList.size() > 0) {
				favoritesFilterAdapter = new ArrayAdapter<FavoritesFilterItem>(getActivity(), R.layout.favorite_filter_spinner_item, favoritesFilterList) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
						((TextView) v).setGravity(Gravity.CENTER);
						return v;
					}

				};

				ActionBar actionBar = getActionBar();

				if (actionBar != null) {
					// The mode is stored through setNavigationMode before being read back and
					// applied to the bar, with this fragment as the navigation callback.
					setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
					actionBar.setNavigationMode(getNavigationMode());
					actionBar.setListNavigationCallbacks(favoritesFilterAdapter, this);
				}

			} else {
				// BOOTH and session lists always hold at least one item, so only other entity
				// types reach this branch.
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.setNavigationMode(getNavigationMode());
				}
			}

		}

	}

	protected ArrayAdapter<FavoritesFilterItem> getFavoritesFilterAdapter() {
		return favoritesFilterAdapter;
	}

	private Drawable createRadioButtonSelector() {

		// The checked rectangle is inset 41dp from the top, so only the strip below that inset
		// shows primary color, like an underline; unchecked tabs are filled with light gray.
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());

		ShapeDrawable checkedShape = new ShapeDrawable(new RectShape());
		checkedShape.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		final LayerDrawable checkedLayerList = new LayerDrawable(new Drawable[] { checkedShape });
		checkedLayerList.setLayerInset(0, 0, paddingTop, 0, 0);

		ShapeDrawable unCheckedShape = new ShapeDrawable(new RectShape());
		unCheckedShape.getPaint().setColor(Color.parseColor("#e1e1e1"));

		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_checked }, checkedLayerList);
		// The empty state set matches every state and StateListDrawable uses the first match, so
		// it must be added after the checked state.
		selector.addState(new int[] {}, unCheckedShape);

		return selector;
	}

	public class TabsAdapter extends BaseAdapter {

		/**
		 * The single checked tab position, shared by getView, the listener and getCurrentEntity.
		 */
		private int checkedPosition;

		/**
		 * Records a newly checked tab's position from its tag, then walks the visible rows: others
		 * are unchecked and the target is checked, each with the listener detached to avoid
		 * re-entry. The pager is scrolled only if it shows another page.
		 */
		private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					checkedPosition = (Integer) buttonView.getTag();
				}

				HorizontalListView hlv = getHorizontalListView();
				// Only visible rows are walked; rows bound later get their state from getView.
				int count = getHorizontalListView().getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = hlv.getChildAt(i);
					RadioButton button = (RadioButton) childView.findViewById(R.id.radio);
					int buttonPosition = (Integer) button.getTag();
					if (buttonPosition != checkedPosition) {
						if (button.isChecked()) {
							button.setOnCheckedChangeListener(null);
							button.setChecked(false);
							button.setOnCheckedChangeListener(checkedChangeListener);
						}
					} else {
						button.setOnCheckedChangeListener(null);
						button.setChecked(true);
						button.setOnCheckedChangeListener(checkedChangeListener);
						ViewPager pager = getViewPager();

						if (pager.getCurrentItem() != buttonPosition) {
							pager.setCurrentItem(buttonPosition, true);
						}

						hlv.setSelection(checkedPosition);

					}
				}

			}
		};

		private BaseAdapter adapter;

		public DatabaseEntityHelper.DatabaseEntityAliases getCurrentEntity() {
			int position = checkedPosition;
			// Reads the tag of the visible child at index checkedPosition; it returns null when no
			// child is at that index.
			View childView = getHorizontalListView().getChildAt(position);
			return childView != null ? (DatabaseEntityHelper.DatabaseEntityAliases) childView.getTag() : null;
		}

		@Override
		public int getCount() {
			// Zero tabs until a source adapter is set.
			return adapter == null ? 0 : adapter.getCount();
		}

		public void setSelectedIndex(int index) {
			checkedPosition = index;

			// A null button with false skips reading a tag, so only the sync walk runs.
			checkedChangeListener.onCheckedChanged(null, false);
			getHorizontalListView().setSelection(index);

			View childView = getHorizontalListView().getChildAt(index);
			if (childView != null) {

				DatabaseEntityHelper.DatabaseEntityAliases entity = (DatabaseEntityHelper.DatabaseEntityAliases) childView.getTag();
				if (entity != null) {
					setFavoritesFilterAdapter(entity);
				}

			}

		}

		public void setAdapter(BaseAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The wrapped adapter's view must contain R.id.radio and may carry the entity alias as
			// its tag.
			View view = adapter.getView(position, convertView, parent);

			RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
			radio.setBackgroundDrawable(createRadioButtonSelector());

			// The position tag is what the listener reads back.
			radio.setTag(position);

			// The listener is detached first so that setting the state of a recycled row does not
			// start a sync walk.
			radio.setOnCheckedChangeListener(null);
			radio.setChecked(checkedPosition == position);
			radio.setOnCheckedChangeListener(checkedChangeListener);

			if (radio.isChecked()) {
				DatabaseEntityHelper.DatabaseEntityAliases entity = (DatabaseEntityHelper.DatabaseEntityAliases) view.getTag();
				if (entity != null) {
					setFavoritesFilterAdapter(entity);
				}
			}

			return view;
		}

	}

	class ContentAdapter extends FragmentStatePagerAdapter {

		/**
		 * Fragments made since the last refresh; clearing it marks all current pages stale.
		 */
		private Vector<Fragment> fragmentVector = new Vector<Fragment>();

		public ContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			HorizontalListView hlv = getHorizontalListView();
			return hlv != null && hlv.getAdapter() != null ? hlv.getAdapter().getCount() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = getFragment(position);
			// Later creations at the same position overwrite the cached fragment.
			selectedFragment.put(position, fragment);
			fragmentVector.add(fragment);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {

			// Unknown fragments give POSITION_NONE, which makes the pager destroy and recreate
			// that page.
			return fragmentVector.contains(object) ? super.getItemPosition(object) : POSITION_NONE;

		}

		@Override
		public void notifyDataSetChanged() {

			fragmentVector.clear();
			super.notifyDataSetChanged();
		}

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				// Only updates for "android_i18n" trigger a refresh.
				if ("android_i18n".equals(intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME"))) {
					updateFragmentAfterPackageUpdates();
				}
			}
		}
	};

	private void registerBroadcastReceivers() {
		// Registered in onResume and unregistered in onPause; the calls must pair, as
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}

	private void unregisterBroadcastReceivers() {

		getActivity().unregisterReceiver(broadcastReceiver);

	}

}
