/*
 * Shows one tab per location row read from the LOCATION content URI, and gives each tab a booth
 * list filtered to the booths placed at that location. Location rows come through loader 3 into a
 * SimpleCursorAdapter, whose rows become the tabs, with ROW_TOP as each tab title. getFragment
 * later reads the location UUID from the row at the tab's position. setFloorAdapter must be called
 * before the loader is created, because onCreateLoader reads its count. setQuery supplies the
 * location selection used the next time the loader restarts. The bottom bar shows a spinner;
 * picking an item in it re-runs the location query.
 */
package com.meldavo.map;

import static com.meldavo.database.generated.EntityColumns.ROW_TOP;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.meldavo.R;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns.BOOTH;
import com.meldavo.database.generated.EntityColumns.BOOTH_LOCATION;
import com.meldavo.database.generated.EntityColumns.LOCATION;
import com.meldavo.database.generated.EntityColumns.TRACK;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;

/**
 * Shows one tab per location, each listing the booths placed at that
 * location.
 */

public class MapHallsListViewFragment extends TabsViewFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, BaseFragment.OnCreateBottomBarListener {

	/**
	 * Holds the location cursor; each row is one tab, and getFragment reads the row at the tab's
	 * position.
	 */
	private  SimpleCursorAdapter adapter;
    /**
     * Set from outside; onCreateLoader only builds a loader when this adapter has at least one
     * row.
     */
    private CustomSimpleCursorAdapter floorAdapter;
	/**
	 * Selection for the location query; it is passed to the CursorLoader unchanged, so null means
	 * no filter.
	 */
	String query = null;
	private String meglink;

	public MapHallsListViewFragment() {
		super();
	}

	public MapHallsListViewFragment(String meglink) {
		super(meglink);
		this.meglink = meglink;
	}

	/**
	 * The factory passes meglink both to the superclass and to the field that getFragment hands to
	 * the booth list.
	 */
	public static MapHallsListViewFragment newInstance(String meglink) {
		MapHallsListViewFragment fragment = new MapHallsListViewFragment(
				meglink);
		fragment.meglink = meglink;
		return fragment;
	}

    public void setFloorAdapter(CustomSimpleCursorAdapter floorAdapter){
        this.floorAdapter = floorAdapter;
    }
    public void setQuery(String query){
        this.query = query;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Starts with no cursor and maps each location's ROW_TOP to the tab button's radio view;
		// the cursor arrives in onLoadFinished.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.detail_view_tab_button, null,
				new String[] { LOCATION.ROW_TOP }, new int[] { R.id.radio }, 0);
		setAdapter(adapter);

		super.onActivityCreated(savedInstanceState);
		// restartLoader is used rather than initLoader, so a fresh location query runs each time;
		// id 3 must match onBottomBarSpinnerItemSelected and onDestroyView.
		getLoaderManager().restartLoader(3, null, this);
	}

	@Override
	protected Fragment getFragment(int position) {
		// The adapter's item at this position is the location cursor moved to that row, so
		// LOCATION.UUID below belongs to this tab.
		Cursor c = (Cursor) adapter.getItem(position);

		ListViewFragment list = (ListViewFragment) ListViewFragmentFactory
				.list(getActivity(), DatabaseEntityAliases.BOOTH, null, true,
						meglink);

		String boothLocationTableName = DatabaseEntityHelper
				.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
		String boothTableName = DatabaseEntityHelper
				.getTableName(DatabaseEntityAliases.BOOTH);
		String locationUuid = c.getString(c.getColumnIndex(LOCATION.UUID));
		String trackTableName = DatabaseEntityHelper
				.getTableName(DatabaseEntityAliases.TRACK);
		// The loop variable shadows the adapter field. Each query provider's join is replaced: the
		// left join keeps booths that have no track, and the inner join to booth_location keeps
		// only booths with a row for this location; for a location UUID L the clause ends with
		// booth_location.location='L'.
		for (CustomSimpleCursorAdapter adapter : list.getQueryProviderVector()) {
			adapter.getQueryProvider().join = " left join "
					+ trackTableName
					+ " on "
					+ boothTableName
					+ "."
					+ BOOTH.TRACK_UUID
					+ "="
					+ trackTableName
					+ "."
					+ TRACK.UUID
					+ "  "
					+ "join "
					+ boothLocationTableName
					+ " on "
					+ boothLocationTableName
					+ "."
					+ BOOTH_LOCATION.BOOTH
					+ " = "
					+ boothTableName
					+ "."
					+ BOOTH.UUID
					+ " "
					+ "and "
					+ boothLocationTableName
					+ "."
					+ BOOTH_LOCATION.LOCATION
					+ "='"
					+ locationUuid + "'";
		}
		return list;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // When the floor adapter is empty, no loader is built and null is returned.
        if(floorAdapter.getCount()>0) {
           cursorLoader = new CursorLoader(getActivity());
            Uri uri = null;
            uri = DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION);
            cursorLoader.setUri(uri);
            cursorLoader.setSortOrder(ROW_TOP + "raw");
                cursorLoader.setSelection(query);

        }
        return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor closes the previous cursor; the tabs are then rebuilt from the new rows.
		adapter.changeCursor(data);
		notifyDatasetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// Rebuilds the options menu each time this fragment comes back to the foreground.
		activity.supportInvalidateOptionsMenu();
	}

    @Override
    public void onDestroyView() {
        // Stops loader 3 before the view goes away, so it delivers no more cursors to the adapter.
        getLoaderManager().destroyLoader(3);
        super.onDestroyView();
    }

	@Override
	public boolean onCreateBottomBar(View bottomBar) {
		ImageButton leftBottomIcon = (ImageButton) bottomBar
				.findViewById(R.id.bottomActionLeftIcon);
		ImageButton rightBottomIcon = (ImageButton) bottomBar
				.findViewById(R.id.bottomActionRightIcon);
		// Resource 0 clears the left icon.
		leftBottomIcon.setImageResource(0);
		rightBottomIcon
				.setImageResource(R.drawable.action_location);
		rightBottomIcon.setEnabled(true);
        Spinner bottomBarSpinner = (Spinner) bottomBar
                .findViewById(R.id.bottomActionBarSpinner);
        // Shows the spinner whose selections arrive in onBottomBarSpinnerItemSelected.
        bottomBarSpinner.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onBottomBarItemClick(int buttonId) {
		return false;
	}

	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {

        // The selected position is not used here; the reload uses whatever query and floor adapter
        // are set at that moment.
        getLoaderManager().restartLoader(3, null, this);

		return true;
	}
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return false;
    }

}
