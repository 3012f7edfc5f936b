/*
 * Displays one floor map document at a time with tappable hotspots, marker, booth-name and
 * favorites overlays, a booth search list, and a route-planning mode. Picking a floor in the
 * bottom bar spinner calls showMap, which loads or downloads that floor's document, re-attaches
 * the overlay views and restarts the cursor loaders whose results become hotspots, overlay content
 * and search rows. In navigation mode the user picks an origin and a destination.
 * setNavigationNode stores each end in routeView and in startNode/endNode, CalculateNavigationTask
 * computes the path once both are set, and focusRoute frames each step, changing floors when a
 * step leaves the current one. A focus request that arrives before the document is loaded waits in
 * focusingAnnotation/focusingLocation until showMap or the "pdf_loaded" broadcast applies it.
 */
package com.meldavo.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.RouteView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.listview.ListViewItemClickListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Serves as the listener for hotspot taps from the map viewer, clicks on its own buttons and on
 * tagged views, its four cursor loaders, search list scrolling and taps, and bottom bar creation
 * and clicks.
 */
public class MapViewFragment extends BaseFragment implements MuPDFActivity.OnClickHotspots,
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
		BaseFragment.OnCreateBottomBarListener, AdapterView.OnItemClickListener {

	/**
	 * Loader ids passed to restartLoader and compared in onCreateLoader and onLoadFinished; any
	 * other id, including the 0 used in onCreate, gets a null loader from onCreateLoader.
	 */
	private int BOOTH_NAMES_CURSOR = 6;
	private int FAVORITES_CURSOR = 4;
	private int SEARCH_CURSOR = 3;
	private int MAP_CURSOR = 2;

	/**
	 * Read only by onCreateBottomBar outside navigation mode, so a change shows the next time the
	 * bottom bar is built.
	 */
	private boolean visibleRightButton = false;

	/**
	 * Created lazily by showMap and reused across floor changes; it is reset to null whenever the
	 * view tree is rebuilt or destroyed, so the next showMap builds a fresh viewer.
	 */
	MuPDFActivity pdfViewer;
	/**
	 * Assigned in the InitNavigationTask constructor, so initNavigationUtils sees it non-null as
	 * soon as a task exists and never starts a second one.
	 */
	private NavigationUtils navUtils;
	/**
	 * Used to delay search queries until typing pauses.
	 */
	private Handler handler;
	/**
	 * The delayed search query that has not run yet; each new keystroke removes it before posting
	 * a replacement.
	 */
	private Runnable searchQueryRunnable;
	private CustomSimpleCursorAdapter searchAdapter;
	/**
	 * Collapsed after a search result is tapped, which also hides and empties the result list
	 * through the collapse listener.
	 */
	private ActionBarMenuItem searchMenuItem;
	private MapMarkerLayer markerLayer;
	/**
	 * Static so that the static removeMapBoothTitle can reach it; it is created only when
	 * exhibitor info is enabled, so every use checks it for null.
	 */
	private static MapBoothNamesLayer mapBoothNamesLayer;
	private MapFavoriteView mapFavoriteView;
	/**
	 * In-memory navigation flag; KEY_ENABLE_NAVIGATION in the parameters mirrors it so that
	 * onActivityCreated, onResume and onCreateBottomBar can read the mode.
	 */
	private boolean navigationEnabled;
	private RouteView routeView;
	/**
	 * Pending focus target, set by setFocusOnResume and by marker clicks in onClick; it is applied
	 * and cleared once the map document is loaded and the floor matches.
	 */
	AnnotationWrapper focusingAnnotation;
	ContentValues focusingLocation;
	public final static String KEY_ENABLE_NAVIGATION = "enableNavigation";
	/**
	 * Uuids of the route ends; bothNodesSet tests these fields rather than the nodes held by
	 * routeView.
	 */
	private String startNode;
	private String endNode;
	/**
	 * One row per floor location; the spinner position indexes it. updateNavigationSection,
	 * onCreateBottomBar and focusRoute call it without a null check, so it has to be set before
	 * the view is created.
	 */
	private CustomSimpleCursorAdapter floorAdapter;

	// for storing currently hovered annotation uuid
	public static String visibleAnnotation = null;

	/**
	 * The step last framed by focusRoute; showMap frames it again after a floor reload, and
	 * disableNavigation clears it.
	 */
	private Edge currentStep;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Route ends requested at launch; either may be null or empty, and setNodes skips the
		// empty ones.
		startNode = getParameters().getString(
				MapParentViewFragment.KEY_FROM_NODE_UUID);
		endNode = getParameters().getString(
				MapParentViewFragment.KEY_TO_NODE_UUID);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// initLoader uses id 0, which matches none of the cursor ids, so onCreateLoader returns
		// null for it.
		getLoaderManager().initLoader(0, null, this);
		markerLayer = new MapMarkerLayer(getActivity());
		// Registers this fragment as the marker layer's annotation listener.
		markerLayer.setOnAnnotationClickListener(this);
		// The booth names layer exists only when exhibitor info is enabled; later code checks both
		// the flag and null.
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
			mapBoothNamesLayer = new MapBoothNamesLayer(getActivity());
		}
		searchAdapter = AdapterFactory.adapterForId(getActivity(),
				DatabaseEntityAliases.BOOTH);
		// Search rows show the booth number under the title. The "boothNumber" column is the alias
		// that the SEARCH_CURSOR query adds.
		searchAdapter
				.setOnViewListener(new CustomSimpleCursorAdapter.OnViewListener() {

					@Override
					public void onGetView(int position, View view) {
						Cursor c = (Cursor) searchAdapter.getItem(position);
						TextView tv = (TextView) view
								.findViewById(R.id.rowBottom);
						tv.setVisibility(View.VISIBLE);
						tv.setText(c.getString(c.getColumnIndex("boothNumber")));
					}
				});
	}

	public void setFloorAdapter(CustomSimpleCursorAdapter floorAdapter) {
		this.floorAdapter = floorAdapter;
	}

	public void setRightButtonVisibility(boolean visible) {
		this.visibleRightButton = visible;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The viewer from a previous view tree is dropped, so showMap builds a new one attached to
		// this layout.
		pdfViewer = null;
		routeView = new RouteView(getActivity());
		if (CurrentEventConfigurationProvider.isMapFavoritesEnabled())
			mapFavoriteView = new MapFavoriteView(getActivity());

		View view = View.inflate(getActivity(), R.layout.map_view_modes, null);
		view.findViewById(R.id.cancelNavigationButton).setOnClickListener(this);
		MegButton btnOrigin = (MegButton) view.findViewById(R.id.origin);
		btnOrigin.setText(LocalizationManager
				.getString("map_navigation_prompt_select_origin"));
		btnOrigin.setOnClickListener(this);

		MegButton btnDestination = (MegButton) view
				.findViewById(R.id.destination);
		btnDestination.setText(LocalizationManager
				.getString("map_navigation_prompt_select_destination"));
		btnDestination.setOnClickListener(this);
		MegTextView txtVwNavigationPrompt = (MegTextView) view
				.findViewById(R.id.navigationText);
		txtVwNavigationPrompt.setText(LocalizationManager
				.getString("map_navigation_empty_placeholder"));
		view.findViewById(R.id.switchNavigationButton).setOnClickListener(this);
		// The search list stays hidden until the search loader returns at least one row.
		ListView searchList = (ListView) view.findViewById(R.id.searchResultList);
		searchList.setAdapter(searchAdapter);
		searchList.setVisibility(View.GONE);
		searchList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In navigation mode the stored route ends are re-applied. Otherwise the floor at
		// selectedFloorIndex (default 0) is shown, but only if the adapter has that many rows;
		// index 2 with two floors shows nothing.
		if (getParameters().getBoolean(KEY_ENABLE_NAVIGATION)) {
			enableNavigation();
			setNodes();
		} else if (floorAdapter != null) {
			int index = getParameters().getInt("selectedFloorIndex", 0);
			if (index < floorAdapter.getCount())
				onBottomBarSpinnerItemSelected(index);
		}
	}

	/**
	 * Resolves each non-empty stored uuid to a node row and applies it as origin or destination.
	 */
	public void setNodes() {
		if (!TextUtils.isEmpty(startNode))
			setNodesNavigation(R.id.origin_selection, startNode);
		if (!TextUtils.isEmpty(endNode))
			setNodesNavigation(R.id.destination_selection, endNode);
	}

	@Override
	public void onDestroyView() {
		// Detaches the navigation utils from routeView before the view reference is dropped.
		routeView.setNavigationUtils(null);
		pdfViewer = null;
		routeView = null;
		super.onDestroyView();
	}

	/**
	 * Shows one floor. It takes the document path from the row, downloads it if the viewer cannot
	 * open it, attaches the view and the overlays, and restarts the loaders that fill them for
	 * this location. Returns at once when there is no view to hold the map.
	 */
	private void showMap(final ContentValues location) {
		if (getView() == null) {
			return;
		}
		
		ViewGroup layout = ((ViewGroup)getView().findViewById(R.id.mapViewContainer));
		// The container holds one floor at a time, and clearing the visible annotation keeps a
		// marker from the last floor from counting as shown.
		layout.removeAllViews();
		setVisibleAnnotation(null);
		if (pdfViewer == null) {
			pdfViewer = new MuPDFActivity(getActivity());
			pdfViewer.setHotspotClickListener(MapViewFragment.this);
		}
		String mapOriginalPath = null;
		// When map images are used, every "jpg" in the image URL becomes "png": "…/floor1.jpg"
		// gives "…/floor1.png".
		if (Utils.showMapsImages()) {
			mapOriginalPath = location.getAsString(
					EntityColumns.MEG_BB10_IMAGE_FULL_URL).replace("jpg", "png");
		} else {
			mapOriginalPath = location
					.getAsString(EntityColumns.MAP_ORIGINAL_FULL_URL);
		}
		View annotaionsLayoutView = pdfViewer.getView(mapOriginalPath);
		// A null view with a known path means the document is not on hand. The download callback
		// runs showMap again with the same location, which then finds the file.
		if (annotaionsLayoutView == null && mapOriginalPath != null) {
			DocumentDownloadProgressFragment
					.downloadMap(
							location.getAsString(EntityColumns.UUID),
							getActivity(),
							location.getAsString(EntityColumns.ROW_TOP),
							mapOriginalPath,
							new DocumentDownloadProgressFragment.OnAssetDownloadListener() {

								@Override
								public void onAssetDownloaded(String server,
										String assetUrl, String filePath) {
									showMap(location);
								}
							});
		} else {
			if (annotaionsLayoutView != null) {
				// The viewer may hand back the view it used for the previous floor, which is still
				// attached. Android throws IllegalStateException when a child that already has a
				// parent is added.
				ViewGroup vg = (ViewGroup) annotaionsLayoutView.getParent();
				if (vg != null) {
					vg.removeView(annotaionsLayoutView);
				}
			}

			try {
				layout.addView(
						annotaionsLayoutView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

				// Builds a selection of the form <map-location column>='<location uuid>'.
				// MAP_CURSOR uses it as a plain selection, FAVORITES_CURSOR splices it into a
				// join, and BOOTH_NAMES_CURSOR uses the bare uuid stored under LOCATION_UUID.
				StringBuilder query = new StringBuilder(
						EntityColumns.MAP_LOCATION);
				query.append("='");
				query.append(location.getAsString(EntityColumns.UUID));
				query.append("'");
				Bundle bundle = new Bundle();
				bundle.putString(EntityColumns.MAP_LOCATION, query.toString());
				bundle.putString(EntityColumns.LOCATION_UUID,
						location.getAsString(EntityColumns.UUID));
				pdfViewer.clearAllHotSpots();
				// With the document already loaded, the pending focus and the current route step
				// are applied now and the overlays are shown at once.
				if (pdfViewer.isPDFLoaded()) {
					if (focusingAnnotation != null
							|| focusingLocation != null) {
						setFocusOnResume(focusingAnnotation,
								focusingLocation);
					}

					focusRoute(currentStep);

					if (markerLayer != null) {
						markerLayer.setVisibility(View.VISIBLE);
					}

					if (CurrentEventConfigurationProvider
							.isMapExhibitorInfoEnabled()) {
						if (mapBoothNamesLayer != null) {
							mapBoothNamesLayer.setVisibility(View.VISIBLE);
						}
					}

					if (routeView != null) {
						routeView.setVisibility(View.VISIBLE);
					}
				} else {
					// Not loaded yet: overlays are cleared and hidden so that nothing from the old
					// floor shows over a document that is still loading.
					markerLayer.removeAllViews();
					if (CurrentEventConfigurationProvider
							.isMapExhibitorInfoEnabled()) {
						if (mapBoothNamesLayer != null) {
							mapBoothNamesLayer.removeAllViews();
						}
					}

					setVisibleAnnotation(null);

					if (markerLayer != null) {
						markerLayer.setVisibility(View.INVISIBLE);
					}

					if (CurrentEventConfigurationProvider
							.isMapExhibitorInfoEnabled()) {
						if (mapBoothNamesLayer != null) {
							mapBoothNamesLayer
									.setVisibility(View.INVISIBLE);
						}
					}

					if (routeView != null)
						routeView.setVisibility(View.INVISIBLE);

					// Waits for the one "pdf_loaded" broadcast. It then does the same work as the
					// loaded branch, marks the viewer loaded and unregisters itself.
					BroadcastReceiver br = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (getView() != null) {
								// Posted to the view so that it runs after the layout work already
								// queued for the newly added map.
								getView().post(new Runnable() {
									@Override
									public void run() {
										if (focusingAnnotation != null
												|| focusingLocation != null) {
											setFocusOnResume(
													focusingAnnotation,
													focusingLocation);
										}

										focusRoute(currentStep);
										if (markerLayer != null)
											markerLayer
													.setVisibility(View.VISIBLE);

										if (CurrentEventConfigurationProvider
												.isMapExhibitorInfoEnabled()) {
											if (mapBoothNamesLayer != null)
												mapBoothNamesLayer
														.setVisibility(View.VISIBLE);
										}

										if (routeView != null)
											routeView
													.setVisibility(View.VISIBLE);
									}
								});

								// With this set, later showMap calls take the loaded branch and
								// skip the broadcast.
								pdfViewer.setPDFLoaded(true);
								getActivity().unregisterReceiver(this);
							}
						}
					};
					getActivity().registerReceiver(br,
							new IntentFilter("pdf_loaded"));
				}
				// Each overlay view may still sit in the previous floor's hierarchy; detaching it
				// lets the viewer's adapter attach it again.
				if (CurrentEventConfigurationProvider.isMapFavoritesEnabled()) {
					if (mapFavoriteView.getParent() != null) {
						ViewGroup vg = (ViewGroup) mapFavoriteView.getParent();
						vg.removeView(mapFavoriteView);
					}
				}
				if (routeView.getParent() != null) {
					ViewGroup vg = (ViewGroup) routeView.getParent();
					vg.removeView(routeView);
				}
				if (markerLayer.getParent() != null) {
					ViewGroup vg = (ViewGroup) markerLayer.getParent();
					vg.removeView(markerLayer);
				}
				if (CurrentEventConfigurationProvider
						.isMapExhibitorInfoEnabled()) {
					if (mapBoothNamesLayer != null
							&& mapBoothNamesLayer.getParent() != null) {
						ViewGroup vg = (ViewGroup) mapBoothNamesLayer
								.getParent();
						vg.removeView(mapBoothNamesLayer);
					}
				}
				// Navigation data is prepared only while a document is still loading and
				// navigation is requested; initNavigationUtils does nothing once navUtils exists.
				if (!pdfViewer.isPDFLoaded()) {
					if (getParameters().getBoolean(
							MapViewFragment.KEY_ENABLE_NAVIGATION))
						initNavigationUtils();
				}
				pdfViewer.getAdapter().setNavigationView(routeView);
				pdfViewer.getAdapter().setMarkerLayer(markerLayer);
				// Restarting with the new bundle reloads the annotations; onLoadFinished turns
				// them into hotspots.
				getLoaderManager()
						.restartLoader(MAP_CURSOR, bundle, this);
				if (CurrentEventConfigurationProvider
						.isMapExhibitorInfoEnabled()) {
					if (mapBoothNamesLayer != null) {
						pdfViewer.getAdapter().setMapBoothNamesLayer(
								mapBoothNamesLayer);
						getLoaderManager().restartLoader(BOOTH_NAMES_CURSOR,
								bundle, this);
					}
				}

				if (CurrentEventConfigurationProvider.isMapFavoritesEnabled()) {
					pdfViewer.getAdapter().setFavoritesView(mapFavoriteView);
					getLoaderManager().restartLoader(FAVORITES_CURSOR, bundle,
							this);
				}
				// navigationEnabled is already true here, so this call only rewrites
				// KEY_ENABLE_NAVIGATION in the parameters.
				if (navigationEnabled)
					enableNavigation();
			} catch (Exception e) {
				// Any failure while attaching the map or overlays is printed and the floor stays
				// partly set up.
				e.printStackTrace();
			}
		}

	}

	public void initNavigationUtils() {
		// Runs the task only once: the task constructor assigns navUtils before execute is called.
		if (navUtils == null) {
			new InitNavigationTask().execute();
		}
	}

	/**
	 * Opens a searchable dialog list of entrances followed by booths for picking a route origin or
	 * destination. The title depends on selectionType, and a tap stores the pick through
	 * setNavigationNode.
	 */
	private void promptUser(final int selectionType) {
		final FragmentActivity activity = getActivity();
		// simulate a list view launch from the shortcut
		final ListViewFragment list = new ListViewFragment(
				"meglink://maps/collection") {

			// Removes the title bar from the dialog the list is shown in.
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setStyle(DialogFragment.STYLE_NO_TITLE,
						android.R.style.Theme_Light_NoTitleBar);
			}
		};
		String listTitle = null;
		if (selectionType == R.id.origin_selection) {
			listTitle = LocalizationManager
					.getString("map_navigation_prompt_select_origin");
		} else if (selectionType == R.id.destination_selection) {
			listTitle = LocalizationManager
					.getString("map_navigation_prompt_select_destination");
		}
		list.setTitle(listTitle);
		// Counts entrance nodes with the same selection that listQuery1 uses; the click handler
		// uses the count to split list positions between the two adapters.
		Cursor c = activity.getContentResolver().query(
				DatabaseUtils
						.getContentUri(DatabaseEntityAliases.NODE),
				null,
				EntityColumns.NODE.NODE_TYPE + "='entrance'", null,
				EntityColumns.LABEL + " ASC");
		final int entranceCount = c.getCount();
		final CustomSimpleCursorAdapter entranceAdapter = AdapterFactory
				.adapterForId(getActivity(), DatabaseEntityAliases.NODE, 0);
		ListQueryProvider listQuery1 = new ListQueryProvider();
		listQuery1.entity = DatabaseEntityAliases.NODE;
		listQuery1.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
		listQuery1.sortOrder = EntityColumns.LABEL + " ASC";
		listQuery1.filterColumn = EntityColumns.LABEL;

		entranceAdapter.setQueryProvider(listQuery1);
		list.addListQueryProvider(listQuery1, entranceAdapter);
		list.addAdapter(entranceAdapter);
		final CustomSimpleCursorAdapter cursorAdapter = AdapterFactory
				.adapterForId(getActivity(), DatabaseEntityAliases.BOOTH, 0);
		ListQueryProvider listQuery = new ListQueryProvider();
		listQuery.entity = DatabaseEntityAliases.BOOTH;
		// Joins each booth to its booth location, the annotation of that location, and the
		// location row the annotation sits on.
		listQuery.join = "  JOIN "
				+ DatabaseEntityAliases.BOOTH_LOCATION
				+ " ON "
				+ DatabaseEntityAliases.BOOTH_LOCATION
				+ "."
				+ EntityColumns.BOOTH
				+ "="
				+ DatabaseEntityAliases.BOOTH
				+ "."
				+ EntityColumns.UUID
				+ "  JOIN "
				+ DatabaseEntityAliases.LOCATION
				+ " ON annot."
				+ EntityColumns.MAP_LOCATION
				+ "="
				+ EntityColumns.LOCATION
				+ "."
				+ EntityColumns.UUID
				+ "  JOIN "
				+ DatabaseEntityAliases.ANNOTATION
				+ " annot ON annot."
				+ EntityColumns.UUID
				+ "="
				+ DatabaseEntityAliases.BOOTH_LOCATION
				+ "."
				+ EntityColumns.ANNOTATION;

		listQuery.sortOrder = EntityColumns.TITLE + " ASC";
		cursorAdapter.setQueryProvider(listQuery);
		// Booth rows are grouped into sections by their first letter.
		cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
		list.addListQueryProvider(listQuery, cursorAdapter);
		list.addAdapter(cursorAdapter);
		list.setOnItemOnClickListener(new ListViewItemClickListener() {

			@Override
			public void onItemClick(FragmentActivity activity,
					AdapterView<?> adapterView, View listItemView,
					int position, String[] filterString) {
				list.dismiss();
				Cursor c = (Cursor) adapterView.getItemAtPosition(position);
				ContentValues cv = new ContentValues();
				Utils.copyCursorToContentValues(c, cv);
				String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
				// Entrances are added before booths, so with 3 entrances, position 3 is the first
				// booth. A booth is routed through its first booth location's annotation; an
				// entrance row already holds the node's own values.
				if (position >= entranceCount) { // check if the click is made on
												// the entranceAdapter or not
					String boothLocationUuid = DatabaseUtils.getFirstRowValues(
							activity,
							EntityColumns.BOOTH + "='" + uuid + "'",
							DatabaseEntityAliases.BOOTH_LOCATION)
							.getAsString(EntityColumns.UUID);
					setNavigationNode(selectionType, boothLocationUuid);
				} else {
					setNavigationNode(selectionType, cv);
				}
			}

		});
		list.setShowSearchBox(true);
		list.setSearchBoxHint(LocalizationManager.getString("search"));
		list.show(getFragmentManager(), "boothSelect");
	}

	/**
	 * Looks up a node row by uuid and applies it as an end; with no matching row nothing changes.
	 */
	void setNodesNavigation(int selectionType, String nodeUuid) {
		Cursor c = getActivity()
				.getContentResolver()
				.query(DatabaseUtils
						.getContentUri(DatabaseEntityAliases.NODE),
						null,
						EntityColumns.NODE.UUID + "='" + nodeUuid + "'", null,
						EntityColumns.LABEL + " ASC");
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				ContentValues cv = new ContentValues();
				Utils.copyCursorToContentValues(c, cv);
				setNavigationNode(selectionType, cv);
				c.close();
			}
		}

	}

	/**
	 * Sets one route end from a node row. setIsSwitching(false) marks this as a fresh pick, unlike
	 * switchNodes. Any other selectionType changes no end but still recalculates and refreshes.
	 */
	void setNavigationNode(int selectionType, ContentValues cv) {
		Vertex node = new Vertex(cv);
		routeView.setIsSwitching(false);
		if (selectionType == R.id.origin_selection) {
			routeView.setStartNode(node);
			startNode = node.uuid;
		} else if (selectionType == R.id.destination_selection) {
			routeView.setEndNode(node);
			endNode = node.uuid;
		}
		// Checks the uuid fields, so the path is computed only when both ends are known.
		if (bothNodesSet())
			new CalculateNavigationTask().execute();
		updateNavigationSection();
	}

	/**
	 * Sets one route end from a booth location: the booth location gives its annotation, and the
	 * annotation gives the graph node through NavigationUtils. If the annotation row is missing,
	 * the ends stay unchanged but the recalculation and refresh still run.
	 */
	void setNavigationNode(int selectionType, String boothLocationUuid) {
		ContentValues boothLocation = DatabaseUtils.getFirstRowValues(
				getActivity(), DatabaseEntityAliases.BOOTH_LOCATION,
				boothLocationUuid);
		ContentValues annotation = DatabaseUtils.getFirstRowValues(
				getActivity(),
				DatabaseEntityAliases.ANNOTATION,
				boothLocation
						.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION));
		if (annotation != null) {
			AnnotationWrapper annotationWrapper = new AnnotationWrapper(
					annotation);
			Vertex node = NavigationUtils
					.getNodeForAnnotation((annotationWrapper.annotationValues
							.getAsString(EntityColumns.UUID)));
			routeView.setIsSwitching(false);
			if (selectionType == R.id.origin_selection) {
				routeView.setStartNode(node);
				startNode = node.uuid;

			} else if (selectionType == R.id.destination_selection) {
				routeView.setEndNode(node);
				endNode = node.uuid;
			}
		}
		if (bothNodesSet())
			new CalculateNavigationTask().execute();
		updateNavigationSection();
	}

	/**
	 * Keeps the switcher on the navigation placeholder while navigation is on and an end is
	 * missing, and on the map container otherwise. The refresh is posted to run after the switch.
	 */
	public void switchView() {
		ViewSwitcher vs = (ViewSwitcher) getView().findViewById(
				R.id.mapViewSwitcher);
		int currentId = vs.getCurrentView().getId();
		// if it's on mapViewContainer and should be on mapViewSwitcher
		if (navigationEnabled && (startNode == null || endNode == null)) {
			if (currentId != R.id.navigationText) {
				vs.showNext();
				// updateNavigationSection calls switchView again. On that pass the switcher
				// already shows the wanted child, so nothing more is posted and the cycle stops.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateNavigationSection();
					}
				});
			}
		}
		// if it's on mapViewSwitcher and should be on mapViewContainer
		else {
			if (currentId != R.id.mapViewContainer) {
				vs.showPrevious();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateNavigationSection();
					}
				});
			}
		}
	}

	/**
	 * Like switchView, but chooses the child from the navigation flag alone, whether or not the
	 * route ends are set.
	 */
	public void switchViews() {
		ViewSwitcher vs = (ViewSwitcher) getView().findViewById(
				R.id.mapViewSwitcher);
		int currentId = vs.getCurrentView().getId();
		// if it's on mapViewContainer and should be on mapViewSwitcher
		if (navigationEnabled) {
			if (currentId != R.id.navigationText) {
				vs.showNext();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateNavigationSection();
					}
				});
			}
		}
		// if it's on mapViewSwitcher and should be on mapViewContainer
		else {
			if (currentId != R.id.mapViewContainer) {
				vs.showPrevious();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateNavigationSection();
					}
				});
			}
		}
	}

	public boolean bothNodesSet() {
		return endNode != null && startNode != null;
	}

	/**
	 * Refreshes the origin and destination buttons from routeView's nodes. When both exist it
	 * stores their uuids, drops any pending focus, logs the route, marks the route annotations for
	 * the shown floor and frames the current step. Returns early without routeView or floors.
	 */
	void updateNavigationSection() {
		if (routeView == null) {
			return;
		}

		if (floorAdapter.getCount() == 0) {
			return;
		}

		Vertex routeViewStartNode = routeView.getNodeStart();
		Vertex routeViewEndNode = routeView.getNodeEnd();
		switchView();
		String startText = null;
		// A node's own label is used first. If it has none but has an annotation, the title comes
		// from annotation to booth location to booth; otherwise the button is cleared.
		if (routeViewStartNode != null
				&& !TextUtils.isEmpty(routeViewStartNode.label)) {
			startText = routeViewStartNode.label;
		} else if (routeViewStartNode != null
				&& !TextUtils.isEmpty(routeViewStartNode.annotationUuid)) {
			String boothUuid = DatabaseUtils.getFirstRowValues(getActivity(),
					EntityColumns.ANNOTATION + "='"
							+ routeViewStartNode.annotationUuid + "'",
					DatabaseEntityAliases.BOOTH_LOCATION).getAsString(
					EntityColumns.BOOTH_LOCATION.BOOTH);
			String boothTitle = DatabaseUtils.getFirstRowValues(getActivity(),
					EntityColumns.UUID + "='" + boothUuid + "'",
					DatabaseEntityAliases.BOOTH).getAsString(
					EntityColumns.TITLE);
			startText = boothTitle;
		}
		((Button) getView().findViewById(R.id.origin)).setText(startText);
		String endText = null;
		if (routeViewEndNode != null
				&& !TextUtils.isEmpty(routeViewEndNode.label)) {
			endText = routeViewEndNode.label;
		} else if (routeViewEndNode != null
				&& !TextUtils.isEmpty(routeViewEndNode.annotationUuid)) {
			String boothUuid = DatabaseUtils.getFirstRowValues(getActivity(),
					EntityColumns.ANNOTATION + "='"
							+ routeViewEndNode.annotationUuid + "'",
					DatabaseEntityAliases.BOOTH_LOCATION).getAsString(
					EntityColumns.BOOTH_LOCATION.BOOTH);
			String boothTitle = DatabaseUtils.getFirstRowValues(getActivity(),
					EntityColumns.UUID + "='" + boothUuid + "'",
					DatabaseEntityAliases.BOOTH).getAsString(
					EntityColumns.TITLE);
			endText = boothTitle;
		}
		((Button) getView().findViewById(R.id.destination)).setText(endText);
		if (routeViewStartNode != null && routeViewEndNode != null) {
			getBottomActionBar().setVisibility(View.VISIBLE);
			String origin = TextUtils.isEmpty(routeViewStartNode.uuid) ? null
					: routeViewStartNode.uuid;
			String destination = TextUtils.isEmpty(routeViewEndNode.uuid) ? null
					: routeViewEndNode.uuid;
			navigateOnResume(origin, destination);
			// With both arguments null this clears focusingAnnotation and focusingLocation and
			// returns, so a pending marker focus does not override the route.
			setFocusOnResume(null, null);

			String megLink = "used_navigation|" + "meglink://"
					+ "navigation?origin=" + origin + "&destination="
					+ destination;
			LoggingUtils.logInAnalytics(getActivity().getApplicationContext(),
					megLink);

			// Route annotations are marked for the floor that the spinner currently shows.
			int position = ((Spinner) getBottomActionBar().findViewById(
					R.id.bottomActionBarSpinner)).getSelectedItemPosition();
			ContentValues cv = new ContentValues();
			Cursor item = (Cursor) floorAdapter.getItem(position);
			Utils.copyCursorToContentValues(item, cv);
			markerLayer.setRouteAnnotations(
					cv.getAsString(EntityColumns.UUID), routeView);

			if (routeView.getCurrent() != null) {
				System.out.println("------> "
						+ routeView.getCurrent().source.getUuid());
			}

			focusRoute(routeView.getCurrent());
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A back key release in navigation mode leaves navigation and is consumed; anything else
		// goes to the base class.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& getView() != null && navigationEnabled) {
			disableNavigation();
		} else
			consumed = super.onKey(v, keyCode, event);
		return consumed;
	}

	/**
	 * Swaps origin and destination inside routeView. startNode/endNode are not touched here;
	 * updateNavigationSection copies the swapped uuids into them through navigateOnResume.
	 */
	void switchNodes() {
		Vertex routeViewStartNode = routeView.getNodeStart();
		Vertex routeViewEndNode = routeView.getNodeEnd();
		routeView.reset();
		routeView.setIsSwitching(true);
		routeView.setStartNode(routeViewEndNode);
		routeView.setEndNode(routeViewStartNode);
		if (bothNodesSet())
			new CalculateNavigationTask().execute();

		updateNavigationSection();
	}

	/**
	 * Update the left and right buttons on the bottom action bar
	 */
	private void updateNavigationButtons() {

		// The left arrow is hidden at the first step and the right arrow at the last; outside
		// navigation the icons are left as they are.
		if (navigationEnabled) {
			if (!routeView.hasPrviousStep())
				getBottomActionBar().findViewById(R.id.bottomActionLeftIcon)
						.setVisibility(View.INVISIBLE);
			else
				getBottomActionBar().findViewById(R.id.bottomActionLeftIcon)
						.setVisibility(View.VISIBLE);

			if (routeView.hasNextStep())
				getBottomActionBar().findViewById(R.id.bottomActionRightIcon)
						.setVisibility(View.VISIBLE);
			else
				getBottomActionBar().findViewById(R.id.bottomActionRightIcon)
						.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Treats the location's MAPFLOOR (null counts as 0) as a spinner index. With floor 2 and the
	 * spinner on 0, it posts setSelection(2) and returns false; the spinner callback then shows
	 * that floor.
	 */
	private boolean selectAppropriateFloor(ContentValues location) {
		final int floor = location.getAsInteger(EntityColumns.MAPFLOOR) == null ? 0
				: location.getAsInteger(EntityColumns.MAPFLOOR);
		boolean appropriate = floor == ((Spinner) getBottomActionBar()
				.findViewById(R.id.bottomActionBarSpinner))
				.getSelectedItemPosition();
		if (!appropriate) {				
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					((Spinner) getBottomActionBar().findViewById(
							R.id.bottomActionBarSpinner))
							.setSelection(floor);					
				}
			});
		}
		return appropriate;
	}

	/**
	 * Selects the location's floor, then centers on the given annotation after the posted
	 * selection change. When the annotation is null it looks up the location's first annotation
	 * into annotationWrapped, but centering uses only the argument.
	 */
	private void focusLocationOnMap(final ContentValues location,
			final AnnotationWrapper annotation) {

		final String locationUuid = location.getAsString(EntityColumns.UUID);

		selectAppropriateFloor(location);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AnnotationWrapper annotationWrapped = annotation;
				if (annotationWrapped == null) {
					Cursor c = getActivity().getContentResolver()
							.query(DatabaseUtils
									.getContentUri(DatabaseEntityAliases.ANNOTATION),
									null,
									EntityColumns.LOCATION + "='"
											+ locationUuid + "'", null, null);
					if (c.moveToFirst()) {
						ContentValues annotationValues = new ContentValues();
						Utils.copyCursorToContentValues(c, annotationValues);
						annotationWrapped = new AnnotationWrapper(
								annotationValues);
					}
					c.close();
				}
				if (annotation != null) {
					pdfViewer.setCenterAndScale(annotation.getBoundingBoxNormalized(1, 1));
					
					// Compares by reference: only the pending location object itself is cleared,
					// not an equal copy.
					if(location == focusingLocation)
						focusingLocation = null;
				}
				 
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Fixed buttons are handled by id. Any other view is a map marker that carries a booth
		// query in its tag and an AnnotationWrapper under R.id.contents.
		int id = view.getId();
		if (id == R.id.cancelNavigationButton) {
			disableNavigation();
		} else if (id == R.id.switchNavigationButton) {
			switchNodes();
		} else if (id == R.id.cancel_button) {
			EditText searchBox = (EditText) getView().findViewById(
					R.id.searchbox);
			Utils.hideKeyBoard(getActivity(), searchBox.getWindowToken());
			searchBox.setText(null);
		} else if (id == R.id.origin) {
			promptUser(R.id.origin_selection);
		} else if (id == R.id.destination) {
			promptUser(R.id.destination_selection);
		} else {
			// other views carry the booth query and the annotation as tags
			String query = (String) view.getTag();
			// The floor row at selectedFloorIndex becomes the pending location, and the marker's
			// annotation becomes the pending annotation.
			Cursor item = (Cursor) floorAdapter.getItem(getParameters()
					.getInt("selectedFloorIndex", 0));
			ContentValues cv = new ContentValues();
			Utils.copyCursorToContentValues(item, cv);
			focusingLocation = cv;
			focusingAnnotation = (AnnotationWrapper) view
					.getTag(R.id.contents);
			// ((EntityColumns.LOCATION) null).ANNOTATION reads a static field through a typed
			// null, which Java allows without dereferencing. A location tied to the annotation
			// opens that location's detail page.
			ContentValues location = DatabaseUtils.getFirstRowValues(
					getActivity(),
					((EntityColumns.LOCATION) null).ANNOTATION
							+ "='"
							+ focusingAnnotation.annotationValues
									.getAsString(((EntityColumns.ANNOTATION) null).UUID)
							+ "'", DatabaseEntityAliases.LOCATION);
			if (location != null) {
				String meglink = "meglink://"
						+ DatabaseEntityAliases.LOCATION.name() + "/"
						+ location.getAsString(((EntityColumns.LOCATION) null).UUID);
				BaseFragment fragment = DetailViewWithSectionsFragment
						.getInstance(meglink);
				BaseFragment.pushFragmentToBackStack(getActivity()
						.getSupportFragmentManager(), fragment, null,
						getActivity());
			} else {
				Cursor boothsCursor = getActivity().getContentResolver()
						.query(DatabaseUtils
								.getContentUri(DatabaseEntityAliases.BOOTH),
								null, query, null,
								DatabaseEntityHelper
										.getSortOrder(DatabaseEntityAliases.BOOTH));
				// With no location, the booths that match the tagged query decide: exactly one
				// opens its detail page directly, and any other count, including zero, opens a
				// picker dialog of the matching booths.
				if (boothsCursor != null) {
					if (boothsCursor.getCount() == 1
							&& boothsCursor.moveToFirst()) {
						String uuid = boothsCursor.getString(boothsCursor
								.getColumnIndex(EntityColumns.UUID));
						String meglink = "meglink://"
								+ DatabaseEntityAliases.BOOTH.name() + "/"
								+ uuid;
						BaseFragment fragment = DetailViewWithSectionsFragment
								.getInstance(meglink);
						pushFragmentToBackStack(getActivity()
								.getSupportFragmentManager(), fragment,
								meglink, getActivity());
					} else {
						final CustomSimpleCursorAdapter exhibitorAdapter = AdapterFactory
								.adapterForId(getActivity(),
										DatabaseEntityAliases.BOOTH);
						exhibitorAdapter.changeCursor(boothsCursor);
						AlertDialog dialog = new AlertDialog.Builder(
								getActivity()).setAdapter(exhibitorAdapter,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Cursor booth = (Cursor) exhibitorAdapter
												.getItem(which);
										String uuid = booth.getString(booth
												.getColumnIndex(EntityColumns.UUID));
										String meglink = "meglink://"
												+ DatabaseEntityAliases.BOOTH
														.toString()
														.toLowerCase() + "/"
												+ uuid;
										BaseFragment fragment = DetailViewWithSectionsFragment
												.getInstance(meglink);
										BaseFragment.pushFragmentToBackStack(
												getActivity()
														.getSupportFragmentManager(),
												fragment, meglink,
												getActivity());
									}
								}).create();
						exhibitorAdapter.setImageServiceComponents(
								dialog.getListView(), activityComponent, 0);
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * Create the loader for the requested cursor id
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loaders are built from the bundle that showMap or the search listener passes; ids not
		// handled below return null.
		CursorLoader cursorLoader = null;
		if (id == MAP_CURSOR) {
			cursorLoader = new CursorLoader(
					getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.ANNOTATION),
					null, args.getString(EntityColumns.MAP_LOCATION), null,
					null);
		} else if (id == SEARCH_CURSOR) {
			// Single quotes are doubled for the SQL literal: O'Neil gives like '%O''Neil%'. An
			// empty or missing term gives "like null", which matches no row, so the collapse
			// listener's empty bundle empties the list.
			String searchQuery = args.getString("searchQuery");
			if (!TextUtils.isEmpty(searchQuery)) {
				searchQuery = " like '%" + searchQuery.replace("'", "''") + "%'";
			} else {
				searchQuery = " like null ";
			}
			String boothTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.BOOTH);
			String boothLocationTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
			String trackTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.TRACK);
			// The query selects all booth columns plus the aliases boothNumber, trackName and
			// trackColor; the left joins keep booths that have no location or track.
			StringBuilder query = new StringBuilder("select " + boothTable
					+ ".*," + boothLocationTable + "."
					+ EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER
					+ " as boothNumber");
			query.append(", " + trackTable + "."
					+ EntityColumns.TRACK.SHORT_TITLE + " as trackName").append(
					", " + trackTable + "."
							+ EntityColumns.TRACK.COLOR + " as trackColor");
			query.append(" from ").append(boothTable);
			query.append(" left join " + boothLocationTable + " on "
					+ boothLocationTable + "."
					+ EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable
					+ "." + ((EntityColumns.BOOTH) null).UUID);
			query.append(" left join " + trackTable + " on " + trackTable + "."
					+ EntityColumns.TRACK.UUID + "=" + boothTable + "."
					+ ((EntityColumns.BOOTH) null).TRACK_UUID);
			// Matches on title or booth number, so "12" finds a booth numbered 112 as well as a
			// title containing 12.
			query.append(" where " + boothTable + "."
					+ ((EntityColumns.BOOTH) null).TITLE + searchQuery + " or "
					+ "boothNumber" + searchQuery);
			query.append(" order by "
					+ DatabaseEntityHelper
							.getSortOrder(DatabaseEntityAliases.BOOTH));
			// The complete SQL statement goes in the selection argument with "raw" as the sort
			// order, the same convention FAVORITES_CURSOR uses.
			cursorLoader = new CursorLoader(
					getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.BOOTH),
					null, query.toString(), null, "raw");
		} else if (id == FAVORITES_CURSOR) {
			String mapLocationSelection = args.getString(EntityColumns.MAP_LOCATION);
			String annotationTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.ANNOTATION);
			String boothLocationTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
			String boothTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.BOOTH);
			// Returns the normalized centroid of each annotation on this floor that belongs to a
			// booth with MY_PLAN=1, one row per annotation. mapLocationSelection is the
			// "<column>='<uuid>'" text from showMap, placed after the annotation table name in the
			// join condition.
			String query = "select "
					+ ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED + " from "
					+ annotationTable + " join " + boothLocationTable + " on "
					+ boothLocationTable
					+ "."
					+ EntityColumns.BOOTH_LOCATION.ANNOTATION
					+ "="
					+ annotationTable
					+ "."
					+ ((EntityColumns.ANNOTATION) null).UUID
					+ "  and "
					+ annotationTable
					+ "." + mapLocationSelection
					+ " join "
					+ boothTable
					+ " on "
					+ boothTable
					+ "."
					+ ((EntityColumns.BOOTH) null).UUID
					+ "="
					+ boothLocationTable
					+ "."
					+ EntityColumns.BOOTH_LOCATION.BOOTH
					+ " and "
					+ boothTable
					+ "."
					+ ((EntityColumns.BOOTH) null).MY_PLAN
					+ "=1 group by "
					+ annotationTable
					+ "."
					+ ((EntityColumns.ANNOTATION) null).UUID;
			cursorLoader = new CursorLoader(
					getActivity(),
					DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH),
					null, query, null, "raw");
		} else if (id == BOOTH_NAMES_CURSOR) {
			String locationUuidString = args
					.getString(EntityColumns.LOCATION_UUID);
			// Selects every annotation on the floor whose uuid showMap stored under LOCATION_UUID.
			cursorLoader = new CursorLoader(
					this.getActivity(),
					DatabaseUtils
							.getContentUri(DatabaseEntityAliases.ANNOTATION),
					null, EntityColumns.MAP_LOCATION + " = '"
							+ locationUuidString + "'",  null, null);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Every loaded annotation row becomes one hotspot; the old ones are cleared first so the
		// hotspots match the floor being shown.
		if (loader.getId() == MAP_CURSOR) {
			if (pdfViewer != null) {
				pdfViewer.clearAllHotSpots();
				while (cursor.moveToNext()) {
					ContentValues annotationValues = new ContentValues();
					Utils.copyCursorToContentValues(cursor, annotationValues);
					AnnotationWrapper annotation = new AnnotationWrapper(
							annotationValues);
					HotSpot hotspot = new HotSpot(annotation, null);
					pdfViewer.addHotSpot(hotspot);
				}
			}
		} else if (loader.getId() == SEARCH_CURSOR) {
			if (getView() != null && getView().findViewById(R.id.searchResultList) != null) {
				ListView lv = (ListView) getView()
						.findViewById(R.id.searchResultList);
				// The list is shown only while the search has results.
				if (cursor.getCount() > 0)
					lv.setVisibility(View.VISIBLE);
				else
					lv.setVisibility(View.GONE);
				searchAdapter.setImageServiceComponents(lv, activityComponent, 0);
			}
			searchAdapter.changeCursor(cursor);
			searchAdapter.notifyDataSetChanged();
		} else if (loader.getId() == FAVORITES_CURSOR) {
			// Each branch fills an overlay only if that overlay exists, since both depend on event
			// configuration.
			if (mapFavoriteView != null) {
				mapFavoriteView.setupFromCursor(cursor);
			}
		} else if (loader.getId() == BOOTH_NAMES_CURSOR) {
			if (mapBoothNamesLayer != null) {
				mapBoothNamesLayer.removeAllViews();
				mapBoothNamesLayer.setupFromCursor(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Marks the maps shortcut as selected and refreshes the route in navigation mode. It also
	 * clears the booth titles so they are rebuilt, shows the bottom bar and invalidates the
	 * options menu so that onCreateOptionsMenu runs again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.setShortcutSelected("meglink://maps/collection",
				getActivity());
		if (getParameters().getBoolean(KEY_ENABLE_NAVIGATION))
			updateNavigationSection();
		markerLayer.requestLayout();
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
			if (mapBoothNamesLayer != null) {
				System.out.println("********mapBoothNamesLayer!=null");
				mapBoothNamesLayer.removeAllViews();
				mapBoothNamesLayer.requestLayout();
			}
		}
		getBottomActionBar().setVisibility(View.VISIBLE);
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean shouldDisplayActionBar() {
		// The action bar stays hidden for the whole of navigation mode.
		return !getParameters().getBoolean(KEY_ENABLE_NAVIGATION);
	}

	/**
	 * A tapped search result goes from booth to its first booth location, then to that location's
	 * annotation and its map location, and becomes the pending focus. A booth without a location
	 * focuses nothing, but the search still collapses.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String boothUuid;
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		if (c != null) {
			boothUuid = c
					.getString(c.getColumnIndex(EntityColumns.UUID));
			c = getActivity()
					.getContentResolver()
					.query(DatabaseUtils
							.getContentUri(DatabaseEntityAliases.BOOTH_LOCATION),
							null,
							EntityColumns.BOOTH + "='" + boothUuid + "'", null,
							null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					ContentValues boothLocation = new ContentValues();
					Utils.copyCursorToContentValues(c, boothLocation);
					Cursor c1 = getActivity()
							.getContentResolver()
							.query(DatabaseUtils
									.getContentUri(DatabaseEntityAliases.ANNOTATION),
									null,
									EntityColumns.UUID
											+ "='"
											+ boothLocation
													.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION)
											+ "'", null, null);
					if (c1 != null) {
						AnnotationWrapper annotation = null;
						if (c1.moveToFirst()) {
							ContentValues annotationValues = new ContentValues();
							Utils.copyCursorToContentValues(c1,
									annotationValues);
							annotation = new AnnotationWrapper(
									annotationValues);
						}

						ContentValues location = null;
						if (annotation != null) {
							location = DatabaseUtils
									.getFirstRowValues(
											getActivity(),
											DatabaseEntityAliases.LOCATION,
											annotation.annotationValues
													.getAsString(EntityColumns.MAP_LOCATION));
						}
						// location stays null when the annotation row is missing; setFocusOnResume
						// then skips floor matching and only adds the marker.
						setFocusOnResume(annotation, location);
						c1.close();
					}
				}
				c.close();
			}
		}
		searchMenuItem.collapseActionView();
	}

	/**
	 * Adds a collapsible search item whose SearchView runs the booth search loader. Typing is held
	 * for 100 ms, and collapsing hides and empties the result list.
	 */
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		// If the Action Bar is available, configure it
		final ActionBar actionBar = getActionBar();
		if (getActionBar() != null)
			actionBar.setDisplayShowCustomEnabled(true);

		// Create action bar items
		// Add search button
		SearchView searchView = new SearchView(getActivity());
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					public boolean onQueryTextSubmit(String query) {
						Utils.hideKeyBoard(getActivity(), getView()
								.getWindowToken());
						// Returning false lets the SearchView carry out its default submit
						// handling after the keyboard is hidden.
						return false;
					}

					@Override
					public boolean onQueryTextChange(final String newText) {
						// Each keystroke cancels the query waiting from the previous one, so
						// typing "abc" quickly runs a single query for "abc" 100 ms after the last
						// key.
						handler.removeCallbacks(searchQueryRunnable);
						searchQueryRunnable = new Runnable() {

							@Override
							public void run() {
								Bundle bundle = new Bundle();
								bundle.putString("searchQuery", newText);
								try {
									// An IllegalStateException from the loader manager is caught
									// and the query is dropped.
									getLoaderManager().restartLoader(
											SEARCH_CURSOR, bundle,
											MapViewFragment.this);
								} catch (IllegalStateException e) {
									// ignored
								}
							}
						};
						handler.postDelayed(searchQueryRunnable, 100);
						return true;
					}

				});

		searchMenuItem = menu.add(Menu.FIRST, R.id.search_icon, 1,
				LocalizationManager.getString("search"));
		searchMenuItem.setIcon(R.drawable.action_search)
				.setTitle(LocalizationManager.getString("search"))
				.setActionView(searchView);
		searchMenuItem
				.setOnActionExpandListenerCompact(new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Restarting with an empty bundle makes the search "like null", which
						// returns no rows and empties the adapter.
						getView().findViewById(R.id.searchResultList)
								.setVisibility(View.GONE);
						getLoaderManager().restartLoader(SEARCH_CURSOR,
								new Bundle(), MapViewFragment.this);
						return true;
					}
				});

		searchMenuItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
				| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemActionPerformed = true;
		// The search item is consumed without action; its collapsible action view handles
		// expansion.
		if (item.getItemId() == R.id.search_icon) {

		} else {
			itemActionPerformed = super.onOptionsItemSelected(item);
		}
		return itemActionPerformed;
	}

	@Override
	public void onClickHotSpots(Vector<HotSpot> hotspots) {
		// Outside navigation, the markers are replaced with ones for the tapped hotspots; during
		// navigation, taps leave the route markers alone.
		if (!navigationEnabled) {
			markerLayer.removeAllViews();
			setVisibleAnnotation(null);
			markerLayer.addAnnotationFromHotSpots(getActivity(), hotspots);
		}
	}

	/**
	 * Records the uuid as the visible annotation and removes that booth's title from the names
	 * layer if it is currently shown.
	 */
	public static void removeMapBoothTitle(String uuid) {
		setVisibleAnnotation(uuid);

		if (mapBoothNamesLayer != null) {
			if (mapBoothNamesLayer.getMapBoothTitlesVisibleUuids().contains(
					uuid)) {
				mapBoothNamesLayer.removeAnnotationTitle(uuid);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The viewer gets its own destroy call before all view references are dropped.
		if (pdfViewer != null)
			pdfViewer.onDestroy();
		handler = null;
		pdfViewer = null;
		routeView = null;
		markerLayer = null;
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
			// A static field would otherwise keep the layer, and through it its context, reachable
			// after this fragment is gone.
			mapBoothNamesLayer = null;
		}
		super.onDestroy();
	}

	@Override
	public String getPageTag() {
		return null;
	}

	/**
	 * Stores the focus request. If there is no viewer or view yet, it stays pending until showMap
	 * applies it. Otherwise the floor is checked first: an annotation on floor 1 while the spinner
	 * shows 0 posts a switch and returns, and showMap for floor 1 calls this again, when the floor
	 * matches and the map centers on it.
	 */
	public void setFocusOnResume(final AnnotationWrapper annotation,
			final ContentValues location) {
		focusingAnnotation = annotation;
		focusingLocation = location;
		if ( pdfViewer != null && getView() != null) {
			if (focusingAnnotation == null && focusingLocation == null) {
				return;
			}
			if (focusingLocation != null) {
				if (focusingAnnotation != null) {
					if (!selectAppropriateFloor(location))
						return;
					final AnnotationWrapper annotationToFocus = focusingAnnotation; 
							getView().post(new Runnable() {
								@Override
								public void run() {
									if (pdfViewer != null) {
										if (annotationToFocus != null && annotationToFocus.getBoundingBoxNormalized(1, 1) != null) {
											pdfViewer.setCenterAndScale(annotationToFocus
													.getBoundingBoxNormalized(1, 1));
										}
									}
								}
							});
				} else {
					// Here the pending annotation is null, and the runnable tests the annotation
					// argument, the same value.
					getView().post(new Runnable() {
						@Override
						public void run() {
							if (location != null && annotation != null)
								focusLocationOnMap(location, annotation);
						}
					});
				}
			}
			// Posted after the centering. It resets the route, leaves navigation, shows the
			// annotation's marker and clears both pending fields so the focus is applied only
			// once.
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (focusingAnnotation != null) {
						if (routeView != null)
							routeView.reset();
						disableNavigation();
						markerLayer.addAnnotationFromAnnotation(getActivity(),
								focusingAnnotation);
						focusingAnnotation = null;
						focusingLocation = null;
					}
				}
			});
		}
	}

	/**
	 * Static and shared by every instance of this fragment; reset to null each time the markers
	 * are rebuilt.
	 */
	public static void setVisibleAnnotation(String annotation) {
		visibleAnnotation = annotation;
	}

	public static String getVisibleAnnotation() {
		return visibleAnnotation;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the soft keyboard as soon as a list that reports to this listener starts or stops
		// scrolling.
		if (getView() != null) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}
	}

	@Override
	public void onLongPressHotSpots(Vector<HotSpot> hotspots) {
		if (hotspots.size() == 0) {

		}
	}

	/**
	 * Enters route planning. The parameter is written even when navigation is already on; the rest
	 * runs only on the first call. It hides the bottom bar, action bar and map container, shows
	 * the route plan section with a line in the event color, blanks both buttons and prepares
	 * navigation data. The options menu is rebuilt after 200 ms.
	 */
	private void enableNavigation() {
		getParameters().putBoolean(KEY_ENABLE_NAVIGATION, true);
		if (!navigationEnabled) {
			getBottomActionBar().setVisibility(View.GONE);
			navigationEnabled = true;
			markerLayer.removeAllViews();
			setVisibleAnnotation(null);
			if (getActionBar() != null)
				getActionBar().hide();
			getView().findViewById(R.id.mapViewContainer).setVisibility(
					View.GONE);
			View navigationSection = getView().findViewById(
					R.id.navigationRoutePlanSection);
			navigationSection.setVisibility(View.VISIBLE);
			navigationSection.findViewById(R.id.map_navigation_layout_line)
					.setBackgroundColor(
							CurrentEventConfigurationProvider
									.getEventPrimaryColor());
			switchViews();
			((Button) getView().findViewById(R.id.origin)).setText("");
			((Button) getView().findViewById(R.id.destination)).setText("");
			initNavigationUtils();
			updateNavigationSection();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().supportInvalidateOptionsMenu();
				}
			}, 200);
		}
	}

	/**
	 * Leaves route planning. The route ends are removed from the parameters so they are not
	 * restored again, routeView's steps and current index are emptied, and the map container comes
	 * back. The options menu is rebuilt after 200 ms.
	 */
	private void disableNavigation() {
		getParameters().putBoolean(KEY_ENABLE_NAVIGATION, false);
		if (navigationEnabled) {
			getParameters().remove(
					MapParentViewFragment.KEY_FROM_NODE_UUID);
			getParameters().remove(
					MapParentViewFragment.KEY_TO_NODE_UUID);
			getActionBar().show();
			navigationEnabled = false;
			markerLayer.removeAllViews();
			setVisibleAnnotation(null);
			routeView.reset();
			routeView.getNavigationEdges().clear();
			routeView.setCurrent(0);
			routeView.setNavigationEdges(new ArrayList<Edge>());
			currentStep = null;
			getView().findViewById(R.id.navigationRoutePlanSection)
					.setVisibility(View.GONE);
			getView().findViewById(R.id.mapViewContainer).setVisibility(
					View.VISIBLE);
			switchViews();
			updateNavigationSection();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().supportInvalidateOptionsMenu();
				}
			}, 200);
		}
	}

	/**
	 * Builds the navigation data in the background behind a progress dialog. The dialog's key
	 * listener consumes every key, back included, and it cannot be cancelled by touch. Afterwards
	 * the utils go to routeView and, in navigation mode, the stored route ends are applied again.
	 */
	class InitNavigationTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		public InitNavigationTask() {
			// Assigned on the calling thread, so initNavigationUtils sees navUtils set before the
			// background work starts.
			navUtils = new NavigationUtils(getActivity());
			dialog = new ProgressDialog(
					new ContextThemeWrapper(getActivity(),
							android.R.style.Theme_Black));
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(LocalizationManager.getString("loading"));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (navUtils != null)
				navUtils.initializeNavigation();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The dialog may already be gone with its window; the exception is printed so the
				// rest of the completion still runs.
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (navUtils != null) {
				if (routeView != null) {
					routeView.setNavigationUtils(navUtils);
				}
				if (navigationEnabled) {
					setNodes();
				}
			}
		}
	}

	/**
	 * Computes the path between routeView's two ends in the background behind a progress dialog.
	 * Afterwards it redraws, refreshes the buttons and current step, and shows a short message
	 * when routeNotFound is set.
	 */
	class CalculateNavigationTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(
				getActivity(), android.R.style.Theme_Black));

		public CalculateNavigationTask() {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(LocalizationManager.getString("loading"));
			// The dialog appears only when routeView holds both ends; the background step runs in
			// either case.
			if (routeView.getNodeStart() != null
					&& routeView.getNodeEnd() != null && routeView != null)
				dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (routeView != null)
				routeView.preCalculatePath();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				routeView.invalidate();
				updateNavigationSection();
				if (routeView.routeNotFound) {
					Toast.makeText(
							getActivity(),
							LocalizationManager.getString("route_not_found"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the pending focus and route ends by uuid, under the MapParentViewFragment keys that
	 * restoreInstanceState reads.
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Only values that are present are written, so restoreInstanceState reads null for the
		// rest.
		if (focusingLocation != null) {
			outState.putString(MapParentViewFragment.KEY_FOCUSING_LOCATION,
					focusingLocation.getAsString(EntityColumns.UUID));
		}

		if (focusingAnnotation != null) {
			outState.putString(MapParentViewFragment.KEY_FOCUSING_ANNOTATION,
					focusingAnnotation.annotationValues
							.getAsString(EntityColumns.UUID));
		}
		if (!TextUtils.isEmpty(startNode)) {
			outState.putString(MapParentViewFragment.KEY_FROM_NODE_UUID,
					startNode);
		}

		if (!TextUtils.isEmpty(endNode)) {
			outState.putString(MapParentViewFragment.KEY_TO_NODE_UUID, endNode);
		}
	}

	/**
	 * Falls back to the launch parameters when there is no saved state. In navigation mode only
	 * the route end uuids come back. Otherwise the location and annotation rows are reloaded by
	 * uuid and passed on as the pending focus.
	 */
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState == null) {
			savedInstanceState = getParameters();
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(KEY_ENABLE_NAVIGATION)) {
				startNode = savedInstanceState
						.getString(MapParentViewFragment.KEY_FROM_NODE_UUID);
				endNode = savedInstanceState
						.getString(MapParentViewFragment.KEY_TO_NODE_UUID);
			} else {
				String locationUuid = savedInstanceState
						.getString(MapParentViewFragment.KEY_FOCUSING_LOCATION);
				String annotationUuid = savedInstanceState
						.getString(MapParentViewFragment.KEY_FOCUSING_ANNOTATION);
				ContentValues location = null;
				if (!TextUtils.isEmpty(locationUuid)) {
					location = DatabaseUtils.getFirstRowValues(getActivity(),
							DatabaseEntityAliases.LOCATION, locationUuid);
				}

				AnnotationWrapper annotation = null;
				if (!TextUtils.isEmpty(annotationUuid)) {
					annotation = new AnnotationWrapper(
							DatabaseUtils.getFirstRowValues(getActivity(),
									DatabaseEntityAliases.ANNOTATION,
									annotationUuid));

				}
				setFocusOnResume(annotation, location);
			}
		}
	}

	/**
	 * Only stores the uuids; nothing is drawn or recalculated here.
	 */
	private void navigateOnResume(String startNodeUuid, String endNodeUuid) {
		startNode = startNodeUuid;
		endNode = endNodeUuid;
	}

	/**
	 * Builds the bottom bar for the current mode. In map mode it shows the navigation icon when
	 * the event allows it, shows the list icon according to visibleRightButton and shows the floor
	 * at the spinner's position again. In navigation mode it shows step arrows, disables the
	 * spinner because focusRoute picks floors, and returns false.
	 */
	@Override
	public boolean onCreateBottomBar(View bottomBar) {
		boolean result = true;
		ImageButton leftIcon = (ImageButton) bottomBar
				.findViewById(R.id.bottomActionLeftIcon);
		ImageButton rightIcon = (ImageButton) bottomBar
				.findViewById(R.id.bottomActionRightIcon);
		leftIcon.setEnabled(true);
		rightIcon.setEnabled(true);
		if (!getParameters().getBoolean(KEY_ENABLE_NAVIGATION)) {
			if (CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
				leftIcon.setImageResource(R.drawable.action_navigation);
				leftIcon.setVisibility(View.VISIBLE);
			} else {
				leftIcon.setVisibility(View.GONE);
			}
			rightIcon.setImageResource(R.drawable.menu_icons_map_list);
			if (!visibleRightButton)
				rightIcon.setVisibility(View.GONE);
			else
				rightIcon.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner) bottomBar
					.findViewById(R.id.bottomActionBarSpinner);
			spinner.setVisibility(View.VISIBLE);
			if (floorAdapter.getCount() > 0)
				onBottomBarSpinnerItemSelected(spinner.getSelectedItemPosition());
		} else {
			leftIcon.setImageResource(R.drawable.sessions_left_arrow);
			rightIcon.setImageResource(R.drawable.sessions_right_arrow);
			Spinner spinner = (Spinner) bottomBar
					.findViewById(R.id.bottomActionBarSpinner);
			spinner.setVisibility(View.VISIBLE);
			spinner.setEnabled(false);
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean onBottomBarItemClick(int buttonId) {
		boolean handled = true;
		if(navigationEnabled)
		{
			// In navigation mode the arrows move through the route steps and frame the new step; a
			// failure while stepping is printed.
			if (buttonId == R.id.bottomActionLeftIcon)
			{
				try
				{
					Edge step = routeView.moveToPrevious();
					focusRoute(step);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (buttonId == R.id.bottomActionRightIcon)
			{
				try
				{
					Edge step = routeView.moveToNext();
					focusRoute(step);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			// In map mode the left icon starts navigation; any other button returns false as not
			// handled.
			if (buttonId == R.id.bottomActionLeftIcon)
			{
				LoggingUtils.logInAnalytics(getActivity(),
						"tapped_map_navigation_button|");
				enableNavigation();
			}
			else
				handled = false;
		}
		
		return handled;
	}

	/**
	 * Shows the floor at the given position and logs its label; an out-of-range position or a
	 * missing adapter returns false. In navigation mode the route section is refreshed for the new
	 * floor.
	 */
	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {
		boolean handled = false;
		if (floorAdapter != null && floorAdapter.getCount() > position) {
			Cursor item = (Cursor) floorAdapter.getItem(position);
			ContentValues cv = new ContentValues();
			Utils.copyCursorToContentValues(item, cv);
			String label = cv.getAsString(EntityColumns.FLOOR_LABEL);
			LoggingUtils
					.logInAnalytics(getActivity(),
							"screen_maps_switched_to_floor|"
									+ label);
			showMap(cv);
			handled = true;
			if (getParameters().getBoolean(KEY_ENABLE_NAVIGATION)) {
				updateNavigationSection();
			}
		}
		return handled;
	}

	/**
	 * Frames one route step on the map, changing floors when the step's destination is on another
	 * floor. The arrows are updated even for a null edge. The vertex coordinates are strings and
	 * must parse as floats.
	 */
	public void focusRoute(Edge edge) {
		if (routeView == null || getView() == null) {
			return;
		}
		updateNavigationButtons();

		if (edge == null) {
			return;
		}

		currentStep = edge;

		float ax = Float.parseFloat(edge.getDestination()
				.getxNormalized());
		float ay = Float.parseFloat(edge.getDestination()
				.getyNormalized());

		float x1 = ax;
		float y1 = ay;
		float x2 = 0;
		float y2 = 0;

		float scale = 30f;

		String currentLocation = null;
		String destinationLocation = null;
		String sourceLocation = null;

		// an edge staying on one vertex: frame the route parts on its location
		if (edge.source == edge.destination) {
			float bx = ax;
			float by = ay;
			// x1 and y1 start at 1 and x2 and y2 at 0, the edges of the normalized range, so the
			// first min and max take real route coordinates.
			x1 = 1;
			y1 = 1;
			currentLocation = edge.source.locationUuid;

			// ax/ay and bx/by start at this step's vertex and keep their last matched values
			// across iterations, so an edge touching this location at one end or not at all adds
			// no point off it.
			for (Edge routeEdge : routeView.getRouteMap()) {
				destinationLocation = routeEdge.destination.locationUuid;
				sourceLocation = routeEdge.source.locationUuid;

				if (currentLocation.equals(destinationLocation)) {
					bx = Float
							.parseFloat(routeEdge.destination.xNormalized);
					by = Float
							.parseFloat(routeEdge.destination.yNormalized);
				}

				if (currentLocation.equals(sourceLocation)) {
					ax = Float.parseFloat(routeEdge.source.xNormalized);
					ay = Float.parseFloat(routeEdge.source.yNormalized);
				}

				x1 = Math.min(Math.min(ax, bx), x1);
				x2 = Math.max(Math.max(ax, bx), x2);

				y1 = Math.min(Math.min(ay, by), y1);
				y2 = Math.max(Math.max(ay, by), y2);
			}

			// The padding is proportional to the values: x1=0.5 becomes 0.49 and y1=0.5 becomes
			// 0.485, while x2=0.6 becomes 0.612.
			x1 -= 0.02f * x1;
			y1 -= 0.03f * y1;

			x2 += 0.02f * x2;
			y2 += 0.02f * y2;

		} else {
			// A normal step gives a box 1/30 wide centered on its destination: for (0.5, 0.4) the
			// box runs from (0.4833, 0.3833) to (0.5167, 0.4167).
			x2 = 1 / scale + x1;
			y2 = 1 / scale + y1;
			float halfWidth = (x2 - x1) / 2;
			float halfHeight = (y2 - y1) / 2;
			x1 = x1 - halfWidth;
			y1 = y1 - halfHeight;
			x2 = x2 - halfWidth;
			y2 = y2 - halfHeight;
		}

		Spinner spinner = ((Spinner) getBottomActionBar().findViewById(
				R.id.bottomActionBarSpinner));
		int spinnerPosition = spinner.getSelectedItemPosition();
		boolean switchingMap = false;
		// If the destination lies on another floor, only the spinner selection changes here; the
		// spinner callback reloads the map and the pdf_loaded broadcast or loaded branch calls
		// focusRoute again with currentStep.
		for (int i = 0; i < floorAdapter.getCount(); i++) {
			ContentValues contentValues = new ContentValues();
			Cursor item = (Cursor) floorAdapter.getItem(i);
			Utils.copyCursorToContentValues(item, contentValues);
			// The floor row whose uuid equals the destination's location decides; if no row
			// matches, the map is centered on the current floor.
			if (edge.destination.locationUuid.equals(contentValues
					.getAsString(EntityColumns.UUID))) {
				if (spinnerPosition != i) {
					if (markerLayer != null) {
						markerLayer.setVisibility(View.INVISIBLE);
					}

					if (CurrentEventConfigurationProvider
							.isMapExhibitorInfoEnabled()) {
						if (mapBoothNamesLayer != null) {
							mapBoothNamesLayer.setVisibility(View.INVISIBLE);
						}
					}

					if (routeView != null)
						routeView.setVisibility(View.INVISIBLE);
					spinner.setSelection(i);
					switchingMap = true;
				}

				break;
			}
		}
		if (!switchingMap) {
			pdfViewer.setCenterAndScale(new RectF(x1, y1, x2, y2));
		}
		ContentValues contentValues = new ContentValues();
		Utils.copyCursorToContentValues(
				(Cursor) floorAdapter.getItem(spinnerPosition), contentValues);
		// Route annotations are marked for the floor at spinnerPosition, the value read before any
		// setSelection above.
		markerLayer.setRouteAnnotations(
				contentValues.getAsString(EntityColumns.UUID), routeView);
	}
}
