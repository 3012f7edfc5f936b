/*
 * Hosts one of two child fragments in the mapModeContainer: a map view or a halls list. It
 * switches between them from the bottom bar's right button and remembers the current mode in the
 * parameters bundle, so that re-creation restores it. A single floor cursor adapter, filled by
 * loader 10 with the locations shown as maps, is shared by the bottom-bar spinner and whichever
 * child is showing. The action bar, menu, bottom bar and key events are handed to the current
 * child first. The parent handles only the mode toggle and remembers the selected floor index.
 */
package com.meldavo.map;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.Utils;

public class MapParentViewFragment extends BaseFragment implements BaseFragment.OnCreateBottomBarListener, LoaderManager.LoaderCallbacks<Cursor>{

	//Parameters
	public final static String KEY_SELECTED_FLOOR_INDEX = "selectedFloorIndex";
	/**
	 * Keys into the parameters bundle; KEY_MAP_MODE holds a MapMode name and is read back with
	 * MapMode.valueOf.
	 */
	public static String KEY_MAP_MODE = "mapMode";
	public static String KEY_FOCUSING_ANNOTATION = "focusingAnnotation";
	public static String KEY_FOCUSING_LOCATION = "focusingLocation";
	public static String KEY_FROM_NODE_UUID = "fromNode";
	public static String KEY_TO_NODE_UUID = "toNode";

	enum MapMode{MAP_VIEW, LIST_VIEW};
	/**
	 * Set by setHallsListVisibility when at least one location has booth locations; decides
	 * whether the map child shows its right button.
	 */
	boolean visibleHallsList = false;
	/**
	 * Stays null until the first switchToMode on a fresh create, which is what makes that first
	 * child commit run without a fade.
	 */
	private MapMode mapMode;
	/**
	 * One adapter shared by the spinner and both child kinds, so a floor reload from loader 10
	 * reaches all of them.
	 */
	private CustomSimpleCursorAdapter floorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Defaults to the map view when the caller gave no mode.
		if(TextUtils.isEmpty(getParameters().getString(KEY_MAP_MODE))){
			getParameters().putString(KEY_MAP_MODE, MapMode.MAP_VIEW.name());
		}

		// Only on re-creation is the saved mode copied into mapMode; switchToMode then sees no
		// change and does not replace the child that the fragment manager already restored.
		if(savedInstanceState != null){
			mapMode = MapMode.valueOf(getParameters().getString(KEY_MAP_MODE));
		}

		floorAdapter = new CustomSimpleCursorAdapter(
			getActivity(), 
			R.layout.maps_fragment_action_bar_botton_spinner_item, 
			null, 
			new String[]{EntityColumns.FLOOR_LABEL}, 
			new int[]{android.R.id.text1});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return View.inflate(getActivity(), R.layout.map_view_parent, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Must run before switchToMode, which reads the query and visibleHallsList that this call
		// sets.
		setHallsListVisibility();
		switchToMode(MapMode.valueOf(getParameters().getString(KEY_MAP_MODE)));

		// commit() runs later, so this finds the child restored from saved state, if any, and
		// gives it the adapter newly made in onCreate.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if(fragment instanceof MapViewFragment){
			((MapViewFragment)fragment).setFloorAdapter(floorAdapter);
		}else if(fragment instanceof MapHallsListViewFragment){
			((MapHallsListViewFragment)fragment).setFloorAdapter(floorAdapter);
		}

