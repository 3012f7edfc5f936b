/*
 * Shows a user's favorites, notes or both as a row of tabs, one tab for each entity type that has
 * matching rows, with a list fragment per tab. The alias string picks the mode: onCreateLoader
 * builds one raw union SQL statement over the entity tables in configured order, onLoadFinished
 * hands the result to radioAdapter, whose rows become the tab buttons, and getFragment builds each
 * tab's list with a where clause for that mode. Favorites are rows with MY_PLAN=1, and notes live
 * in a per-event SharedPreferences whose keys are row uuids. The options menu can clear favorites
 * and/or notes, which restarts the loader, or export everything through PrepareExportTask, which
 * builds HTML in the background and sends it with ACTION_SEND.
 */
package com.meldavo.listview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.MainActivity;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.Calendar;
import java.util.Set;

public class FavoritesListViewFragment extends TabsViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code used when the share intent is started from the hosting activity, so the result
     * goes to that activity.
     */
    public static final int RESULT_EXPORT = 1234;
    /**
     * Set from the selected action bar navigation item and handed to every tab fragment; stays
     * null until an item is chosen.
     */
    FavoritesFilterItem.FavoritesFilterType filterType = null;

    /**
     * Holds the loader's cursor with columns _id, entity and entityOrder; each row is one tab
     * button.
     */
    private SimpleCursorAdapter radioAdapter;
    private String meglink;
    /**
     * Name of a DatabaseEntityAliases constant, kept as a string so it fits in a Bundle; every
     * mode check compares against it with equals, so it must be set before onCreateView.
     */
    private String alias;
    /**
     * Filled with quoted session uuids followed by commas, such as 'a','b', and passed to
     * Utils.removeReminders.
     */
    StringBuilder removeFromMyplan;

    /**
     * Leaves alias and meglink null; they must come back through restoreInstanceState before
     * onCreateView, or alias.equals throws a NullPointerException.
     */
    public FavoritesListViewFragment(){

    }

    public FavoritesListViewFragment(DatabaseEntityAliases alias, String meglink) {
        super(meglink);
        this.meglink = meglink;
        this.alias = alias.toString();
    }

    /**
     * Creates the fragment for one mode, given as an alias, and the meglink that is also passed to
     * the base class.
     */
    public static FavoritesListViewFragment newInstance(DatabaseEntityAliases alias, String meglink) {
        FavoritesListViewFragment fragment = new FavoritesListViewFragment(alias, meglink);
        fragment.meglink = meglink;
        fragment.alias = alias.toString();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate runs; isFavoritesFilterEnabled later decides
        // whether onLoadFinished resets the action bar navigation mode.
        setFavoritesFilterEnabled(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreInstanceState.
        outState.putString("alias", alias);
        outState.putString("meglink", meglink);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // With no saved state the fields keep the values from construction.
        if(savedInstanceState!=null){
            alias= savedInstanceState.getString("alias");
            meglink= savedInstanceState.getString("meglink");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both favorites modes share one screen layout and notes-only has its own; the choice is
        // made before super.onCreateView is called, and any other alias keeps whatever layout the
        // base class has.
        if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString()) || alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
            setLayout(R.layout.my_favorites_screen);
        }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
            setLayout(R.layout.my_notes_screen);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Each layout has its own empty-message view id, so the lookup follows the same mode test
        // as the layout choice.
        if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString()) || alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
            //We need to translate the text.
            MegTextView emptyMessageView = (MegTextView) view.findViewById(R.id.txtVwFavoritesEmptyListMessage);
            emptyMessageView.setText(LocalizationManager.getString("empty_myPlan_text"));
        }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
            MegTextView emptyMessageView = (MegTextView) view.findViewById(R.id.txtVwNotesEmptyListMessage);
            emptyMessageView.setText(LocalizationManager.getString("empty_note_text"));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA(getActivity(),"Favorites screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts with a null cursor that onLoadFinished fills; the entity column is bound to
        // R.id.radio, but getView then replaces that text with a localized title.
        radioAdapter = new SimpleCursorAdapter(
                    getActivity(),
                    R.layout.detail_view_tab_button,
                    null,
                    new String[] {"entity"},
                    new int[] {R.id.radio},
                    0){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    // getItem returns the adapter's cursor already moved to this position.
                    Cursor c = (Cursor)getItem(position);

                    String value = c.getString(c.getColumnIndex("entity"));
                    // valueOf throws IllegalArgumentException for a name that is not an enum
                    // constant; the names come from the configured tab order used in
                    // onCreateLoader.
                    DatabaseEntityAliases entity = DatabaseEntityAliases.valueOf(value);
                    // Constants without a case keep the raw name, so a row with entity "BOOTH"
                    // shows the exhibitors title while an unlisted entity shows its enum name.
                    String title = value;
                    switch (entity) {
                        case SESSION_RELATED:
                        case SESSION:
                            title = LocalizationManager.getString("menu_section_your_event_sessions");
                            break;
                        case DOCUMENT:
                            title = LocalizationManager.getString("menu_section_your_event_documents");
                            break;
                        case BOOTH:
                            title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                            break;
                        case PRODUCT:
                            title = LocalizationManager.getString("menu_section_your_event_products");
                            break;
                        case PERSON:
                            title = LocalizationManager.getString("menu_section_meg_persons");
                            break;
                    }

                    TextView tabTitleView = (TextView)row.findViewById(R.id.radio);
                    tabTitleView.setText(title);
                    // The row's tag carries the enum value of its entity.
                    row.setTag(entity);
                    return row;
                }
            };

        // The adapter is set before super.onActivityCreated, so the base class already has it,
        // though still empty, during its own setup.
        setAdapter(this.radioAdapter);
        super.onActivityCreated(savedInstanceState);

        try {
            // restartLoader rather than initLoader rebuilds the SQL each time the activity is
            // created; any exception is only printed, and the tabs then stay empty.
            getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Notes-only gets the notes title; both other modes get the favorites title.
        if(isTitleUpdateAllowed()){
            if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString()))
                getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_notes"));
            else
                getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_favorites"));
        }
        super.onResume();
        setIncludedInShortcuts(meglink);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Stores the filter from the chosen navigation item; the pager adapter is then told its
        // data changed so pages are built again, and the returned fragment here is not used.
        filterType = ((FavoritesFilterItem)getFavoritesFilterAdapter().getItem(itemPosition)).getFilterQuery();

        getFragment(getPageSelected());

        getViewPager().getAdapter().notifyDataSetChanged();
        return false;
    }

    @Override
    protected Fragment getFragment(int position) {
        // getItem moves the tab cursor to the position; column 1 is entity, because the select
        // lists _id, entity, entityOrder.
        Cursor c = (Cursor) radioAdapter.getItem(position);
        String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.valueOf(c.getString(1)));
        String query = null;

        // Builds the tab's where clause for the mode: favorites-only gives MY_PLAN=1, notes-only
        // gives the table's notes query, and both gives "MY_PLAN=1 or <notes query for the
        // table>".
        if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())){
            query = EntityColumns.MY_PLAN + "=1 ";
        }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
            query = Utils.getNotesQuery(tableName, getActivity());
        }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
            query = EntityColumns.MY_PLAN + "=1";
            // The notes query with a null table only tests whether any notes exist; the clause
            // itself is built again with tableName.
            String notesQuery = Utils.getNotesQuery(null, getActivity());
            if(!TextUtils.isEmpty(notesQuery)){
                query = query.concat(" or " + Utils.getNotesQuery(tableName, getActivity()));
            }
        }

        return ListViewFragmentFactory.favoritesList(getActivity(), DatabaseEntityAliases.valueOf(c.getString(1)), query, false, meglink, filterType );
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Each configured entity name becomes one select, and its index i becomes entityOrder, so
        // the union comes back in the configured order.
        String[] tabsOrderArray = CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();

        StringBuilder sb = new StringBuilder();

        // Computed once without a table; in notes modes its emptiness decides whether notes take
        // part at all.
        String notesQuery = Utils.getNotesQuery(null, getActivity());

        for(int i=0; i < tabsOrderArray.length; i++){
            String entity = tabsOrderArray[i];
            if(i > 0){
                sb.append(" union ");
            }
            // For entities SESSION then BOOTH in favorites-only mode this gives " select _id,
            // 'SESSION' as entity, '0' as entityOrder from <table> where MY_PLAN=1 group by
            // MY_PLAN union select _id, 'BOOTH' as entity, '1' ... order by entityOrder ".
            sb.append(" select _id, '" + entity + "' as entity, '" + i +"' as entityOrder ");
            sb.append(" from " + DatabaseEntityHelper.resolveEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entity)));
            sb.append(" where ");
            if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
                // An empty notes query means there are no notes at all; the loader then gets no SQL,
                // the provider gives no cursor and onLoadFinished shows the empty message.
                if(TextUtils.isEmpty(notesQuery)){
                    return new CursorLoader(getActivity(), MultiEventsApplication.getInstance().getContentURI(), null, null, null, "raw");
                }
            	sb.append(notesQuery).append(" group by entity");
            }else if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())){
                // Every matching row has MY_PLAN=1, so grouping by it gives at most one row per
                // table; a table with no favorites gives no row and no tab.
                sb.append(EntityColumns.MY_PLAN).append("=1 group by ").append(EntityColumns.MY_PLAN);
            }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
                // The notes condition is OR-ed before MY_PLAN=1, so the group by applies to the
                // whole combined condition; grouping by the entity alias gives one row per table.
                if(!TextUtils.isEmpty(notesQuery)){
                    sb.append(notesQuery).append(" or ");
                }
                sb.append(EntityColumns.MY_PLAN).append("=1 group by entity");
            }
        }
        // Appended once after the loop, so the ordering applies to the whole union.
        sb.append(" order by entityOrder ");
        // The whole statement goes in the selection argument with "raw" in the sort-order slot,
        // for the provider at the application's content URI to interpret.
        loader = new CursorLoader(getActivity(), MultiEventsApplication.getInstance().getContentURI(), null, sb.toString(), null,"raw" );

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor; notifyDatasetChanged then lets the base class
        // rebuild the tabs from the new rows.
        this.radioAdapter.changeCursor(cursor);
        this.notifyDatasetChanged();
        View emptyImageView = getView().findViewById(R.id.emptyScreenMessage);
        View tabsView = getView().findViewById(R.id.tabsScreen);
        // A null cursor also counts as zero rows, so the no-notes case shows the empty message and
        // hides the tabs.
        if(radioAdapter.getCount() == 0){
        	emptyImageView.setVisibility(View.VISIBLE);
            tabsView.setVisibility(View.GONE);
            // With the filter on and nothing to show, the action bar drops back to standard
            // navigation, removing the filter dropdown.
            if(isFavoritesFilterEnabled()){

                ActionBar actionBar = getActionBar();
                if(actionBar != null){
                    setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setNavigationMode( getNavigationMode());
                }
            }
        }else
        {
        	// Rows exist, so the tabs show; the navigation mode is not changed here.
        	emptyImageView.setVisibility(View.GONE);
        	tabsView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    	// Delete is offered only when the event configuration allows it and the mode is not
    	// notes-only; export is always added.
    	if (CurrentEventConfigurationProvider.isDeleteMyFavoritesEnabled() && !alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
	    	menu.add(1, R.id.deleteMyPlan, 1, LocalizationManager.getString("settings_delete_button"))
	    	.setIcon(R.drawable.action_delete)
	    	.setTitle(LocalizationManager.getString("settings_delete_button"))
	    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	}
        menu
                .add(1, R.id.share, 1, LocalizationManager.getString("export_text"))
                .setIcon(R.drawable.action_email)
                .setTitle(LocalizationManager.getString("export_text"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        addHomeMenuItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean itemActionPerformed;
        // Delete first asks for confirmation through the dialog; export runs in the background;
        // other items go to the base class.
        if (item.getItemId() == R.id.deleteMyPlan) {
            showDeleteFavoritesDialog().show();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.share) {

            LoggingUtils.logEventInGA(getActivity(),"Favorites screen","Export all",null);
            // The task keeps the activity as its context for resolver queries and preferences.
            PrepareExportTask task = new PrepareExportTask(getActivity());
            task.execute();
            itemActionPerformed =  true;
        }else {
            itemActionPerformed = super.onOptionsItemSelected(item);
        }
        return  itemActionPerformed;
    }
    
    /**
     * Clears favorites for five entity types; only sessions also drop reminders. removeFromMyplan
     * is recreated here so uuids from an earlier run are not passed again.
     */
    public void deleteFavorites(){
        removeFromMyplan = new StringBuilder();
        deleteFavorites(DatabaseEntityAliases.BOOTH,false);
        deleteFavorites(DatabaseEntityAliases.SESSION,true);
        deleteFavorites(DatabaseEntityAliases.DOCUMENT,false);
        deleteFavorites(DatabaseEntityAliases.PRODUCT, false);
        deleteFavorites(DatabaseEntityAliases.PERSON,false);
    }

    /**
     * Clears every note of the current event; commit writes synchronously before the three
     * shortcut bars are refreshed.
     */
    protected void deleteNotes() {
        SharedPreferences sp = EventsManager.getEventNotesSharedPreferences(getActivity());
        sp.edit().clear().commit();
        MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
        MainActivity.refreshShortcutsBarFavorites(getActivity());
        MainActivity.refreshShortcutsBarNotesOnly(getActivity());
    }

    /**
     * Reminders are collected first because their query looks for MY_PLAN=1, which the update
     * below clears. The update sets MY_PLAN to 0 and stamps TIMESTAMP with the current time on
     * every favorited row of the type, then posts the plan if logged in and refreshes the
     * favorites shortcut bars.
     */
    private void deleteFavorites(DatabaseEntityAliases alias,boolean deleteReminder){
        if (deleteReminder){
            deleteReminders(alias);
        }
        ContentValues cv = new ContentValues();
        cv.put(EntityColumns.MY_PLAN, 0);
        cv.put(EntityColumns.TIMESTAMP, ISO8601.now());

       getActivity().getContentResolver().update(DatabaseUtils.getContentUri(alias), cv, EntityColumns.MY_PLAN + "=1", null);
       SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
       MainActivity.refreshShortcutsBarFavoritesOnly(getActivity());
       MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
       MainActivity.refreshShortcutsBarFavorites(getActivity());

    }
    /**
     * Appends the uuid of every favorited row of the type to removeFromMyplan, then passes the
     * whole buffer to Utils.removeReminders; with a null cursor the buffer is passed as it stands.
     */
    private void deleteReminders(DatabaseEntityAliases alias){
        Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(alias), null,
                EntityColumns.MY_PLAN + "=1", null, null);
        if(c != null){
            while (c.moveToNext()){
                ContentValues cv = new ContentValues();
                Utils.copyCursorToContentValues(c, cv);
                String uuid = cv.getAsString(EntityColumns.UUID);
                removeFromMyplan.append("'").append(uuid).append("',");
            }
            c.close();
        }
        Utils.removeReminders(removeFromMyplan.toString(), getActivity());
    }

    /**
     * The Holo dialog theme needs API 11; the dialog is only built here and the caller shows it.
     */
    @TargetApi(11)
    public Dialog showDeleteFavoritesDialog() {
        Dialog dialog = null;
        Context wrapper = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(wrapper);
        dialog = alertDialogBuilder
                .setTitle(LocalizationManager.getString("settings_delete_myplan_alert_title"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("settings_delete_myplan_alert_message"))

                .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            LoggingUtils.logEventInGA(getActivity(),"Favorites screen","Delete",null);
                            // The branch follows the mode: favorites, notes, or both, favorites
                            // first.
                            if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())){
                                deleteFavorites();
                            }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
                               deleteNotes();
                            }else if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
                                deleteFavorites();
                                deleteNotes();
                            }
                            // the tabs query is built from the notes, so it is built again
                            getLoaderManager().restartLoader(0, null, FavoritesListViewFragment.this);

                            setIncludedInShortcuts(null);
                        }
                })
                .setNegativeButton(LocalizationManager.getString("cancel"), null)
                .create();

        return dialog;
    }

    /**
     * doInBackground builds an HTML summary of favorites and noted rows, and onPostExecute sends
     * it as plain text through the system share chooser.
     */
    class PrepareExportTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private SharedPreferences prefs;
        /**
         * Numbers the entries within one section; getExportData resets it for each section.
         */
        private int counter = 0;

        public PrepareExportTask(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A null result from a failed build or an empty one does nothing.
            if(!TextUtils.isEmpty(result)){

                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                // The current event's name goes into the subject, as "<event name> - <favorites
                // title>".
                ContentValues event = currentEvent.getSelectedEvent(getActivity());

                String eventName = event.getAsString(EntityColumns.NAME);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, eventName + " - " + LocalizationManager.getString("menu_section_your_event_favorites"));

                // Html.fromHtml turns the HTML into styled text for EXTRA_TEXT.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(result));

                try {
                    getActivity().startActivityForResult(intent,RESULT_EXPORT);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;

            try {
                StringBuilder strSB = new StringBuilder();
                 // prefs is stored in the field because getExportData reads notes from it, so it
                 // must be set before any getExportData call.
                 prefs = EventsManager.getEventNotesSharedPreferences(getContext());
                StringBuilder query = new StringBuilder( EntityColumns.MY_PLAN  +"=1");
                // Note keys are row uuids.
                Set<String> uuidsWithNotesSet = prefs.getAll().keySet();
                // The section heading is added only when the notes preferences have at least one
                // key.
                if(uuidsWithNotesSet.size() > 0){
                    strSB.append("<h2>"+LocalizationManager.getString("menu_section_your_event_favorites")+"</h2>");
                    strSB.append("\n\n");
                    StringBuilder sb = new StringBuilder();
                    for (String uuidWithNote : uuidsWithNotesSet) {
                        if(!TextUtils.isEmpty(uuidWithNote)){
                            // Only keys with a non-empty note count: keys a with "hi" and b with
                            // "" give sb "'a'," and, after the trailing comma goes, a query of
                            // "MY_PLAN=1 or uuid in ('a')".
                            if(!TextUtils.isEmpty(prefs.getString(uuidWithNote, null))){
                            sb.append("'").append(uuidWithNote).append("',");
                            }
                        }
                    }
                    if(sb.length() > 0){
                        sb.deleteCharAt(sb.length() - 1);
                        query.append(" or uuid in (").append(sb).append(")");
                    }
                }

                String favoritesQuery = query.toString();
                // Sections come out in the order exhibitors, sessions, products, persons;
                // documents are not exported.
                strSB.append(getExportData(DatabaseEntityAliases.BOOTH, favoritesQuery,
                        R.id.menu_section_your_event_exhibitors));
                strSB.append(getExportData(DatabaseEntityAliases.SESSION, favoritesQuery,
                        R.id.menu_section_your_event_sessions));
                strSB.append(getExportData(DatabaseEntityAliases.PRODUCT, favoritesQuery,
                        R.id.menu_section_your_event_products));
                strSB.append(getExportData(DatabaseEntityAliases.PERSON, favoritesQuery,
                        R.id.menu_section_meg_persons));

                result = strSB.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Queries the type's table with favoritesQuery and writes one numbered, indented paragraph
         * per row, plus the row's note if it has one; an empty or null cursor adds nothing, not
         * even the section title.
         */
        private String getExportData(DatabaseEntityAliases type, String favoritesQuery, int titleResId) {
            StringBuilder strSB = new StringBuilder();
            String exportNote = LocalizationManager.getString("export_note");

            Cursor c = getContext().getContentResolver().query(DatabaseUtils.getContentUri(type), null,
                    favoritesQuery, null, null);

            if(c != null && c.getCount() > 0){
                // The title id's resource entry name is the localization key:
                // R.id.menu_section_your_event_sessions gives "menu_section_your_event_sessions".
                strSB.append("<br>").append("<h3>"+ LocalizationManager.getString(getContext().getResources().getResourceEntryName(titleResId))+"</h3>").append("\n");
                counter = 0;
                while(c.moveToNext()){
                    counter++;
                    switch (type) {
                        case SESSION:
                            strSB.append("<P>"+" &nbsp;&nbsp;&nbsp;" +
                                    "<b>"+counter+".</b>" + " <b>" +
                                    c.getString(c.getColumnIndex(EntityColumns.TITLE))+"</b>");
                            // Times appear only when both start and end are set; a 14:05 start
                            // shows as "02:05 PM" with the 12-hour format and "14:05" with
                            // "kk:mm", whose hours run 1 to 24.
                            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH))) &&
                                    !TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)))){
                                String timeFormat = "hh:mm a";
                                if(!Utils.is12HoursFormat(getActivity()))
                                    timeFormat="kk:mm";

                                Calendar startCalendar = Utils.parseDatabaseTimeToCalendar(c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)));
                                Calendar endCalendar = Utils.parseDatabaseTimeToCalendar(c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)));
                                strSB.append(", "+ Utils.getFormattedDate(getActivity(), startCalendar.getTimeInMillis())+ ", "
                                        + DateFormat.format(timeFormat, startCalendar)
                                        + " - " + DateFormat.format(timeFormat, endCalendar));
                            }
                            // The session's location column holds a location uuid; that location's
                            // ROW_TOP value is appended when present.
                            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.LOCATION)))){
                                Cursor cursorLocation = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION), null,
                                        EntityColumns.UUID + "='"+c.getString(c.getColumnIndex(EntityColumns.LOCATION))+"'", null, null);
                                if(cursorLocation.moveToFirst() && cursorLocation.getCount() > 0){
                                    ContentValues contentValues = new ContentValues();
                                    Utils.copyCursorToContentValues(cursorLocation, contentValues);
                                    if(!TextUtils.isEmpty(contentValues.getAsString(EntityColumns.ROW_TOP))){
                                        strSB.append(", "+contentValues.getAsString(EntityColumns.ROW_TOP));
                                    }
                                }
                                cursorLocation.close();
                            }

                            break;
                        case BOOTH:
                            strSB.append("<P>"+" &nbsp;&nbsp;&nbsp;<b>"+counter+".</b>"+" <b>" +c.getString(c.getColumnIndex(EntityColumns.TITLE))+"</b>");
                            // Exhibitor details come from three places in turn: the first
                            // booth-location row, giving booth number and location ROW_TOP, then
                            // the booth's contact details.
                            String uuidBooth = c.getString(c.getColumnIndex(EntityColumns.UUID));
                            StringBuilder addresses = new StringBuilder();
                            if(!TextUtils.isEmpty(uuidBooth)){
                                Cursor cursorBoothLocation = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH_LOCATION), null,
                                        EntityColumns.BOOTH + "='"+uuidBooth+"'", null, null);
                                // Only the first booth-location row is used even if the booth has
                                // several.
                                if(cursorBoothLocation.moveToFirst() && cursorBoothLocation.getCount() > 0){
                                    ContentValues contentValues = new ContentValues();
                                    Utils.copyCursorToContentValues(cursorBoothLocation, contentValues);

                                    if(!TextUtils.isEmpty(contentValues.getAsString(EntityColumns.BOOTH_NUMBER))){
                                        if(!TextUtils.isEmpty(contentValues.getAsString(EntityColumns.BOOTH_NUMBER))){
                                            addresses.append(", ");
                                            addresses.append(contentValues.getAsString(EntityColumns.BOOTH_NUMBER));
                                        }
                                        if(!TextUtils.isEmpty(contentValues.getAsString(EntityColumns.LOCATION))){
                                            Cursor cursorLocation = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION), null,
                                                    EntityColumns.UUID + "='"+contentValues.getAsString(EntityColumns.LOCATION)+"'", null, null);
                                            if(cursorLocation.moveToFirst() && cursorLocation.getCount() > 0){
                                                ContentValues contentValuesLocation = new ContentValues();
                                                Utils.copyCursorToContentValues(cursorLocation, contentValuesLocation);
                                                if(!TextUtils.isEmpty(contentValuesLocation.getAsString(EntityColumns.ROW_TOP))){
                                                    addresses.append(", ");
                                                    addresses.append(contentValuesLocation.getAsString(EntityColumns.ROW_TOP));
                                                }
                                            }
                                            cursorLocation.close();
                                        }
                                    }
                                }
                                cursorBoothLocation.close();
                            }

                            // Contact details are read by the booth uuid even when it is empty;
                            // each non-empty address part, phone, email and website follows with a
                            // ", " separator.
                            ContactDetail contactDetail = ContactDetail.getContactDetails(context, uuidBooth);
                            if(contactDetail != null){

                                if(contactDetail.getAddress()!= null && !TextUtils.isEmpty(contactDetail.getAddress())){
                                    addresses.append(", ");
                                    addresses.append(contactDetail.getAddress());
                                }
                                if(contactDetail.getCity()!= null && !TextUtils.isEmpty(contactDetail.getCity())){
                                    addresses.append(", ").append(contactDetail.getCity());
                                }
                                if(contactDetail.getZip()!= null && !TextUtils.isEmpty(contactDetail.getZip())){
                                    addresses.append(", ").append(contactDetail.getZip());
                                }
                                if(contactDetail.getCountry()!= null && !TextUtils.isEmpty(contactDetail.getCountry())){
                                    addresses.append(", ").append(contactDetail.getCountry());
                                }
                                if(contactDetail.getPhones() != null){
                                    if(contactDetail.getPhones().size() > 0){
                                        for(Phone phone : contactDetail.getPhones()){
                                            if(!TextUtils.isEmpty(phone.getNumber())){
                                                addresses.append(", ");
                                                addresses.append(phone.getNumber());
                                            }
                                        }
                                    }
                                }
                                if(contactDetail.getEmail() != null){
                                    if(contactDetail.getEmail().size() > 0){
                                        for(Email mail : contactDetail.getEmail()){
                                            if(!TextUtils.isEmpty(mail.getAddress())){
                                                addresses.append(", ");
                                                addresses.append(mail.getAddress());
                                            }
                                        }
                                    }
                                }
                                if(contactDetail.getWebSites() != null){
                                    if(contactDetail.getWebSites().size() > 0){
                                        for(String webString : contactDetail.getWebSites()){
                                            if(!TextUtils.isEmpty(webString)){
                                                addresses.append(", ");
                                                addresses.append(webString);
                                            }
                                        }
                                    }
                                }
                            }
                            strSB.append(addresses);
                            break;
                        case PRODUCT:
                            strSB.append("<P>"+" &nbsp;&nbsp;&nbsp;"+"<b>"+counter+".</b>"+" <b>" +c.getString(c.getColumnIndex(EntityColumns.TITLE))+"</b>");
                            // A product's booth column holds a booth uuid; the booth's title is
                            // appended.
                            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.PRODUCT.BOOTH)))){
                                Cursor cursorProductBooth = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH), null,
                                        EntityColumns.UUID + "='"+c.getString(c.getColumnIndex(EntityColumns.PRODUCT.BOOTH))+"'", null, null);
                                if(cursorProductBooth.moveToFirst() && cursorProductBooth.getCount() > 0){
                                    ContentValues contentValues = new ContentValues();
                                    Utils.copyCursorToContentValues(cursorProductBooth, contentValues);
                                    if(!TextUtils.isEmpty(contentValues.getAsString(EntityColumns.TITLE))){
                                        strSB.append(", "+contentValues.getAsString(EntityColumns.TITLE));
                                    }
                                }
                                cursorProductBooth.close();
                            }
                            break;
                        case PERSON:
                            // Persons show full name and, when set, position.
                            strSB.append("<P>"+" &nbsp;&nbsp;&nbsp;"+"<b>"+counter+".</b>"+" <b>" +c.getString(c.getColumnIndex(EntityColumns.FULL_NAME))+"</b>");
                            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.POSITION)))){
                                strSB.append(", "+c.getString(c.getColumnIndex(EntityColumns.POSITION)));
                            }
                            break;
                    }
                    // The note is looked up by the row's uuid with "" as default, so rows without
                    // notes get no note line.
                    String strNote = prefs.getString(c.getString(c.getColumnIndex(EntityColumns.UUID)), "");
                    if(!TextUtils.isEmpty(strNote)){
                        strSB.append("<P>"+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+" -<i>" +exportNote+"</i> "+strNote);
                    }
                }
                c.close();
            }
            return strSB.toString();
        }

    }

}
