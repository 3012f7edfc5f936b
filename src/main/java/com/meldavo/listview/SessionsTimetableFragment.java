/*
 * Shows one day of the current event's sessions as a grid, with one column per location and time
 * on the other axis, plus a header strip of location names and a time ruler. The date spinner or
 * arrows choose a day. changeDay stores it, and reloadSessionTimetableView binds the views, builds
 * the SQL selection in sessionQuery and restarts the loader. onLoadFinished first calls
 * generateLocationsList, which sets the hour range, loads the sessions' locations into
 * locationTable/locationVector and fills the header. It then groups overlapping sessions of each
 * column into BlockViews and scrolls to the current time. Tapping a block opens its session, or a
 * chooser dialog when the block holds several.
 */
package com.meldavo.listview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.scheduleview.BlockView;
import com.meldavo.scheduleview.BlocksLayout;
import com.meldavo.scheduleview.ObservableScrollView;
import com.meldavo.scheduleview.OnScrollListener;
import com.meldavo.scheduleview.TimeRulerView;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * One instance is the listener for the arrows, the blocks, the date spinner, the scroll view and
 * its own loader, so onClick must tell arrows from BlockViews by id.
 */
@SuppressLint("ClickableViewAccessibility")
public class SessionsTimetableFragment extends BaseFragment implements OnScrollListener,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * The views from here to hsv are looked up in reloadSessionTimetableView, not onCreateView, so
	 * onScrollChanged and the loader callbacks need a reload to have run first.
	 */
	private TimeRulerView timeRulerView;
	private BlocksLayout blocks;

	private ObservableScrollView osv;
	private LinearLayout columnsView;
	/**
	 * The header strip of location names; it is moved only by onScrollChanged, never directly by
	 * the user.
	 */
	private View hsv;

	/**
	 * Selection for the session loader, rebuilt on every reload and read by onCreateLoader.
	 */
	private String sessionQuery;

	/**
	 * Location rows in the provider's sort order; an index in this vector is a block's column
	 * number.
	 */
	private Vector<ContentValues> locationVector;
	/**
	 * The same location rows keyed by location UUID. Both structures are replaced on every load by
	 * generateLocationsList.
	 */
	private Hashtable<String, ContentValues> locationTable;
	/**
	 * Substring filters on track UUID and session type; null or empty means no filter. typeQuery
	 * only takes effect together with tracksQuery.
	 */
	private String tracksQuery = null;
	private String typeQuery = null;

	/**
	 * Chooses the layout and which scroll axis the header and ruler follow; when false, locations
	 * run along the x axis.
	 */
	private boolean showLocationsOnYAxis;
	/**
	 * Length in pixels given to the time ruler and shared among the location columns.
	 */
	private int screenSize;
	/**
	 * Chooser for a block with several sessions, kept so onPause can dismiss it.
	 */
	private AlertDialog dialog = null;

	public static SessionsTimetableFragment newInstance() {
		return new SessionsTimetableFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA(getActivity(), "Timetable screen");
	}
	
	@Override
	public void onPause() {
		// Closes an open chooser so it does not stay up over a paused fragment.
		if(dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Takes effect at the next reload, such as a day change; it is matched as a LIKE '%…%'
	 * substring of the track UUID.
	 */
	public void setTracksQuery(String query) {
		tracksQuery = query;
	}

	public void setTypeQuery(String typeQuery) {
		this.typeQuery = typeQuery;
	}

	@Override
	protected int getFragmentOrientation() {
		// The timetable screen asks for landscape when it is enabled, and portrait otherwise. What
		// these values mean is defined by BaseFragment.
		return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled() ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Turned back to portrait, the sessions list it was opened from shows again, as after back.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showLocationsOnYAxis = CurrentEventConfigurationProvider
				.isSessionsTimetableLocationDisplayedHorizontallyEnabled();

		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int width = (int) getResources().getDimension(R.dimen.YAxisWidth);
		// Uses the longer display side, minus the y-axis width, plus 20. For a 1280×720 display
		// and a YAxisWidth of 100 px, screenSize is 1280 − 100 + 20 = 1200.
		if (screenHeight > screenWidth) {
			screenSize = screenHeight - width + 20;
		} else {
			screenSize = screenWidth - width + 20;
		}
		View view;
		if (showLocationsOnYAxis) {
			view = View.inflate(getActivity(), R.layout.sessions_timetable_view, null);
		} else {
			view = View.inflate(getActivity(), R.layout.sessions_timetable_view_location_in_x_axis, null);
		}
		// Tinted with the event colour; setDateSpinner hides this container when the event has a
		// single day.
		view.findViewById(R.id.sessionFiltersContainer).setBackgroundColor(
				CurrentEventConfigurationProvider.getEventPrimaryColor());
		return view;
	}

	ImageView leftArrow;
	ImageView rightArrow;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the view from onCreateView. The arrows use this fragment's onClick.
		leftArrow = (ImageView) getView().findViewById(R.id.left_arrow);
		rightArrow = (ImageView) getView().findViewById(R.id.right_arrow);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		leftArrow.setBackgroundDrawable(Utils
				.combinationColorImage(getResources(), R.drawable.sessions_left_arrow));
		rightArrow.setBackgroundDrawable(Utils.combinationColorImage(getResources(),
				R.drawable.sessions_right_arrow));

		// Nothing here loads sessions directly. Loading starts from onItemSelected when the
		// spinner reports its selection, which calls changeDay.
		setDateSpinner();
	}

	/**
	 * Builds one spinner item per day, from the event start to floor(span in days) inclusive. A
	 * 2.5-day span gives dayCount 2.5 and items 0, 1 and 2. Each item keeps the event's start time
	 * of day, not midnight.
	 */
	private void setDateSpinner() {

		Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);

		List<DateSpinnerItem> dateSpinnerItemsList = new ArrayList<DateSpinnerItem>();
		ContentValues event = EventsManager.getInstance().getCurrentEvent().getSelectedEvent(getActivity());

		Calendar startTime = Utils.parseDatabaseTimeToCalendar(event
				.getAsString(EntityColumns.START_TIME_EPOCH));

		Calendar endTime = Utils
				.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

		long diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();
		// Float division keeps the fraction, so only whole days add an item. An exactly 48-hour
		// span still yields three items.
		float dayCount = (diff / (24 * 60 * 60 * 1000F));

		for (int i = 0; i <= (int) dayCount; i++) {

			long selectedDayInMillis = startTime.getTimeInMillis();
			Calendar selectedDay = Calendar.getInstance();
			selectedDay.setTimeInMillis(selectedDayInMillis);
			selectedDay.add(Calendar.DATE, i);

			// compute title
			String day = Utils.getFormattedDate(getActivity(), selectedDay.getTimeInMillis());
			dateSpinnerItemsList.add(new DateSpinnerItem(day, selectedDay.getTimeInMillis(), i));

		}

		// With one day there is nothing to switch, so the spinner and arrows bar is hidden.
		if (dateSpinnerItemsList.size() == 1) {
			getView().findViewById(R.id.sessionFiltersContainer).setVisibility(View.GONE);
		}

		ArrayAdapter<DateSpinnerItem> dataAdapter = new ArrayAdapter<DateSpinnerItem>(getActivity(),
				android.R.layout.simple_spinner_item, dateSpinnerItemsList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				((TextView) v).setGravity(Gravity.CENTER);
				return v;
			}
		};

		dataAdapter.setDropDownViewResource(R.layout.selected_day_spinner_dropdown);
		dateSpinner.setAdapter(dataAdapter);
		dateSpinner.setOnItemSelectedListener(this);

		// Restores the position saved by onItemSelected and onClick under the same preference key.
		dateSpinner.setSelection(EventsManager.getEventSharedPreferences(getActivity()).getInt(
				"SELECTED_DAY_POSITION", 0));
	}

	/**
	 * Keeps the header and ruler in step with the blocks scroll view. With locations along x, the
	 * header follows horizontal scroll and the ruler vertical; the other layout swaps them.
	 */
	@Override
	public void onScrollChanged(View view) {
		if (!showLocationsOnYAxis) {
			hsv.scrollTo(view.getScrollX(), 0);
			timeRulerView.scrollTo(0, view.getScrollY());
		} else {
			timeRulerView.scrollTo(view.getScrollX(), 0);
			hsv.scrollTo(0, view.getScrollY());
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Adds a computed duration column named difference and sorts by it descending. Longer
		// sessions then open a block first in onLoadFinished, and shorter overlapping ones join
		// it.
		ListViewFragment.ListQueryProvider queryProvider = AdapterFactory.adapterForId(getActivity(),
				DatabaseEntityHelper.DatabaseEntityAliases.SESSION).getQueryProvider();

		List<String> asList = new ArrayList<String>(Arrays.asList(queryProvider.projection));
		asList.add(EntityColumns.SESSION.END_TIME_EPOCH + "-" + EntityColumns.SESSION.START_TIME_EPOCH
				+ " as difference");

		queryProvider.projection = asList.toArray(new String[asList.size()]);
		queryProvider.query = sessionQuery;
		queryProvider.sortOrder = "difference desc";

		return Utils.cursorLoaderForQuery(getActivity(), queryProvider, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor sessionsCursor) {
		// Must run before the loop, because it rebuilds locationTable and locationVector, which
		// the loop reads.
		Vector<ContentValues> sessionsVector = generateLocationsList(sessionsCursor);

		// Clears the previous day's blocks before new ones are added.
		blocks.removeAllBlocks();

		// columnTable lists the sessions already placed in each column. blockViewTable maps each
		// placed session to the block holding it.
		Hashtable<Integer, ArrayList<ContentValues>> columnTable = new Hashtable<Integer, ArrayList<ContentValues>>();
		Hashtable<ContentValues, BlockView> blockViewTable = new Hashtable<ContentValues, BlockView>();

		for (ContentValues session : sessionsVector) {
			// Sessions with no location, or whose location row was not loaded, get no column and
			// are not shown.
			if (TextUtils.isEmpty(session.getAsString(EntityColumns.SESSION.LOCATION))
					|| !locationTable.containsKey(session.getAsString(EntityColumns.SESSION.LOCATION))) {
				continue;
			}

			int columnNum = locationVector.indexOf(locationTable.get(session
					.getAsString(EntityColumns.SESSION.LOCATION)));

			if (columnNum < 0) {
				continue;
			}

			if (!columnTable.containsKey(columnNum)) {
				columnTable.put(columnNum, new ArrayList<ContentValues>());
			}

			BlockView blockView = null;

			long startTimeSession = session.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH);
			long endTimeSession = session.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH);

			for (ContentValues cv : columnTable.get(columnNum)) {
				long startTime = cv.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH);
				long endTime = cv.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH);

				// Two intervals overlap if either one's start lies within the other, ends
				// included. An existing 10:00–11:00 and a new 11:00–12:00 match on the second test
				// (10 ≤ 11 and 11 ≥ 11), so they share a block. The first match in the column
				// wins.
				if ((startTimeSession <= startTime && endTimeSession >= startTime)
						|| (startTime <= startTimeSession && endTime >= startTimeSession)) {
					blockView = blockViewTable.get(cv);
					break;
				}
			}

			// Added only after the search, so a session never matches itself.
			columnTable.get(columnNum).add(session);

			if (blockView == null) {
				blockView = new BlockView(getActivity(), session, columnNum);
				blocks.addBlock(blockView);
				blockView.setOnClickListener(this);
			} else {
				blockView.addSession(session);
			}

			// Recording every session, not just a block's first, lets a later session that
			// overlaps any member join the same block.
			blockViewTable.put(session, blockView);
		}

		// Column count equals the number of loaded locations, including those with no session that
		// day.
		blocks.setColumns(locationVector.size());

		// scrolling to current time view position.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollToCurrentTime();
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Copies each session row into ContentValues with every value as a string, derives the hour
	 * range, loads the locations those sessions use and fills the header. It returns the sessions
	 * in cursor order.
	 */
	private Vector<ContentValues> generateLocationsList(Cursor cursor) {
		Vector<ContentValues> sessionVector = new Vector<ContentValues>();
		// An hour of 0 also serves as the not-yet-set marker for both bounds.
		int startHour = 0;
		int endHour = 0;
		String[] columns = cursor.getColumnNames();
		int hour = 0;
		HashSet<String> tracksUuid = new HashSet<String>();
		HashSet<String> locationsUuid = new HashSet<String>();

		while (cursor.moveToNext()) {
			ContentValues session = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				// Values are stored as strings; later getAsLong calls parse them back to numbers.
				session.put(cursor.getColumnName(i), cursor.getString(i));
			}
			tracksUuid.add(session.getAsString(EntityColumns.SESSION.TRACK_UUID));
			locationsUuid.add(session.getAsString(EntityColumns.SESSION.LOCATION));

			sessionVector.add(session);
			// For sessions 09:15–10:30 and 14:00–16:45, startHour becomes 9 and endHour 16.
			hour = Utils.parseDatabaseTimeToCalendar(
					session.getAsString(EntityColumns.SESSION.START_TIME_EPOCH)).get(Calendar.HOUR_OF_DAY);
			if (hour < startHour || startHour == 0) {
				startHour = hour;
			}
			hour = Utils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.END_TIME_EPOCH))
					.get(Calendar.HOUR_OF_DAY);
			if (hour > endHour || endHour == 0) {
				endHour = hour;
			} else if (hour == 0) {
				// a session ending at midnight extends the day to 24h
				endHour = 24;
			}
		}

		// The extra hour covers the last partial hour: 16 becomes 17, so 16:45 fits. A session
		// ending at midnight gives 24, then 25.
		endHour = endHour + 1;

		// The ruler also gets screenSize as its drawing length.
		timeRulerView.setTimePeriod(startHour, endHour, screenSize);
		blocks.setTimePeriod(startHour, endHour);

		blocks.requestLayout();
		blocks.invalidate();
		timeRulerView.invalidate();
		timeRulerView.requestLayout();

		StringBuilder sb = new StringBuilder();

		// Builds a quoted list such as 'a','b', — the trailing comma is removed below.
		for (String locationUuid : locationsUuid) {
			sb.append("\'").append(locationUuid).append("\',");
		}

		locationTable = new Hashtable<String, ContentValues>();
		locationVector = new Vector<ContentValues>();

		columnsView.removeAllViews();
		// With no sessions the builder is empty, and no location query is made. locationTable,
		// locationVector and the room header then stay empty, so no blocks get a column.
		if (!TextUtils.isEmpty(sb)) {
			sb.deleteCharAt(sb.length() - 1);

			Cursor locationCursor = null;
			try {
				// The group by is appended to the selection text, so it follows the IN clause in
				// the SQL and yields one row per location UUID. A failing query is only printed
				// and leaves the cursor null, so no columns are built.
				locationCursor = getActivity().getContentResolver().query(
						DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
						null,
						sb.insert(0, EntityColumns.SESSION.UUID + " in (").append(")").append(" group by "
								+ EntityColumns.UUID).toString(), null,
						DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (locationCursor != null) {
				String[] locationColumns = locationCursor.getColumnNames();
				boolean isFirst = true;
				int yAxisWidth = (int) getActivity().getResources().getDimension(R.dimen.YAxisWidth);
				// With locations along x, columns share screenSize but never drop below
				// YAxisWidth. Taking YAxisWidth as 100 px with screenSize 1200: 5 locations give
				// 240 each, 20 locations give 60, which is raised to 100.
				int locationColumnWidth = yAxisWidth;
				if (locationCursor.getCount() > 0 && !showLocationsOnYAxis) {
					int locationsCount = locationCursor.getCount();
					locationColumnWidth = screenSize / locationsCount;
				}
				if (locationColumnWidth < yAxisWidth) {
					locationColumnWidth = yAxisWidth;
				}
				while (locationCursor.moveToNext()) {
					ContentValues locationValues = new ContentValues();
					for (int i = 0; i < locationColumns.length; i++) {
						locationValues.put(locationCursor.getColumnName(i), locationCursor.getString(i));
					}
					locationTable.put(locationValues.getAsString(EntityColumns.UUID), locationValues);
					locationVector.add(locationValues);

					View view = View.inflate(getActivity(), R.layout.sessions_timetable_view_column_item,
							null);

					android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							locationColumnWidth, (int) getActivity().getResources().getDimension(
									R.dimen.YAxisHeight));
					TextView tv = (TextView) view.findViewById(R.id.text);
					// The header cell shows the location's ROW_TOP value.
					tv.setText(locationValues.getAsString(EntityColumns.ROW_TOP));
					tv.setTextColor(Color.parseColor("#ffffff"));
					// Only the first cell gets the leading separator (left or top), and each
					// x-axis cell gets a right one. Lines then sit between and around cells
					// without doubling.
					if (!showLocationsOnYAxis) {
						if (isFirst) {
							view.findViewById(R.id.separatorLeft).setVisibility(View.VISIBLE);
							isFirst = false;
						} else {
							view.findViewById(R.id.separatorLeft).setVisibility(View.GONE);
						}
						view.findViewById(R.id.separatorRight).setVisibility(View.VISIBLE);
						view.findViewById(R.id.separatorBottom).setVisibility(View.GONE);
					} else {
						if (isFirst) {
							view.findViewById(R.id.separatorTop).setVisibility(View.VISIBLE);
							isFirst = false;
						}
						view.findViewById(R.id.separatorRight).setVisibility(View.GONE);
					}
					columnsView.addView(view, layoutParams);

				}
				// Closed only after every row is copied into ContentValues.
				locationCursor.close();
				blocks.setLocationCount(locationVector.size());
				blocks.requestLayout();

			}
		}
		return sessionVector;
	}

	/**
	 * Centres the blocks' now-offset in the viewport along the time axis. An offset of 900 px in a
	 * 600 px tall view scrolls to y = 900 − 300 = 600.
	 */
	public void scrollToCurrentTime() {
		int nowViewOffset = blocks.getNowViewOffset();
		int x = 0;
		int y = 0;
		if (!showLocationsOnYAxis) {
			x = 0;
			y = nowViewOffset - (osv.getHeight() / 2);
		} else {
			y = 0;
			x = nowViewOffset - ((osv.getRight() - osv.getLeft()) / 2);
		}
		osv.scrollTo(x, y);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean shouldDisplayActionBar() {
		return false;
	}

	/**
	 * Clamps the requested instant to the event's start and end before storing it as the selected
	 * day. Arrow visibility uses the unclamped value. For an event from day 1 09:00 to day 3
	 * 18:00, choosing day 3 09:00 gives a next day of day 4 09:00, past the end, so the right
	 * arrow hides. A null event skips all of this, but the view still reloads.
	 */
	public void changeDay(long selectedDateMillis) {

		ContentValues event = EventsManager.getInstance().getCurrentEvent().getSelectedEvent(getActivity());
		if (event != null) {

			Calendar startDate = Utils.parseDatabaseTimeToCalendar(event
					.getAsString(EntityColumns.START_TIME_EPOCH));

			Calendar endDate = Utils
					.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

			long startDateMillis = startDate.getTimeInMillis();
			long endDateMillis = endDate.getTimeInMillis();

			if (selectedDateMillis < startDateMillis) {
				EventsManager.getInstance().getCurrentEvent().setSelectedDay(startDateMillis, getActivity());
			} else if (selectedDateMillis > endDateMillis) {
				EventsManager.getInstance().getCurrentEvent().setSelectedDay(endDateMillis, getActivity());
			} else {
				EventsManager.getInstance().getCurrentEvent()
						.setSelectedDay(selectedDateMillis, getActivity());
			}

			getView().findViewById(R.id.left_arrow).setVisibility(
					startDateMillis < selectedDateMillis ? View.VISIBLE : View.INVISIBLE);
			Calendar nextDay = Calendar.getInstance();
			nextDay.setTimeInMillis(selectedDateMillis);
			nextDay.add(Calendar.DATE, 1);
			getView().findViewById(R.id.right_arrow).setVisibility(
					endDateMillis < nextDay.getTimeInMillis() ? View.INVISIBLE : View.VISIBLE);
		}

		reloadSessionTimetableView();

	}

	/**
	 * The window is 24 hours from the stored selected-day instant, with both bounds inclusive. A
	 * session starting exactly at the upper bound falls in both days.
	 */
	private void reloadSessionTimetableView() {

		Calendar dayStart = Calendar.getInstance();
		dayStart.setTimeInMillis(EventsManager.getInstance().getCurrentEvent()
				.getSelectedDay(getActivity()));

		Calendar dayEnd = Calendar.getInstance();
		dayEnd.setTimeInMillis(EventsManager.getInstance().getCurrentEvent().getSelectedDay(getActivity()));
		dayEnd.add(Calendar.DATE, 1);

		sessionQuery = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + dayStart.getTimeInMillis() + " AND "
				+ EntityColumns.SESSION.START_TIME_EPOCH + "<=" + dayEnd.getTimeInMillis();

		// A tracks filter alone adds a track LIKE. Tracks plus type adds both LIKEs. Any other
		// case, including a type filter alone, restricts to rows whose parent is null. Single
		// quotes are doubled to stay inside the SQL literals.
		if (!TextUtils.isEmpty(tracksQuery) && TextUtils.isEmpty(typeQuery)) {
			sessionQuery += " AND " + EntityColumns.SESSION.TRACK_UUID + " like '%"
					+ tracksQuery.replace("'", "''") + "%'";
		} else {
			if (!TextUtils.isEmpty(tracksQuery) && !TextUtils.isEmpty(typeQuery)) {
				sessionQuery += " AND " + EntityColumns.SESSION.TRACK_UUID + " like '%"
						+ tracksQuery.replace("'", "''") + "%' AND " + EntityColumns.SESSION.SESSION_TYPE
						+ " like '%" + typeQuery.replace("'", "''") + "%'";
			} else {
				sessionQuery += " and parent is null";
			}
		}

		// Bound before restartLoader, because the loader callbacks and onScrollChanged use these
		// fields.
		timeRulerView = (TimeRulerView) getView().findViewById(R.id.timeRuler);
		timeRulerView.setDrawRuler(true);

		osv = (ObservableScrollView) getView().findViewById(R.id.blocks_scroller);
		osv.setOnScrollListener(this);

		blocks = (BlocksLayout) getView().findViewById(R.id.blocks);
		blocks.setScreenSize(screenSize);
		
		columnsView = (LinearLayout) getView().findViewById(R.id.columnRuler);
		hsv = getView().findViewById(R.id.columnsHSV);
		blocks.setLocationBar(hsv);
		// Consuming every touch keeps the header from being scrolled on its own, so it stays
		// aligned with the blocks.
		hsv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		try {
			blocks.postInvalidate();
			blocks.requestLayout();
			// Restarting, not initialising, discards the previous day's cursor and queries with
			// the new sessionQuery.
			getLoaderManager().restartLoader(0, null, this);
			
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					// By the time this runs the fragment may have lost its view, so the relayout
					// is skipped then.
					if(getView() != null){
						blocks.requestLayout();
					}
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the item's stored instant, then saves the position so setDateSpinner can restore the
	 * same day later.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
		long millis = ((DateSpinnerItem) dateSpinner.getAdapter().getItem(position)).getMillis();
		changeDay(millis);
		dateSpinner.setSelection(position);

		EventsManager.getEventSharedPreferences(getActivity()).edit()
				.putInt("SELECTED_DAY_POSITION", position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		// Each arrow shifts the stored day by one, reloads through changeDay, moves the spinner
		// one step the same way and saves the spinner's position.
		if (v.getId() == R.id.left_arrow) {
			long selectedDayInMillis = EventsManager.getInstance().getCurrentEvent()
					.getSelectedDay(getActivity());
			Calendar selectedDay = Calendar.getInstance();
			selectedDay.setTimeInMillis(selectedDayInMillis);
			selectedDay.add(Calendar.DATE, -1);
			changeDay(selectedDay.getTimeInMillis());
			Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
			dateSpinner.setSelection(dateSpinner.getSelectedItemPosition() - 1);
			EventsManager.getEventSharedPreferences(getActivity()).edit()
					.putInt("SELECTED_DAY_POSITION", dateSpinner.getSelectedItemPosition()).commit();
		} else {
			if (v.getId() == R.id.right_arrow) {
				long selectedDayInMillis = EventsManager.getInstance().getCurrentEvent()
						.getSelectedDay(getActivity());
				Calendar selectedDay = Calendar.getInstance();
				selectedDay.setTimeInMillis(selectedDayInMillis);
				selectedDay.add(Calendar.DATE, 1);
				changeDay(selectedDay.getTimeInMillis());
				Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
				dateSpinner.setSelection(dateSpinner.getSelectedItemPosition() + 1);
				EventsManager.getEventSharedPreferences(getActivity()).edit()
						.putInt("SELECTED_DAY_POSITION", dateSpinner.getSelectedItemPosition())
						.commit();
			} else {
				// A block with one session opens it at once. A block with several lists them
				// sorted by title, ignoring case, in a dialog.
				Vector<ContentValues> sessions = ((BlockView) v).getSessions();

				if (sessions.size() == 1) {
					String sessionUuid = sessions.get(0).getAsString(EntityColumns.UUID);
					// The link has the form meglink:/SESSION/<uuid>, built from the entity alias
					// name and passed to FragmentLauncher.
					String meglink = "meglink:/"
							+ DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name() + "/" + sessionUuid;
					FragmentLauncher.handleMeglink(getActivity(), "", meglink, 0, null);
				} else {
					Collections.sort(sessions, new Comparator<ContentValues>() {
						@Override
						public int compare(ContentValues lhs, ContentValues rhs) {
							return lhs.getAsString(EntityColumns.TITLE).compareToIgnoreCase(
									rhs.getAsString(EntityColumns.TITLE));
						}
					});
					int layout = R.layout.list_item_common;
					final String app_type = EventsManager.getInstance().getAppType();
					// App type KMnew uses a different row layout, which has one more indicator
					// view to hide.
					if(app_type.equals("KMnew")) {
						layout = R.layout.km_unification_list_items_common;
					}
					ArrayAdapter<ContentValues> adapter = new ArrayAdapter<ContentValues>(getActivity(),
							layout, android.R.id.text1, sessions) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);

							// Each row shows only the session title, in black at 17 dip, with the
							// list's other decorations hidden.
							TextView tv = (TextView) view.findViewById(R.id.rowTitle);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
							
							tv.setTextColor(Color.BLACK);
							tv.setText(getItem(position).getAsString(EntityColumns.TITLE));

							view.findViewById(R.id.list_category_item).setVisibility(View.GONE);
							view.findViewById(R.id.trackColor).setVisibility(View.GONE);
							view.findViewById(R.id.myplanIndicator).setVisibility(View.GONE);
							view.findViewById(R.id.icon).setVisibility(View.GONE);
							view.findViewById(R.id.indicators).setVisibility(View.GONE);			
							if(app_type.equals("KMnew")) {
								view.findViewById(R.id.myplanIndicatorBackground).setVisibility(View.GONE);
							}


							return view;
						}
					};

					// Kept in the field so onPause can close it. Choosing a row opens that session
					// through the same link form.
					dialog = new AlertDialog.Builder(getActivity()).setAdapter(adapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									String sessionUuid = adapter.getItem(which).getAsString(
											EntityColumns.UUID);
									String meglink = "meglink:/"
											+ DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name() + "/"
											+ sessionUuid;
									FragmentLauncher.handleMeglink(getActivity(), "", meglink, 0, null);
								}
							}).create();
					dialog.show();
				}
			}
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Only the two filters are saved; restoreInstanceState puts them back through the setters.
		outState.putString("tracksQuery", tracksQuery);
		outState.putString("typeQuery", typeQuery);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			setTracksQuery(savedInstanceState.getString("tracksQuery"));
			setTypeQuery(savedInstanceState.getString("typeQuery"));
		}
	}

}
