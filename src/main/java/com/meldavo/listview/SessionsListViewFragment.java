/*
 * Shows the event's sessions one day at a time. A day spinner and left and right arrows move
 * between days, with optional track and type filters and an optional recommended section above the
 * main list. onCreate registers one or two session cursor adapters, and onActivityCreated builds
 * the day list from the event's start and end. Every day change goes through changeDay, which
 * clamps and stores the selected day, sets arrow visibility and, after a short delay, rewrites
 * each adapter's query for that day and restarts its loader. The spinner position is saved in the
 * event's shared preferences under SELECTED_DAY_POSITION.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ViewLayoutAsSection;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SessionsListViewFragment extends ListViewFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Holds one entry per event day, in order, and is rebuilt by setDateSpinner. The entry at
     * index i is the day i days after the event start.
     */
    List<DateSpinnerItem> dateSpinnerItemsList;

    /**
     * The pending delayed reload. It is kept so that a new day change can cancel one that has not
     * run yet.
     */
    private Runnable restartLoaderRunnable;
    private Handler mHandler;
    /**
     * Substring filters on track uuid and session type; null or empty means no filter. They are
     * read when the reload runs and are passed to the timetable on rotation.
     */
    private String tracksQuery = null, typeQuery = null;
    /**
     * Read in onCreate, so it must be set before the fragment is created, as newInstance does.
     */
    private boolean showRecommendation;

    public SessionsListViewFragment() {
        super();
    }


    public SessionsListViewFragment(String meglink) {
        super(meglink);
    }

    public static SessionsListViewFragment newInstance(boolean showRecommendations, String meglink) {
        SessionsListViewFragment list = new SessionsListViewFragment(meglink);
        list.setIncludedInShortcuts(meglink);
        list.showRecommendation = showRecommendations;
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clicks on the arrows go to onClick below. The layout must contain both arrows, the
        // spinner and the filter container, or these lookups fail.
        ImageView leftArrow = (ImageView) getView().findViewById(R.id.left_arrow);
        ImageView rightArrow = (ImageView) getView().findViewById(R.id.right_arrow);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setBackgroundDrawable(Utils.combinationColorImage(getResources(), R.drawable.sessions_left_arrow));
        rightArrow.setBackgroundDrawable(Utils.combinationColorImage(getResources(), R.drawable.sessions_right_arrow));
        getView().findViewById(R.id.sessionFiltersContainer).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // Runs after the view exists, because it looks up the spinner and may hide the filter
        // container.
        setDateSpinner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Selects sessions whose track uuid is neither null nor empty, and enables track filtering
        // only if at least one exists. This runs before super.onCreate.
        Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), null, "NULLIF(" + EntityColumns.TRACK_UUID + ", '') IS NOT NULL", null, null);

        // If the query returns no rows, the flag is left as it is.
        if (c != null && c.moveToFirst()) {
            if (c.moveToFirst()) {
                setTrackFilterEnabled(true);
            } else {
                setTrackFilterEnabled(false);
            }
            c.close();
        }
        super.onCreate(savedInstanceState);
        // Created here, on the main thread, so the delayed reload posted by changeDay runs on that
        // thread.
        mHandler = new Handler();
        setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        if (showRecommendation) {
            // Optional first adapter, for recommended sessions, sectioned by the RECOMMENDED
            // column. Its placeholder query is replaced once a day is selected, when changeDay's
            // reload rewrites the query of every adapter in the provider list.
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.SESSION);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            listQuery.query = " null ";
            listQuery.sectionColumnName = EntityColumns.SESSION.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            addListQueryProvider(listQuery, cursorAdapter);
            addAdapter(cursorAdapter);
        }

        // Main adapter, listing all sessions of the day sectioned by start time. Its position in
        // the adapter list sets its loader id in changeDay: 0 without recommendations, 1 with
        // them.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = null;
        listQuery.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        addListQueryProvider(listQuery, cursorAdapter);
        addAdapter(cursorAdapter);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            // The bottom banner section comes after the session adapters.
            addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }


        setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        setListLayout(R.layout.sessions_list);
    }

    @Override
    public void onResume() {
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_sessions"));
        }
        super.onResume();
    }

    @Override
    protected int getFragmentOrientation() {
        // Returns landscape when the timetable screen is enabled, so that rotation can switch to
        // it in onConfigurationChanged.
        return (CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Turned to landscape with the timetable enabled, the timetable shows the same day and
     * filters; it turns back to this list in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
            SessionsTimetableFragment timetable = SessionsTimetableFragment.newInstance();
            timetable.setTracksQuery(tracksQuery);
            timetable.setTypeQuery(typeQuery);
            pushFragmentToBackStack(getFragmentManager(), timetable, null, getActivity());
        }
    }

    public void setTracksQuery(String query) {
        tracksQuery = query;
    }

    public void setTypeQuery(String query) {
        typeQuery = query;
    }

    private void setDateSpinner() {
        Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
        // Recreated on each call, so repeated calls do not duplicate days.
        dateSpinnerItemsList = new ArrayList<DateSpinnerItem>();

        ContentValues event = EventsManager.getInstance().getCurrentEvent().getSelectedEvent(getActivity());
        if (event != null) {

            Calendar startTime = Utils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
            Calendar endTime = Utils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

            long diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();
            // Counts whole days from start to end, and the loop runs once more to include the
            // start day. For example, an end 2 days and 10 hours after the start gives 2.42, which
            // is cast to 2, so days 0, 1 and 2 are listed.
            float dayCount = (float) diff / (24 * 60 * 60 * 1000);

            for (int i = 0; i <= (int) dayCount; i++) {
                long startTimeInMillis = startTime.getTimeInMillis();
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.setTimeInMillis(startTimeInMillis);
                // Each item is the start time moved forward by i calendar days, so every item
                // keeps the event's start time of day.
                selectedDay.add(Calendar.DAY_OF_MONTH, i);
                String day = Utils.getFormattedDate(getActivity(), selectedDay.getTimeInMillis());

                dateSpinnerItemsList.add(new DateSpinnerItem(day, selectedDay.getTimeInMillis(), i));
            }
            // Passes the event end, so the saved day is moved to today only when the event ends
            // today.
            setScrollToCurrentDayAndTime(endTime.getTimeInMillis());
        }

        // A one-day event needs no day picking, so the filter bar is hidden.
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
        // Restores the saved day position, defaulting to the first day. onItemSelected then loads
        // that day when the spinner reports the selection.
        int selectedPosition = EventsManager.getEventSharedPreferences(getActivity()).getInt("SELECTED_DAY_POSITION", 0);
        dateSpinner.setSelection(selectedPosition);
    }

    private void setScrollToCurrentDayAndTime(long millis) {
        // Scrolling to the current time is enabled only when a listed day matches today.
        setIsScrollToTimeEnabled(false);
        String currentDate = Utils.getFormattedDate(getActivity(), System.currentTimeMillis());
        String millisDate = Utils.getFormattedDate(getActivity(), millis);
        // Continues only when millis falls on today's date, comparing the two as formatted date
        // strings.
        if (currentDate.equals(millisDate)) {
            for (int i = 0; i < dateSpinnerItemsList.size(); i++) {
                DateSpinnerItem dateSpinnerItem = dateSpinnerItemsList.get(i);
                String date = dateSpinnerItem.getDate();
                if (currentDate.equals(date)) {
                    // Saves the index of today's entry so the spinner opens on it.
                    EventsManager.getEventSharedPreferences(getActivity()).edit().putInt("SELECTED_DAY_POSITION", i).commit();
                    setIsScrollToTimeEnabled(true);
                }
            }
        }
    }

    /**
     * Switches the list to the day picked in the spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (getView() != null) {
            Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
            // Reads the day from the spinner's own adapter, which holds dateSpinnerItemsList.
            DateSpinnerItem selectedItem = (DateSpinnerItem) dateSpinner.getAdapter().getItem(position);
            long millis = selectedItem.getMillis();
            changeDay(millis);
            // After the day change, the spinner selection and the saved position are both set to
            // the picked item.
            dateSpinner.setSelection(position);
            EventsManager.getEventSharedPreferences(getActivity()).edit().putInt("SELECTED_DAY_POSITION", position).commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void changeDay(long selectedDateMillis) {
        setScrollToCurrentDayAndTime(selectedDateMillis);
        // Cancels any reload still waiting, so several day changes within 200 ms end in a single
        // reload.
        mHandler.removeCallbacks(restartLoaderRunnable);
        ContentValues event = EventsManager.getInstance().getCurrentEvent().getSelectedEvent(getActivity());
        if (event != null) {

            Calendar startDate = Utils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
            Calendar endDate = Utils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

            long startDateMillis = startDate.getTimeInMillis();
            long endDateMillis = endDate.getTimeInMillis();

            // Keeps the stored day inside the event range: a day before the start is stored as the
            // start, and a day after the end as the end.
            if (selectedDateMillis < startDateMillis) {
                EventsManager.getInstance().getCurrentEvent().setSelectedDay(startDateMillis, getActivity());
            } else if (selectedDateMillis > endDateMillis) {
                EventsManager.getInstance().getCurrentEvent().setSelectedDay(endDateMillis, getActivity());
            } else {
                EventsManager.getInstance().getCurrentEvent().setSelectedDay(selectedDateMillis, getActivity());
            }
            // The arrows hide at the event bounds: left when the day is at or before the start,
            // right when the next day would be after the end.
            getView().findViewById(R.id.left_arrow).setVisibility(startDateMillis < selectedDateMillis ? View.VISIBLE : View.INVISIBLE);
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTimeInMillis(selectedDateMillis);
            nextDay.add(Calendar.DATE, 1);
            getView().findViewById(R.id.right_arrow).setVisibility(endDateMillis < nextDay.getTimeInMillis() ? View.INVISIBLE : View.VISIBLE);
        }
        restartLoaderRunnable = new Runnable() {
            public void run() {
                // The query provider list is read when the reload runs, not when it was posted.
                List<CustomSimpleCursorAdapter> queryProviderList = getQueryProviderVector();
                try {
                    int i = 0;
                    // The fragment may have been detached during the delay, in which case the
                    // reload is skipped.
                    if (getActivity() == null)
                        return;
                    // Uses the day read back from the current event rather than the argument. The
                    // range runs to exactly one calendar day later, with both ends included.
                    long startSelectedDay = EventsManager.getInstance().getCurrentEvent().getSelectedDay(getActivity());
                    Calendar endOfDay = Calendar.getInstance();
                    endOfDay.setTimeInMillis(startSelectedDay);
                    endOfDay.add(Calendar.DAY_OF_MONTH, 1);
                    long endSelectedDay = endOfDay.getTimeInMillis();
                    for (CustomSimpleCursorAdapter cursorAdapter : queryProviderList) {
                        // For example, a stored day of 1000 gives START_TIME_EPOCH>=1000 and
                        // START_TIME_EPOCH<=86401000, using the constants' column names. A further
                        // condition lists only sessions with no parent.
                        StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">=" + startSelectedDay + " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<=" + endSelectedDay);
                        queryBuilder.append(" and ").append(EntityColumns.SESSION.PARENT).append(" is null");
                        // The recommended adapter is recognized by its section column and also
                        // keeps only rows with RECOMMENDED=1.
                        if (EntityColumns.SESSION.RECOMMENDED.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
                            queryBuilder.append(" and ").append(EntityColumns.SESSION.RECOMMENDED).append("=1");
                        }
                        if (!TextUtils.isEmpty(tracksQuery)) {
                            // The filter text is wrapped in % and escaped as one SQL literal, so
                            // it matches any value that contains it.
                            queryBuilder.append(" and ").append(EntityColumns.SESSION.TRACK_UUID).append(" like ").append(android.database.DatabaseUtils.sqlEscapeString("%" + tracksQuery + "%"));
                        }
                        if (!TextUtils.isEmpty(typeQuery)) {
                            queryBuilder.append(" and ").append(EntityColumns.SESSION.SESSION_TYPE).append(" like ").append(android.database.DatabaseUtils.sqlEscapeString("%" + typeQuery + "%"));
                        }
                        cursorAdapter.getQueryProvider().query = queryBuilder.toString();
                        // Loader ids follow the adapter order, starting at 0, and this fragment
                        // receives the loader callbacks.
                        getLoaderManager().restartLoader(i++, null, SessionsListViewFragment.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The delay before the reload runs, which gives quick day changes time to cancel it.
        mHandler.postDelayed(restartLoaderRunnable, 200);
    }

    @Override
    public void onClick(View view) {
        System.out.println("Update day");
        if (view.getId() == R.id.left_arrow) {
            // Steps one calendar day back from the stored day; changeDay then clamps it to the
            // event start.
            long selectedDayInMillis = EventsManager.getInstance().getCurrentEvent().getSelectedDay(getActivity());
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(selectedDayInMillis);
            selectedDay.add(Calendar.DAY_OF_MONTH, -1);
            changeDay(selectedDay.getTimeInMillis());
            Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
            // At the first item this sets an index out of range; the saved value is the
            // position after the move.
            dateSpinner.setSelection(dateSpinner.getSelectedItemPosition() - 1);
            EventsManager.getEventSharedPreferences(getActivity()).edit().putInt("SELECTED_DAY_POSITION", dateSpinner.getSelectedItemPosition()).commit();
        } else if (view.getId() == R.id.right_arrow) {
            long selectedDayInMillis = EventsManager.getInstance().getCurrentEvent().getSelectedDay(getActivity());
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(selectedDayInMillis);
            selectedDay.add(Calendar.DAY_OF_MONTH, 1);
            changeDay(selectedDay.getTimeInMillis());
            Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
            // Moves the spinner one item right, clamped to the last index so it stays in range on
            // the final day.
            dateSpinner.setSelection(Math.min(dateSpinner.getSelectedItemPosition() + 1, dateSpinner.getCount() - 1));
            EventsManager.getEventSharedPreferences(getActivity()).edit().putInt("SELECTED_DAY_POSITION", dateSpinner.getSelectedItemPosition()).commit();
        } else {
            // Any other click goes to the parent list fragment.
            super.onClick(view);
        }
    }
}