		// restartLoader, unlike initLoader, always runs a fresh floor query, even when a loader
		// with id 10 already exists.
		getLoaderManager().restartLoader(10, null, this);
	}

	String query = null;

	private void setHallsListVisibility(){
		String locationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
		String boothLocationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);

		// Joins locations to booth locations and groups by location UUID, so each row is one
		// location together with its count of booth locations.
		query = 
			"select " 
					+ locationTableName + "._id," 
					+ locationTableName + "." + ((EntityColumns.LOCATION) null).ROW_TOP + ", "
					+ "count(" + boothLocationTableName + "." + EntityColumns.BOOTH_LOCATION.UUID + ") as counted_elements, " 
					+ locationTableName  + "." + ((EntityColumns.LOCATION) null).UUID + " from " + locationTableName
			+ " join " 
					+ boothLocationTableName
			+ " on " 
					+ boothLocationTableName  + "." + EntityColumns.BOOTH_LOCATION.LOCATION + "=" + locationTableName + "." + ((EntityColumns.LOCATION) null).UUID
			+ " group by " 
					+ locationTableName + "." + ((EntityColumns.LOCATION) null).UUID;

		// The whole select is passed in the selection slot of the resolver query; the same string
		// is later given to the halls list child through setQuery.
		Cursor c = getActivity().getContentResolver().query(
				DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
				null,	
				query,
				null,
				EntityColumns.ROW_TOP + " raw");

		if(c != null){
			// One returned row is enough: at least one location has booths, so the halls list is
			// worth offering.
			if(c.moveToFirst() && c.getCount() > 0){
				visibleHallsList = true;
			}
			c.close();
		}
	}

	private void switchToMode(MapMode mode){
		MainActivity.setShortcutSelected("meglink://maps/collection", getActivity());
		switch (mode) {
			case LIST_VIEW:
				// The child is replaced only when the mode really changes, so asking for the
				// current mode again commits nothing.
				if(mapMode != MapMode.LIST_VIEW){
					MapHallsListViewFragment fragment = MapHallsListViewFragment.newInstance("meglink://maps/collection");
					fragment.setQuery(query);
					fragment.setFloorAdapter(floorAdapter);
					
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();;

					// With no earlier mode this is the first display, so the child appears without
					// a fade.
					if(mapMode != null){
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					}

					transaction.replace(R.id.mapModeContainer, fragment).commit();
				}
				break;
			case MAP_VIEW:
				if(mapMode == null || mapMode == MapMode.LIST_VIEW){
					MapViewFragment fragment = new MapViewFragment();
					// The map child shares this fragment's parameters bundle, so focus and
					// navigation keys set by focusAnnotation or navigation reach it.
					fragment.setParameters(getParameters());
					fragment.setRightButtonVisibility(visibleHallsList);
					fragment.setFloorAdapter(floorAdapter);

					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.mapModeContainer, fragment);

					if(mapMode != null){
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					}

					transaction.commit();
				}
				break;
			default:
				break;
		}

		// Runs for every call, including when nothing was replaced, and writes the mode back so
		// that re-creation restores it.
		mapMode = mode;
		getParameters().putString(KEY_MAP_MODE, mapMode.name());
	}

	@Override
	public boolean shouldDisplayActionBar(){
		// Asks the current child; the base behaviour is used only when no child is attached yet.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if(fragment != null){
			return fragment.shouldDisplayActionBar();
		}
		return super.shouldDisplayActionBar();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_maps"));

		//Redirect action bar stuff to childs fragments
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		// The child adds its items first and the home item is added after them.
		fragment.onCreateOptionsMenu(menu, inflater);

		//Add the enabled home menu item
		addHomeMenuItem(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		// The child gets the first chance; the base handler runs only when the child does not
		// consume the item.
		boolean itemSelected = fragment.onOptionsItemSelected(item);
		if(!itemSelected){
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	@Override
	public boolean onCreateBottomBar(View bottomBar){
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if(fragment instanceof OnCreateBottomBarListener){

			// The floor spinner is only set up when the current child handles the bottom bar. The
			// adapter is set only once: setting it again reports a selection nobody made.
			Spinner spinner = (Spinner)getBottomActionBar().findViewById(R.id.bottomActionBarSpinner);
			if(spinner.getAdapter() != floorAdapter)
				spinner.setAdapter(floorAdapter);
			if(getParameters() != null){
				// The stored index defaults to 0 and is applied only while it is in range: with
				// index 2 and three floors it is selected, with one floor it is left alone.
				int selectedPosition = getParameters().getInt(KEY_SELECTED_FLOOR_INDEX, 0);
				if(floorAdapter.getCount() > selectedPosition){
					spinner.setSelection(selectedPosition);
				}
			}

			return ((OnCreateBottomBarListener)fragment).onCreateBottomBar(bottomBar);
		}
		return false;
	}

	@Override
	public boolean onBottomBarItemClick(int buttonId){

		boolean processed = false;
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		// Bottom-bar clicks go to the child first; only a right-icon click that the child leaves
		// unhandled toggles the mode here.
		if(fragment instanceof OnCreateBottomBarListener){
			processed = ((OnCreateBottomBarListener)fragment).onBottomBarItemClick(buttonId);
			if(!processed){
				switch (buttonId) {
					case R.id.bottomActionRightIcon:
						// Analytics events are logged only on the switch into the halls list, not
						// on the way back.
						if(mapMode != MapMode.LIST_VIEW){
							LoggingUtils.logInAnalytics(
								getActivity().getApplicationContext(), 
								"switched_to_screen|meglink://map_halls_list/");
							
							LoggingUtils.logEventInGA(getActivity(), "Map screen", "Halls list", null);
							
							switchToMode(MapMode.LIST_VIEW);
						}else{
							switchToMode(MapMode.MAP_VIEW);
						}
						processed = true;
						break;
					default:
						break;
				}
			}
		}
		return processed;
	}

	@Override
	public boolean onBottomBarSpinnerItemSelected(int position){
		// The index is stored before forwarding, so a later bottom-bar rebuild or floor reload can
		// restore it.
		getParameters().putInt(KEY_SELECTED_FLOOR_INDEX, position);

		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if(fragment instanceof OnCreateBottomBarListener){
			return ((OnCreateBottomBarListener)fragment).onBottomBarSpinnerItemSelected(position);
		}
		return false;
	}

	/**
	 * Builds a parent in map mode carrying the annotation and location to focus, and pushes it
	 * onto the activity's back stack.
	 */
	public static void focusAnnotation(FragmentActivity activity, String annotationUuid, String location){
		MapParentViewFragment mapViewParent = new MapParentViewFragment();
		Bundle b = new Bundle();
		b.putString(KEY_MAP_MODE, MapMode.MAP_VIEW.name());
		b.putString(KEY_FOCUSING_ANNOTATION, annotationUuid);
		b.putString(KEY_FOCUSING_LOCATION, location);
		mapViewParent.setParameters(b);

		pushFragmentToBackStack(activity.getSupportFragmentManager(), mapViewParent, "meglink://maps/collection", activity);
	}

	/**
	 * Asks for map mode with route end points and the enableNavigation flag. The fragment is
	 * returned without being pushed, so the caller must show it.
	 */
	public static MapParentViewFragment navigation(String fromBoothLocation, String toBoothLocation){
		MapParentViewFragment mapViewParent = new MapParentViewFragment();
		Bundle b = new Bundle();
		b.putString(KEY_MAP_MODE, MapMode.MAP_VIEW.name());
		b.putString(KEY_FROM_NODE_UUID, fromBoothLocation);
		b.putString(KEY_TO_NODE_UUID, toBoothLocation);
		b.putBoolean("enableNavigation", true);
		mapViewParent.setParameters(b);
		return mapViewParent;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		switch (id) {			
			case 10:	// Floor Adapter
				String[] projection;
				// The fifth column is the image URL or the original map URL, depending on
				// Utils.showMapsImages(); the other four are always the same.
				if(Utils.showMapsImages()){
					projection = new String[]{
							BaseColumns._ID, 
							EntityColumns.UUID, 
							EntityColumns.FLOOR_LABEL, 
							EntityColumns.MEG_BB10_IMAGE_FULL_URL,
							EntityColumns.ROW_TOP
					};
				}else{
					projection = new String[]{
							BaseColumns._ID, 
							EntityColumns.UUID, 
							EntityColumns.FLOOR_LABEL, 
							EntityColumns.MAP_ORIGINAL_FULL_URL,
							EntityColumns.ROW_TOP
					};
				}
				return new CursorLoader(
						getActivity(), 
						DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION), 
						projection, 
						EntityColumns.DISPLAY_AS_MAP + "=1", 
						null, 
						DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION));
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
		switch (loader.getId()){
			case 10:
				if(cursor != null){
					// changeCursor closes the adapter's previous cursor.
					floorAdapter.changeCursor(cursor);
					floorAdapter.notifyDataSetChanged();
					
					// After each reload the remembered floor index is applied again if in range,
					// as in onCreateBottomBar, and sent to the child so it shows that floor.
					int selectedPosition = getParameters().getInt(KEY_SELECTED_FLOOR_INDEX, 0);
					Spinner spinner = (Spinner)getBottomActionBar().findViewById(R.id.bottomActionBarSpinner);
					if(floorAdapter.getCount() > selectedPosition){
						spinner.setSelection(selectedPosition);
					}
					
					BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
					if(fragment instanceof OnCreateBottomBarListener){
						((OnCreateBottomBarListener)fragment).onBottomBarSpinnerItemSelected(selectedPosition);
					}
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event){
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		// Key events go to the child with no fallback here.
		return fragment.onKey(v, keyCode, event);
	}

	@Override
	public void onResume(){
	    super.onResume();
		MainActivity.setShortcutSelected("meglink://maps/collection", getActivity());
		// Forces the menu to be rebuilt, so onCreateOptionsMenu asks the current child again.
		getActivity().supportInvalidateOptionsMenu();
	}
}
