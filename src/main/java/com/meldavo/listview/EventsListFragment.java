/*
 * Shows the events held by EventsManager in a list, with optional upcoming/past tabs, text search
 * and pull-to-refresh. onCreateView binds the views and calls createEventsListLayout. That method
 * first loads every event so the list height can be measured. The measurement decides whether tabs
 * are shown, and each tab button's tag then carries its own event list. A receiver, registered in
 * onResume and unregistered in onStop, restyles the visible row of the event named in each content
 * or status broadcast. Search filters both lists into one adapter, an empty query returns to the
 * selected tab's list, and swipe or the refresh menu asks the hosting EventsListActivity for an
 * update.
 */
package com.meldavo.listview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;

import java.util.ArrayList;

public class EventsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView listView                      ;
    View eventsListTabs                    ;
    View bottomUpcomingTabLine             ;
    View bottomPastTabLine                 ;
    private RadioButton upcomingEventsButton;
    private RadioButton pastEventsButton   ;
    View pastEventsLayout                  ;
    View upcomingEventsLayout              ;
    SwipeRefreshLayout swipeRefreshLayout  ;

    /**
     * Set from the measured list height in configureTabsVisibility and changed again by
     * searchEventsList; it decides whether tabs are shown and whether the search menu item is
     * added.
     */
    private boolean eventsListTabsEnabled   ;
    /**
     * Passed to each new adapter in createAdapter, so it must hold the right value before that
     * call to take effect.
     */
    private boolean searchEventsListEnabled ;
    /**
     * The tab button last selected, whose tag holds that tab's event list; it is kept across
     * layout rebuilds, so the selection survives, and it is null when tabs are off.
     */
    private View currentTabSelectedView     ;
    /**
     * Replaced with a main-looper handler on each matching broadcast before work is posted to it.
     */
    private Handler handler = new Handler() ;
    /**
     * Rebuilt by every createAdapter call; the broadcast receiver uses whichever instance is
     * current to restyle rows.
     */
    private EventListItemAdapter eventListItemAdapter;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_list_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        eventsListTabs = view.findViewById(R.id.eventsListTabs);
        bottomUpcomingTabLine = view.findViewById(R.id.bottom_upcoming_tab_line);
        bottomPastTabLine = view.findViewById(R.id.bottom_past_tab_line);
        upcomingEventsButton = (RadioButton) view.findViewById(R.id.rdBtnUpcomingEvents);
        pastEventsButton = (RadioButton) view.findViewById(R.id.rdbPastEvents);
        pastEventsLayout = view.findViewById(R.id.pastEventsLayout);
        upcomingEventsLayout = view.findViewById(R.id.upcomingEventsLayout);
        // setColorScheme takes color resource IDs, and the four colors are cycled by the refresh
        // spinner.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorScheme(R.color.swip_refresh_layout_1, R.color.swip_refresh_layout_2,
                R.color.swip_refresh_layout_3, R.color.swip_refresh_layout_4);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs after every view field is bound, because building the layout measures listView and
        // configures the tab views.
        createEventsListLayout();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }


    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();

        //Events Refreshing mechanism is started if the application is not launched for the first time and only if the events list is enabled
        boolean appLaunchedForTheFirstTime = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean("application_launched_for_first_time", true);
        // The preference defaults to true when missing, so on the first launch no refresh is
        // started here.
        if (!appLaunchedForTheFirstTime && EventsManager.getInstance().isEventsListEnabled()){
            EventsListActivity eventsListActivity = (EventsListActivity) getActivity();
            if (eventsListActivity.appConfigurationUpdateCanBePerformed()){
            }
            // The spinner is shown before the update is requested; this path passes false, while
            // the refresh menu and swipe paths pass true.
            startEventsListRefreshingAnimation();
            eventsListActivity.performAppConfigurationUpdate(false);
        }
    }

    //------------------------------------------------------BROADCAST RECEIVERS---------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------
    private void registerBroadcastReceivers(){
        // Register Broadcast Receivers
        IntentFilter intentFilter = new IntentFilter();
        // Every action added here must match a branch in onReceive, or it will be delivered and
        // ignored.
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_EVENT_STATUS_UPDATED");
        // Registered in onResume and unregistered in onStop, so broadcasts only restyle rows while
        // the fragment is in that part of its lifecycle.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }
    private void unregisterBroadcastReceivers(){
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }
    /**
     * Two groups of actions lead to the same row restyle: the six extract/download actions need a
     * non-null event identifier, while the status-updated action is handled without that check.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction.equals("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED") || intentAction.equals("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED") || intentAction.equals("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO")
                    || intentAction.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED") || intentAction.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED") || intentAction.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO") ) {
                String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                if (eventIdentifier != null && EventsManager.getInstance().isEventsListEnabled()) {
                    // Row lookup and restyling touch views, so the work is posted to the main
                    // looper instead of running inline.
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The lookup returns null when the event's row is not on screen,
                            // because only visible rows have child views.
                            View view = getEventsListItemViewFromIdentifier(eventIdentifier);
                            eventListItemAdapter.updateViewAppearanceAccordingToEventContentStatus(view);
                        }
                    });
                }

            }else if(intentAction.equals("BROADCAST_EVENT_STATUS_UPDATED")){
                // Unlike the branch above, the identifier is not checked for null here before it
                // is posted.
                String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                if (EventsManager.getInstance().isEventsListEnabled()) {
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = getEventsListItemViewFromIdentifier(eventIdentifier);
                            eventListItemAdapter.updateViewAppearanceAccordingToEventContentStatus(view);
                        }
                    });
                }
            }

        }
    };

    //--------------------------------------------------------LISTVIEW IMPLEMENTATION---------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------
    private void createAdapter(ArrayList<Event> eventsList) {
        // The two flags are read when the adapter is built, so a flag changed after this call has
        // no effect until the next createAdapter.
        eventListItemAdapter = new EventListItemAdapter(getActivity(), R.layout.events_list_item, eventsList, isEventsListTabsEnabled(),isSearchEventsListEnabled() );
        listView.setAdapter(eventListItemAdapter);
    }

    //--------------------------------------------------------------LAYOUT CREATION-----------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------

    public void createEventsListLayout() {

        // Loads upcoming and past events together so that configureTabsVisibility measures the
        // full list through the current adapter.
        createAdapter(EventsManager.getInstance().getUpcomingAndPastEvents());
        configureTabsVisibility();

        // Rebuilt after the measurement so the new adapter receives the tabs flag that was just
        // decided.
        createAdapter(EventsManager.getInstance().getUpcomingAndPastEvents());
        setSearchEventsListEnabled(false);

        if (isEventsListTabsEnabled()) {
            eventsListTabs.setVisibility(View.VISIBLE);
            bottomUpcomingTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
            bottomUpcomingTabLine.setVisibility(View.VISIBLE);
            bottomPastTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
            bottomPastTabLine.setVisibility(View.VISIBLE);

            // Each button's tag stores its list; selectEventTabListener and searchEventsList cast
            // it back to ArrayList<Event> to fill the adapter.
            upcomingEventsButton.setTag(EventsManager.getInstance().getUpComingEvents());
            pastEventsButton.setTag(EventsManager.getInstance().getPastEvents());

            upcomingEventsButton.setEnabled(true);
            pastEventsButton.setEnabled(true);

            upcomingEventsButton.setOnClickListener(selectEventTabListener);
            pastEventsButton.setOnClickListener(selectEventTabListener);

            upcomingEventsButton.setText(LocalizationManager.getString("upcoming_events"));
            pastEventsButton.setText(LocalizationManager.getString("past_events"));

            // On a rebuild the earlier selection is kept and only its background is reapplied; on
            // the first build the upcoming tab is selected.
            if (currentTabSelectedView != null) {
                currentTabSelectedView.setBackgroundDrawable(createSelectedTabBackground());
            }else{
                upcomingEventsButton.setBackgroundDrawable(createSelectedTabBackground());
                currentTabSelectedView = upcomingEventsButton;
            }
            // A tab whose list is empty is hidden; a null list leaves the tab visible.
            if (EventsManager.getInstance().getPastEvents()!= null && EventsManager.getInstance().getPastEvents().size() == 0){
                pastEventsLayout.setVisibility(View.GONE);
                pastEventsButton.setVisibility(View.GONE);
            }
            if (EventsManager.getInstance().getUpComingEvents() != null && EventsManager.getInstance().getUpComingEvents().size() == 0){
                upcomingEventsLayout.setVisibility(View.GONE);
                upcomingEventsButton.setVisibility(View.GONE);
            }
        } else {
            eventsListTabs.setVisibility(View.GONE);
            currentTabSelectedView = null;

        }

        // With tabs on, the combined list is replaced by the selected tab's own list.
        if (currentTabSelectedView!=null){
            createAdapter((ArrayList<Event>) currentTabSelectedView.getTag());
        }

    }

    /**
     * Compares an estimated full list height plus the action bar height with the display height in
     * pixels. Tabs are turned on only when the list would not fit. Example: 10 rows of 150px with
     * 2px dividers give 1520, plus a 168px action bar gives 1688, under 1920, so tabs stay off. 12
     * rows give 1824 + 168 = 1992, so tabs turn on. An exact tie also turns them on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureTabsVisibility(){
        // to show or hide the tabs of events list depending on whether the list size is more or less the screen size
        @SuppressWarnings("deprecation")
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();
        TypedValue typeValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);
        // Converts the theme's action bar size attribute to pixels for the current screen density.
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(typeValue.data, getResources().getDisplayMetrics());
        int listHeight = getTotalHeightofListView();

        //An estimation of the total size of the list
        int totalListSize = listHeight + actionBarHeight;

        if (totalListSize < displayHeight) {
            setEventsListTabsEnabled(false);
        } else {
            setEventsListTabsEnabled(true);
        }
    }


    //--------------------------------------------------------------SEARCH FUNCTION-----------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------

    private void searchEventsList(String query){
        // A null or empty query takes the else branch, which restores the selected tab's list.
        if (!(query == null || TextUtils.isEmpty(query))){

            ArrayList<Event> upcomingEventsList = new ArrayList<>();
            upcomingEventsList = EventsManager.getInstance().getUpComingEvents();

            ArrayList<Event> tempUpcomingEventsList = new ArrayList<>();
            for (Event event : upcomingEventsList){
                // Matching is a case-insensitive substring test against the title, start date, end
                // date and location text; an event is added once even if several fields match.
                if (event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || event.getStartDate().toLowerCase().contains(query.toLowerCase()) ||
                        event.getEndDate().toLowerCase().contains(query.toLowerCase()) || event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) ||
                        event.getListItemLocationText().toLowerCase().contains(query.toLowerCase())){

                    tempUpcomingEventsList.add(event);
                }

            }

            ArrayList<Event> pastEventsList = new ArrayList<>();
            pastEventsList = EventsManager.getInstance().getPastEvents();

            ArrayList<Event> tempPastEventsList = new ArrayList<>();
            for (Event event : pastEventsList){
                if (event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || event.getStartDate().toLowerCase().contains(query.toLowerCase()) ||
                        event.getEndDate().toLowerCase().contains(query.toLowerCase()) || event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) ||
                        event.getListItemLocationText().toLowerCase().contains(query.toLowerCase())){

                    tempPastEventsList.add(event);
                }
            }

            // The filtered lists are also stored in EventsManager as temporary lists, apart from
            // the full upcoming and past lists.
            EventsManager.getInstance().setTempPastEvents(tempPastEventsList);
            EventsManager.getInstance().setTempUpComingEvents(tempUpcomingEventsList);
            // Matches are shown with upcoming events first and then past events, in their original
            // order.
            ArrayList<Event> allQueriedEvents = new ArrayList<>(tempUpcomingEventsList);
            allQueriedEvents.addAll(tempPastEventsList);

            // Tabs are turned off and hidden before the adapter is built, so the adapter is
            // created with tabs off and search on.
            setEventsListTabsEnabled(false);
            eventsListTabs.setVisibility(View.GONE);
            setSearchEventsListEnabled(true);
            createAdapter(allQueriedEvents);

        }else{
            setEventsListTabsEnabled(true);
            eventsListTabs.setVisibility(View.VISIBLE);
            setSearchEventsListEnabled(false);
            // Casts the selected tab's tag, so a tab must have been selected before the query was
            // cleared.
            createAdapter((ArrayList<Event>) currentTabSelectedView.getTag());
        }
    }

    //--------------------------------------------------------------AUXILIARY FUNCTION---------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------

        //get the view of an event item using the identifier of the event
    private View getEventsListItemViewFromIdentifier(String eventIdentifier){
        // Scans adapter positions in order and returns the view for the first event whose
        // identifier equals the given one.
        for (int pos=0; pos<eventListItemAdapter.getCount(); pos++){
            Object obj = listView.getItemAtPosition(pos);

            if (obj != null){
                if(((Event)obj).getIdentifier().equals(eventIdentifier)){
                    // child views only exist for the visible rows
                    View childView = listView.getChildAt(pos - listView.getFirstVisiblePosition());

                    return childView;
                }
            }

        }
        // Also the result when no event has the identifier.
        return null;
    }
    private int getTotalHeightofListView() {
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        // With an unspecified height, a ListView measures to roughly one row, so the measured
        // height serves as the row height.
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a measured height of 150px, 10 items and a 2px divider give 150*10 + 10*2 =
        // 1520 pixels. One divider is counted per item.
        totalHeight = (listView.getMeasuredHeight() * mAdapter.getCount()) + (mAdapter.getCount() * listView.getDividerHeight());

        return totalHeight;
    }

    /**
     * Draws a bottom line in the primary color: the rectangle is inset 51dp from the top, so the
     * line fills whatever height the tab has below that inset.
     */
    private Drawable createUnselectedTabBackground(){
        int bottom_tab_line_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());

        ShapeDrawable bottom_line_un_selected = new ShapeDrawable(new RectShape());
        bottom_line_un_selected.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());

        LayerDrawable layerDrawableUnSelected = new LayerDrawable(new Drawable[]{bottom_line_un_selected});

        //Layer 1
        layerDrawableUnSelected.setLayerInset(0, 0, bottom_tab_line_padding , 0, 0);

        //Selector
        StateListDrawable states = new StateListDrawable();
        // An empty state set matches every view state, so this one layer is used whether the tab
        // is pressed or not.
        states.addState(new int[] {}, layerDrawableUnSelected);

        return states;
    }

    private Drawable createSelectedTabBackground(){
        int bottom_tab_line_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());

        ShapeDrawable bottom_line_selected = new ShapeDrawable(new RectShape());
        bottom_line_selected.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());

        LayerDrawable layerDrawableSelected = new LayerDrawable(new Drawable[]{bottom_line_selected});

        //Layer 1
        layerDrawableSelected.setLayerInset(0, 0, bottom_tab_line_padding , 0, 0);

        //Selector
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {}, layerDrawableSelected);

        return states;
    }

    //-------------------------------------------------PULL TO REFRESH FOR EVENTS LIST LAYOUT----------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------------
    public void startEventsListRefreshingAnimation(){
        // Shows the swipe spinner without a swipe gesture, for refreshes started from onResume or
        // the menu.
        swipeRefreshLayout.setRefreshing(true);
    }
    public void stopEventsListRefreshingAnimation(){
        // Hides the spinner shown by the method above or by a swipe.
        swipeRefreshLayout.setRefreshing(false);
    }

    // Getters and Setters
    //--------------------
    public boolean isSearchEventsListEnabled() {
        return searchEventsListEnabled;
    }
    /**
     * Must be set before createAdapter, since the adapter reads it only when it is constructed.
     */
    public void setSearchEventsListEnabled(boolean searchEventsListEnabled) {
        this.searchEventsListEnabled = searchEventsListEnabled;
    }

    private boolean isEventsListTabsEnabled() {
        return eventsListTabsEnabled;
    }
    private void setEventsListTabsEnabled(boolean isEventsListTabsEnabled) {
        this.eventsListTabsEnabled = isEventsListTabsEnabled;
    }

    //------------------------------------------------------LISTENERS--------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------
    private View.OnClickListener selectEventTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stored view is what layout rebuilds and a cleared search fall back to.
            currentTabSelectedView = view;

            // The clicked button gets the selected background and the other gets the unselected
            // one, so their line thickness swaps.
            if (view.getId() == R.id.rdbPastEvents) {
                pastEventsButton.setBackgroundDrawable(createSelectedTabBackground());
                upcomingEventsButton.setBackgroundDrawable(createUnselectedTabBackground());
            } else if (view.getId() == R.id.rdBtnUpcomingEvents) {
                upcomingEventsButton.setBackgroundDrawable(createSelectedTabBackground());
                pastEventsButton.setBackgroundDrawable(createUnselectedTabBackground());
            }

            // Fills the list from the clicked button's tag, which createEventsListLayout set to
            // that tab's events.
            createAdapter((ArrayList<Event>) currentTabSelectedView.getTag());
        }
    };

    //------------------------------------------- MENU OPTIONS IMPLEMENTATION--------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onQueryTextChange(String query) {

        // Filters again on every change to the text, so clearing the field restores the tab view
        // at once; returning false keeps SearchView's default handling.
        searchEventsList(query);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Runs the same filter as a text change; returning false likewise keeps SearchView's
        // default handling.
        searchEventsList(query);

        return false;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        SearchView searchView;

        // The search item is added only when the tabs flag is on at the time the menu is built.
        if (isEventsListTabsEnabled()) {
            searchView = new SearchView(getActivity());
            // The fragment itself receives the query callbacks, which route to searchEventsList.
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(LocalizationManager.getString("search"));

            menu.add(1,
                    R.id.search, 0, LocalizationManager.getString("search"))
                    .setIcon(R.drawable.action_search)
                    .setTitle(LocalizationManager.getString("search"))
                    .setActionView(searchView)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Refresh and exit share order 1 and are kept in the overflow instead of the action bar.
        menu.add(1,
                R.id.refresh, 1, LocalizationManager.getString("refresh"))
                .setTitle(LocalizationManager.getString("refresh"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(1,
                R.id.exit, 1, LocalizationManager.getString("exit"))
                .setTitle(LocalizationManager.getString("exit"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Shows the spinner and then requests an update with true, the same argument the swipe
        // path uses.
        if(item.getItemId() == R.id.refresh){
            startEventsListRefreshingAnimation();
            ((EventsListActivity) getActivity()).performAppConfigurationUpdate(true);
        }else if (item.getItemId() == R.id.exit){
            getActivity().finish();
        }

        // Every item, including refresh and exit, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    //------------------------------------------- IMPLEMENTATION OF SWIPE REFRESHING LAYOUT---------------------------------
    //-----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onRefresh() {
        ((EventsListActivity) getActivity()).performAppConfigurationUpdate(true);
    }

}
