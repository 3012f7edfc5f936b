/*
 * Shows one database entity, named by a meglink, as a list of expandable sections and builds an
 * action bar menu that fits the entity's type. The meglink gives a uuid and an alias. One loader
 * copies the entity's own row into contentValues, which the menu builders and click handlers read.
 * Each section name gets its own loader, and its result becomes a list group at that name's index,
 * so the name list must be complete before any loader starts. Loaders restart and a package-update
 * receiver is registered on each resume, and the receiver is removed on pause.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ContactDetailsSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionSectionAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.map.NavigationUtils;
import com.meldavo.map.Vertex;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own loader callback and its own group and child click listener, so loader
 * ids and group positions both pass through the methods below.
 */
public class DetailViewWithSectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Loader id for the entity's own row. Section loaders use their list indexes as ids, so the
     * two kinds stay apart only while the section list has at most 1000 entries.
     */
    int LOAD_CURSOR_VALUES_FOR_ENTITY = 1000;

    /**
     * Contact data for the entity. It is filled after the entity row loads, or on demand while the
     * contacts menu is built. It stays null when uuid is empty or the lookup returns nothing, and
     * the add-to-contacts, email and booth-share code all check for that.
     */
    ContactDetail contactDetails = null;
    String uuid;
    DatabaseEntityHelper.DatabaseEntityAliases alias;
    /**
     * Copy of the entity's first row. It is null until the entity loader delivers a non-empty
     * cursor, and every menu item that needs entity columns is skipped while it is null.
     */
    private ContentValues contentValues;

    /**
     * Section names in display order. A name's index is both its loader id and the group position
     * its adapter is added at in detailViewAdapter.
     */
    List<String> detailViewSectionTitlesList;
    DetailViewAdapter detailViewAdapter;
    DetailViewWrapperExpandableListAdapter wrapperAdapter;

    DetailViewFloatingGroupExpandableListView listView;
    /**
     * Number of booth-location rows with an annotation. The booth menu sets it and the navigation
     * handler reads it.
     */
    int locationCount = 0;
    /**
     * Node uuid used as the navigation destination. It is set only when an annotation resolves to
     * a node, so otherwise it keeps its earlier value.
     */
    String mapNavigationDestinationNodeUuid;
    String meglink;

    /**
     * A public no-argument constructor lets the system recreate the fragment. The fields it leaves
     * empty are then filled by restoreInstanceState from the saved meglink.
     */
    public DetailViewWithSectionsFragment() {
    }

    /**
     * The uuid and alias are derived from the meglink here, and again from the saved meglink when
     * the system recreates the fragment. Every query and analytics label in this class relies on
     * them.
     */
    public DetailViewWithSectionsFragment(String meglink) {
        this.meglink = meglink;
        this.uuid = Utils.getUuidFromDetailViewMeglink(meglink);
        this.alias = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
    }

    /**
     * Creates the fragment for a meglink. The constructor and the two assignments below derive
     * uuid and alias from the same meglink, so both give the same values.
     */
    public static DetailViewWithSectionsFragment getInstance(String meglink) {
        DetailViewWithSectionsFragment detailViewFragment = new DetailViewWithSectionsFragment(meglink);
        detailViewFragment.uuid = Utils.getUuidFromDetailViewMeglink(meglink);
        detailViewFragment.alias = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        return detailViewFragment;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // Only the meglink is saved, under the key "meglink", and uuid and alias are recomputed
        // from it on restore, so this key must match the one read in restoreInstanceState.
        outState.putString("meglink", meglink);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // When there is no saved state, the values set at construction are kept.
        if (savedInstanceState != null) {
            meglink = savedInstanceState.getString("meglink");
            uuid = Utils.getUuidFromDetailViewMeglink(meglink);
            alias = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen view labelled with the alias name and uuid, for example "Detail view
        // (BOOTH):abc". alias must already be set here, because calling name() on null throws.
        LoggingUtils.logViewInGA(getActivity(), "Detail view (" + alias.name() + "):" + uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so its root takes no layout parameters from the
        // container.
        View view = View.inflate(getActivity(), R.layout.detail_view_fragment, null);

        // The section list is read and the image or title entry is prepended before the adapters
        // exist and before onResume starts the loaders, because loader ids and group positions are
        // indexes into this list.
        detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(alias);

        addImageOrTitleSection();

        detailViewAdapter = new DetailViewAdapter();
        // The list view shows the wrapper, which takes its groups from detailViewAdapter. Section
        // adapters are added to detailViewAdapter as their loads finish.
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(detailViewAdapter);

        listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.detail_view_list);

        listView.setCacheColorHint(0);
        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);

        // Child taps go to onChildClick and group taps to onGroupClick, both in this fragment.
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        listView.setItemsCanFocus(false);

        return view;
    }

    @Override
    public void onResume() {
        // The entity loader is restarted rather than only initialised, so each resume queries the
        // row again and rebuilds contentValues. The section loaders follow, with ids equal to
        // their list indexes.
        getLoaderManager().restartLoader(LOAD_CURSOR_VALUES_FOR_ENTITY, null, this);
        startLoadersForSections();
        // Registering here pairs with unregistering in onPause, so the receiver is active only
        // while the fragment is resumed.
        registerBroadcastReceivers();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterBroadcastReceivers();
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // For the entity row, the query asks the alias's content URI for the row whose uuid column
        // matches, with all columns and no ordering.
        if (id == LOAD_CURSOR_VALUES_FOR_ENTITY) {
            String query = EntityColumns.UUID + "=?";
            cursorLoader = new CursorLoader(getActivity(), DatabaseUtils.getContentUri(alias), null, query, new String[]{String.valueOf(uuid)}, null);
        } else {
            // Any other id is a section index. The section's query comes from the factory, using
            // the section name and the meglink. When the factory gives no query, this id gets a
            // null loader.
            String section = detailViewSectionTitlesList.get(id);
            ListViewFragment.ListQueryProvider queryPrvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(section, meglink);
            if (queryPrvider != null) {
                cursorLoader = Utils.cursorLoaderForQuery(getActivity(), queryPrvider, null);
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor adds nothing, but the sections are still expanded and the menu is
        // still rebuilt below.
        if (cursor != null && (cursor.getCount() > 0)) {
            int position = loader.getId();
            if (position == LOAD_CURSOR_VALUES_FOR_ENTITY) {
                // Only the first row is copied. Contact details are looked up straight after, so
                // the menu built on invalidation can offer the contact items.
                if (cursor.moveToFirst()) {
                    setContentValues(cursor);
                    setContactDetails();
                }
            } else {
                String section = detailViewSectionTitlesList.get(position);
                // Section titles are localized by adding the prefix "tab_title_" to the section
                // name, so "contact_details" becomes the key "tab_title_contact_details".
                String sectionTitle = LocalizationManager.getString("tab_title_" + section);
                // Section names are matched ignoring case. Any name not listed here goes to the
                // generic cursor adapter, which adds nothing when the factory has no adapter for
                // that name.
                if (section.equalsIgnoreCase("image_title")) {
                    addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                } else if (section.equalsIgnoreCase("image")) {
                    addImageSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                } else if (section.equalsIgnoreCase("title")) {
                    addTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                } else if (section.equalsIgnoreCase("description")) {
                    addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                } else if (section.equalsIgnoreCase("contact_details")) {
                    addContactDetailsSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                } else {
                    addSimpleCursorSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
                }
            }
        }

        // Newly added groups are expanded. The options menu is invalidated because the my plan,
        // share and link items depend on the contentValues loaded here.
        expandSections();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The handler toggles the group itself and returns true, so the list's default group-click
        // handling does not also run.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group's adapter says which entity its rows belong to and which query provider
        // produced them. The provider goes to the fragment launcher together with the tapped
        // position.
        MegCursorAdapter cursorAdapter = detailViewAdapter.getGroup(groupPosition);
        final DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();
        ListViewFragment.ListQueryProvider queryPrvider = cursorAdapter.getQueryProvider();
        // Contact-detail rows are items, not cursor rows, so they take their own path.
        if (cursorAdapter instanceof ContactDetailsSectionAdapter) {
            contactDetailClickListener(entity, cursorAdapter, childPosition);
        } else {
            // The uuid column is read from the cursor returned for the tapped child, and a null
            // cursor means the tap does nothing.
            Cursor cursor = (Cursor) cursorAdapter.getItem(childPosition);
            if (cursor != null) {
                String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                // Entity types are compared by name, ignoring case. Documents are downloaded
                // instead of being opened in a detail view.
                if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name())) {
                    FragmentUtils.downloadDocument(getActivity(), uuid);
                } else {
                    // A booth-location or session-location row that has an annotation opens the
                    // map at that annotation. A row without one falls through to the normal
                    // detail-view launch below.
                    if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION.name()) || entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSION_LOCATION.name())) {
                        String annoatationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));
                        if (!TextUtils.isEmpty(annoatationUuid)) {
                            MapUtils.showAnnotationInMap(getActivity(), annoatationUuid);
                            return true;
                        }
                    }
                    String meglink = "meglink://" + entity.name() + "/" + uuid;
                    FragmentLauncher.displayFragmentFromMeglink(getActivity(), null, meglink, childPosition, queryPrvider);
                }
            }
        }
        return true;
    }

    /**
     * An empty uuid leaves contactDetails as it was. The more-tab alias uses its own lookup, and
     * every other alias uses the general one.
     */
    private void setContactDetails() {
        if (!TextUtils.isEmpty(uuid)) {
            if (alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB)) {
                contactDetails = ContactDetail.getMoreTabContactDetails(getActivity(), uuid);
            } else {
                contactDetails = ContactDetail.getContactDetails(getActivity(), uuid);
            }
        }
    }

    private void setContentValues(Cursor cursor) {
        // A new ContentValues is made on each load, so no columns from an earlier row remain.
        contentValues = new ContentValues();
        Utils.copyCursorToContentValues(cursor, contentValues);
    }

    /**
     * Persons get one combined "image_title" section. Other entities get separate "image" and
     * "title" sections at positions 0 and 1, so a booth with [description, contact_details]
     * becomes [image, title, description, contact_details]. The contains checks stop a later view
     * creation from inserting them a second time.
     */
    private void addImageOrTitleSection() {
        if (detailViewSectionTitlesList != null) {
            if (alias.name().equalsIgnoreCase(DatabaseEntityAliases.PERSON.name())) {
                if (!detailViewSectionTitlesList.contains("image_title")) {
                    detailViewSectionTitlesList.add(0, "image_title");
                }
            } else {
                if (!detailViewSectionTitlesList.contains("image")) {
                    detailViewSectionTitlesList.add(0, "image");
                }
                if (!detailViewSectionTitlesList.contains("title")) {
                    detailViewSectionTitlesList.add(1, "title");
                }
            }
        }
    }

    private void startLoadersForSections() {
        if (detailViewSectionTitlesList != null) {
            for (String sectionTitle : detailViewSectionTitlesList) {
                // Loader ids are list indexes, and indexOf returns the first match, so a repeated
                // name maps to its first occurrence's id and restarts that loader again.
                int sectionPosition = detailViewSectionTitlesList.indexOf(sectionTitle);
                getLoaderManager().restartLoader(sectionPosition, null, this);
            }
        }
    }

    private void expandSections() {
        // Expands every group now in the adapter, including groups added by earlier loads.
        for (int i = 0; i < detailViewAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    private void updateFragmentAfterPackageUpdates() {
        // The receiver calls this. Restarting the section loaders makes onLoadFinished fetch the
        // section titles from LocalizationManager again. Exceptions are printed rather than
        // rethrown, so a failure does not escape the receiver callback.
        try {
            startLoadersForSections();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addContactDetailsSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // The contact-details adapter reads the cursor through initContactDetails using the
        // fragment's alias. It is tagged with the CONTACT_DETAIL entity, which onChildClick passes
        // to contactDetailClickListener as its alias.
        ContactDetailsSectionAdapter adapter = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter.initContactDetails(cursor, alias);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setDetailSectionEntity(DatabaseEntityAliases.CONTACT_DETAIL);
        // The section index is passed as the group position, and the change is announced so the
        // list redraws.
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    /**
     * Follows the same steps as the other section builders, but uses the factory's web-view
     * description adapter. onLoadFinished sends "description" sections to the text-view builder
     * below.
     */
    private void addDescriptionSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        DescriptionSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInWebViewSectionAdapter(getActivity());
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity());
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        TitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getTitleSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addImageSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        ImageSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        ImageTitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(), meglink);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addSimpleCursorSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
        // For a generic section, the factory picks an adapter from the section name and the
        // meglink. A null adapter means the section is not shown.
        MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(getActivity(), section, meglink);
        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.setDetailSectionTitle(sectionTitle);
            adapter.setDetailSection(section);
            adapter.setQueryProvider(adapter.getQueryProvider());
            detailViewAdapter.addGroup(sectionPosition, adapter);
            detailViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Here alias is the parameter, not the fragment's field: for contact-detail sections it is
     * CONTACT_DETAIL, as tagged when the section was built. uuid is still the fragment's field.
     * Item types other than the four cases below do nothing.
     */
    private void contactDetailClickListener(DatabaseEntityAliases alias, MegCursorAdapter cursorAdapter, int childPosition) {
        ContactDetailAdapter.ContactDetailItem item = (ContactDetailAdapter.ContactDetailItem) cursorAdapter.getItem(childPosition);
        switch (item.type) {
            case PHONE:
                // Utils.getPhoneNumber normalises the value, and the dialer opens only when that
                // gives a number. A missing dialer or any other start failure is printed, not
                // thrown.
                if (Utils.getPhoneNumber(item.value) != null) {
                    LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "attempted_phone_call|");
                    LoggingUtils.logEventInGA(getActivity(), "Detail view", "Call", "(" + alias + "):" + uuid);
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.getPhoneNumber(item.value))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case EMAIL:
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/html");
                // The address is passed as a one-element array, the form EXTRA_EMAIL takes.
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.value});

                // The alias and uuid are saved in the event preferences before the mail app opens,
                // so the result of request DETAIL_VIEW_SEND_EMAIL_RESULT can be tied back to this entity.
                SharedPreferences.Editor edit = EventsManager.getEventSharedPreferences(getActivity()).edit();
                edit.putString("alias", alias.name());
                edit.putString("uuid", uuid);
                edit.commit();

                // Started from the activity, so the result for DETAIL_VIEW_SEND_EMAIL_RESULT
                // reaches the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(mailIntent, Constants.DETAIL_VIEW_SEND_EMAIL_RESULT);
                break;

            case ADDRESS:
                try {
                    LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "viewed_location_in_google_maps|meglink://" + alias + "/" + uuid);
                    LoggingUtils.logEventInGA(getActivity(), "Detail view", "Show in Google maps", "(" + alias + "):" + uuid);
                    // Uses a geo URI centred on 0,0 with the address as the search query, for
                    // example "geo:0,0?q=1 Main St". The value is appended exactly as stored.
                    Intent addressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.value));
                    getActivity().startActivity(addressIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case WEBSITE:
                LoggingUtils.logInAnalytics(getActivity().getApplicationContext(), "visited_website|meglink://" + alias + "/" + uuid);
                LoggingUtils.logEventInGA(getActivity(), "Detail view", "Open website", "(" + alias + "):" + uuid);
                // The website opens in an in-app web view pushed on the support back stack, tagged
                // with the entity's meglink.
                BaseFragment newFragment = WebviewFragment.newInstance(null, item.value, null);
                BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), newFragment, "meglink://" + alias + "/" + uuid, getActivity());
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // The activity title is cleared before the base menu is built.
        getActivity().setTitle(null);
        super.onCreateOptionsMenu(menu, inflater);
        // The alias is mapped to an entity type. Types without a case below get only what the base
        // class adds.
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);
        switch (entity) {
            case BOOTH:
                configureBoothMenu(menu);
                break;
            case SESSION:
                configureSessionMenu(menu);
                break;
            case PRODUCT:
                configureProductMenu(menu);
                break;
            case MORE_TAB:
                configureMoreTabMenu(menu);
                break;
            case PERSON:
                configurePersonMenu(menu);
                break;
            case LOCATION:
                configureLocationMenu(menu);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item id runs its handler and consumes the click. Unknown ids go to the base
        // class, and its answer is returned.
        boolean itemActionPerformed = false;
        if (item.getItemId() == R.id.myplanIndicator) {
            favoritesClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.note_indicator) {
            notesClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.email) {
            emailClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.share) {
            shareClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.add_to_contacts) {
            addToContactsClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.add_to_calendar) {
            addToCalendarClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.navigationText) {
            navigationClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.location_holder) {
            annotationClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.surveyLinkLayout) {
            surveyLinkClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.feedback) {
            questionLinkClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.streaming_url) {
            streamingUrlClickListener();
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.voting_link) {
            votingLinkClickListener();
            itemActionPerformed = true;
        }

        if (!itemActionPerformed) {
            itemActionPerformed = super.onOptionsItemSelected(item);
        }
        return itemActionPerformed;
    }

    private void configureBoothMenu(ActionBarMenu menu) {
        addBasicMenu(menu);
        addMapNavigationMenu(menu);
        addToContactsMenu(menu);
    }

    private void configureSessionMenu(ActionBarMenu menu) {
        addMyPlanItem(menu);
        addSurveyLink(menu);
        // With a survey link, the home item is added before the notes item, and notes gets
        // show-as-action 8 instead of always. Without one, notes comes first and is always shown.
        // Every item uses group 1 and order 1.
        if (isSurveyLink()) {
            addHomeMenuItem(menu);
            addNotesMenuItem(menu, 8);
        } else {
            addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
            addHomeMenuItem(menu);
        }
        addShareItem(menu);
        addCalendarMenu(menu);
        addQuestionLink(menu);
        addStreamingLink(menu);
        addVotingLink(menu);
    }

    private void configureProductMenu(ActionBarMenu menu) {
        addBasicMenu(menu);
        addToContactsMenu(menu);
    }

    private void configureMoreTabMenu(ActionBarMenu menu) {
        addHomeMenuItem(menu);
    }

    private void configurePersonMenu(ActionBarMenu menu) {
        addSurveyLink(menu);
        addBasicMenu(menu);
    }

    private void configureLocationMenu(ActionBarMenu menu) {
        addAnnotationMenu(menu);
        addHomeMenuItem(menu);
    }

    /**
     * The shared item set for booths, products and persons: my plan, notes always shown, share and
     * home. My plan and share appear only when their columns are present in the loaded row.
     */
    private void addBasicMenu(ActionBarMenu menu) {
        addMyPlanItem(menu);
        addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addShareItem(menu);
        addHomeMenuItem(menu);
    }

    /**
     * Picks a tint for the note icon from the event colours. If primary and secondary are both
     * red, the result is yellow; if both are yellow, blue. A yellow secondary with any other
     * primary gives blue, a white secondary gives yellow, and any other secondary is used as it
     * is.
     */
    public int getNoteColor() {
        int primary_color = CurrentEventConfigurationProvider.getEventPrimaryColor();
        int secondary_color = CurrentEventConfigurationProvider.getEventSecondaryColor();
        int color;

        color = secondary_color;
        if (secondary_color == primary_color) {
            if (secondary_color != Color.YELLOW) {
                color = Color.YELLOW;
            } else {
                color = Color.BLUE;
            }
        } else if (secondary_color == Color.YELLOW) {
            color = Color.BLUE;
        } else if (secondary_color == Color.WHITE) {
            color = Color.YELLOW;
        }
        return color;
    }

    public void addNotesMenuItem(ActionBarMenu menu, int action) {
        // A saved note is the string stored under the entity uuid in the notes preferences. When
        // one exists, the icon is tinted with getNoteColor; otherwise the plain icon is used.
        String note = EventsManager.getEventNotesSharedPreferences(getActivity()).getString(uuid, "");
        String title = LocalizationManager.getString("menu_section_meg_mynotes");
        if (!TextUtils.isEmpty(note)) {
            menu.add(1, R.id.note_indicator, 1, title).setIcon(R.drawable.action_note, getNoteColor()).setTitle(title).setShowAsAction(action);
        } else {
            menu.add(1, R.id.note_indicator, 1, title).setIcon(R.drawable.action_note).setTitle(title).setShowAsAction(action);
        }
    }

    public void addMyPlanItem(ActionBarMenu menu) {
        // Shown only once the entity row is loaded and has a my-plan column. A value of 1 selects
        // the on icon, and any other value the off icon.
        if (contentValues != null && contentValues.get(EntityColumns.MY_PLAN) != null) {
            boolean isMyplan = contentValues.getAsInteger(EntityColumns.MY_PLAN) == 1 ? true : false;
            String title = LocalizationManager.getString("menu_section_meg_myplan");
            int myPlanIconResId = isMyplan ? R.drawable.action_myplan_on : R.drawable.action_myplan_off;
            menu.add(1, R.id.myplanIndicator, 1, title).setIcon(myPlanIconResId).setTitle(title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void addShareItem(ActionBarMenu menu) {
        // Share is offered only when the loaded row has a title column.
        if (contentValues != null && contentValues.get(EntityColumns.TITLE) != null) {
            String title = LocalizationManager.getString("share");
            menu.add(1, R.id.share, 1, title).setIcon(R.drawable.action_share).setTitle(title).setShowAsAction(8);
        }
    }

    private boolean isSurveyLink() {
        // True only when a row is loaded and its survey link is neither null nor empty. It also
        // decides the order of the session menu.
        return contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.SURVEY_LINK));
    }

    public void addSurveyLink(ActionBarMenu menu) {
        if (isSurveyLink()) {
            String title = LocalizationManager.getString("survey_link");
            menu.add(1, R.id.surveyLinkLayout, 1, title).setIcon(R.drawable.menu_icons_feedback_normal).setTitle(title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void addQuestionLink(ActionBarMenu menu) {
        // The question, streaming and voting items all follow the same rule: a loaded row with a
        // non-empty link column.
        if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.QUESTION_LINK))) {
            String title = LocalizationManager.getString("ask_a_question");
            menu.add(1, R.id.feedback, 1, title).setIcon(R.drawable.menu_icons_feedback_normal).setTitle(title).setShowAsAction(8);
        }
    }

    public void addStreamingLink(ActionBarMenu menu) {
        if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.STREAMING_LINK))) {
            String title = LocalizationManager.getString("streaming_url");
            menu.add(1, R.id.streaming_url, 1, title).setIcon(R.drawable.menu_icons_feedback_normal).setTitle(title).setShowAsAction(8);
        }
    }

    public void addVotingLink(ActionBarMenu menu) {
        if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.VOTING_LINK))) {
            String title = LocalizationManager.getString("voting_link");
            menu.add(1, R.id.voting_link, 1, title).setIcon(R.drawable.menu_icons_feedback_normal).setTitle(title).setShowAsAction(8);
        }
    }

    public void addToContactsMenu(ActionBarMenu menu) {
        // Contact details may not be loaded yet when the menu is built, so they are fetched here
        // first. Both the add-to-contacts and email items appear only if that lookup returns
        // details.
        if (contactDetails == null) {
            setContactDetails();
        }
        if (contactDetails != null) {
            String contactsTitle = LocalizationManager.getString("add_to_contacts");
            menu.add(1, R.id.add_to_contacts, 1, contactsTitle).setIcon(R.drawable.action_add_to_contacts).setTitle(contactsTitle).setShowAsAction(8);
            String mailTitle = LocalizationManager.getString("email");
            menu.add(1, R.id.email, 1, mailTitle).setIcon(R.drawable.action_email).setTitle(mailTitle).setShowAsAction(8);
        }
    }

    //It necessary to check in database if the booth have more than one location.
    private void addMapNavigationMenu(ActionBarMenu menu) {
        if (CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
            // The aggregate projection returns one row. Column 0 is the count of this booth's
            // location rows that have an annotation, and column 2 is an annotation from one of
            // those rows.
            String[] projection = new String[]{"count(uuid), uuid, annotation"};
            String query = EntityColumns.BOOTH + "=? and " + EntityColumns.BOOTH_LOCATION.ANNOTATION + " not null";
            Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH_LOCATION), projection, query, new String[]{String.valueOf(uuid)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    locationCount = c.getInt(0);
                    if (locationCount > 0) {
                        Vertex node;
                        // If navigation nodes are already held, the annotation is resolved from
                        // them; otherwise the overload that takes the activity is used.
                        if (NavigationUtils.getNodesSize() > 0) {
                            node = NavigationUtils.getNodeForAnnotation(c.getString(2));
                        } else {
                            node = NavigationUtils.getNodeForAnnotation(getActivity(), c.getString(2));
                        }
                        if (node != null) {
                            mapNavigationDestinationNodeUuid = node.uuid;
                        }
                        // The navigate item appears whenever the count is positive, even if no
                        // node was found for the annotation.
                        menu.add(1, R.id.navigationText, 1, LocalizationManager.getString("navigate")).setIcon(R.drawable.action_navigation).setTitle(LocalizationManager.getString("navigate")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                    c.close();
                }
            }
        }
    }

    /**
     * This item is always added; the handler still needs a loaded row before it acts.
     */
    private void addCalendarMenu(ActionBarMenu menu) {
        String title = LocalizationManager.getString("add_to_calendar");
        menu.add(1, R.id.add_to_calendar, 1, title).setIcon(R.drawable.action_add_to_calendar).setTitle(title).setShowAsAction(8);
    }

    /**
     * Shown only for a loaded row with a non-empty annotation column, which the handler resolves
     * on the map.
     */
    private void addAnnotationMenu(ActionBarMenu menu) {
        if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(((EntityColumns.LOCATION) null).ANNOTATION))) {
            String title = LocalizationManager.getString("location");
            menu.add(1, R.id.location_holder, 1, title).setIcon(R.drawable.action_location).setTitle(title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    // Listeners
    //Voting link click listener.
    private void votingLinkClickListener() {
        // Logs "opened_live_voting_page|" followed by the URL, then opens the link in an in-app
        // web view on the fragment manager's back stack, with no tag.
        if (contentValues != null) {
            String urlToOpen = contentValues.getAsString(EntityColumns.VOTING_LINK);
            LoggingUtils.logInAnalytics(getActivity(), String.format("opened_live_voting_page|%s", urlToOpen));
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Voting Link", "(" + alias + "):" + uuid);
            BaseFragment newFragment = WebviewFragment.newInstance(null, urlToOpen, null);
            BaseFragment.pushFragmentToBackStack(getFragmentManager(), newFragment, null, getActivity());
        }
    }

    //Streaming url click listener.
    private void streamingUrlClickListener() {
        // Works like the voting handler but logs only the screen event, with no analytics string.
        if (contentValues != null) {
            String streamingUrl = contentValues.getAsString(EntityColumns.STREAMING_LINK);
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Streaming Url", "(" + alias + "):" + uuid);
            BaseFragment newFragment = WebviewFragment.newInstance(null, streamingUrl, null);
            BaseFragment.pushFragmentToBackStack(getFragmentManager(), newFragment, null, getActivity());
        }
    }

    //Question link click listener.
    private void questionLinkClickListener() {
        // Logs the question link and opens it in a web view, in the same way as the other link
        // handlers.
        if (contentValues != null) {
            String urlToOpen = contentValues.getAsString(EntityColumns.QUESTION_LINK);
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Question Link", "(" + alias + "):" + uuid);
            LoggingUtils.logInAnalytics(getActivity(), String.format("opened_ask_question_page|%s", urlToOpen));
            BaseFragment newFragment = WebviewFragment.newInstance(null, urlToOpen, null);
            BaseFragment.pushFragmentToBackStack(getFragmentManager(), newFragment, null, getActivity());
        }
    }


    //Survey link click listener.
    private void surveyLinkClickListener() {
        // Logs the survey link and opens it in a web view, in the same way as the question and
        // voting handlers.
        if (contentValues != null) {
            String urlToOpen = contentValues.getAsString(EntityColumns.SURVEY_LINK);
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Survey Link", "(" + alias + "):" + uuid);
            LoggingUtils.logInAnalytics(getActivity(), String.format("opened_survey_page|%s", urlToOpen));
            BaseFragment newFragment = WebviewFragment.newInstance(null, urlToOpen, null);
            BaseFragment.pushFragmentToBackStack(getFragmentManager(), newFragment, null, getActivity());
        }
    }

    //Annotation click listener
    private void annotationClickListener() {
        // Only the location and session-location aliases act. The annotation column is resolved to
        // its annotation row, that row's map location is read, and the map focuses on both. A
        // missing annotation or annotation row does nothing.
        switch (alias) {
            case LOCATION:
            case SESSION_LOCATION:
                if (contentValues != null) {
                    String annotationUuid = contentValues.getAsString(((EntityColumns.LOCATION) null).ANNOTATION);
                    if (!TextUtils.isEmpty(annotationUuid)) {
                        ContentValues sessionAnnotation = DatabaseUtils.getFirstRowValues(getActivity(), DatabaseEntityAliases.ANNOTATION, annotationUuid);
                        if (sessionAnnotation != null) {
                            String locationUuid = sessionAnnotation.getAsString(((EntityColumns.ANNOTATION) null).MAP_LOCATION);
                            MapParentViewFragment.focusAnnotation(getActivity(), annotationUuid, locationUuid);
                        }
                    }
                }
                break;
        }
    }

    //Navigation click listener
    private void navigationClickListener() {
        String origin = "";
        String navigationMeglink = "meglink://navigation?origin=" + origin + "&destination=" + mapNavigationDestinationNodeUuid;
        LoggingUtils.logInAnalytics(getActivity(), "tapped_detail_view_set_as_navigation_destination_button|");
        LoggingUtils.logEventInGA(getActivity(), "Detail view", "Navigation", "Origin=" + origin + "&Destination=" + mapNavigationDestinationNodeUuid);
        if (locationCount == 1) {
            FragmentLauncher.handleMeglink(getActivity(), null, navigationMeglink, 0, null);
        } else if (locationCount > 1) {
        }
    }

    //Add to calendar click listener
    private void addToCalendarClickListener() {
        // Start and end come from the epoch columns and are parsed into calendars. The title and
        // the row-bottom column are passed along with them.
        if (contentValues != null) {
            LoggingUtils.logInAnalytics(getActivity(), "added_to_calendar|meglink://" + alias + "/" + uuid);
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Add to calendar", "(" + alias + "):" + uuid);
            String startTime = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
            String endTime = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

            Calendar start = Utils.parseDatabaseTimeToCalendar(startTime);
            Calendar end = Utils.parseDatabaseTimeToCalendar(endTime);

            Utils.addToCalendar(getActivity(), start, end, contentValues.getAsString(EntityColumns.TITLE), contentValues.getAsString(EntityColumns.ROW_BOTTOM));
        }
    }

    //Add to contacts click listener
    private void addToContactsClickListener() {
        // Needs both the loaded row, for the title, and the contact details; without them nothing
        // is logged or exported.
        if (contentValues != null && contactDetails != null) {
            LoggingUtils.logInAnalytics(getActivity(), "added_to_contacts|meglink://" + alias + "/" + uuid);
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Add to contacts", "(" + alias + "):" + uuid);
            String title = contentValues.getAsString(EntityColumns.TITLE);
            Utils.exportToAddressBook(getActivity(), contactDetails, title);
        }
    }

    //Share click listener
    private void shareClickListener() {
        // The opening text fills the localized format with the event name. Booth, session, product
        // and person aliases add their own details, and any other alias shares an empty string.
        LoggingUtils.logInAnalytics(getActivity(), "shared_info_using_activity|meglink://" + alias + "/" + uuid);
        LoggingUtils.logEventInGA(getActivity(), "Detail view", "Share", "(" + alias + "):" + uuid);
        Event event = EventsManager.getInstance().getCurrentEvent();
        ContentValues eventCV = event.getSelectedEvent(getActivity());
        String shareString = LocalizationManager.getString("sharing_main_text_with_event_title");
        String shareText = String.format(shareString, eventCV.getAsString(EntityColumns.NAME));
        String share = "";
        switch (alias) {
            case BOOTH:
                share = getBoothShareDetails(shareText);
                break;
            case SESSION:
                share = getSessionShareDetails(shareText);
                break;
            case PRODUCT:
                share = getProductShareDetails(shareText);
                break;
            case PERSON:
                share = getPersonShareDetails(shareText);
                break;
        }
        Utils.share(getActivity(), share);
    }

    //Share details for person
    private String getPersonShareDetails(String shareText) {
        // For example, "Meet us at Expo" with "Ann Lee" and "CEO" gives "Meet us at Expo \nAnn
        // Lee, \nCEO". The position is added only when there is a full name, and null is returned
        // when no row is loaded.
        String share = null;
        if (contentValues != null) {
            String fullName = contentValues.getAsString(EntityColumns.FULL_NAME);
            if (!TextUtils.isEmpty(fullName)) {
                share = shareText.concat(" ").concat("\n").concat(fullName);
            } else {
                share = shareText.concat(" ");
            }
            String position = contentValues.getAsString(EntityColumns.POSITION);
            if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(fullName)) {
                share = share.concat(", ").concat("\n").concat(position);
            } else {
                share = share.concat("");
            }
        }
        return share;
    }

    //Share details for product
    private String getProductShareDetails(String shareText) {
        // Appends the title, then looks up the product's booth by uuid and appends that booth's
        // title. The booth part is skipped when the booth field is empty or no booth row is found.
        String share = null;
        if (contentValues != null) {
            String title = contentValues.getAsString(EntityColumns.TITLE);
            String booth = contentValues.getAsString(EntityColumns.PRODUCT.BOOTH);
            if (!TextUtils.isEmpty(title)) {
                share = shareText.concat(" ").concat("\n").concat(title);
            } else {
                share = shareText.concat(" ");
            }
            if (!TextUtils.isEmpty(booth)) {
                String query = EntityColumns.UUID + "=?";
                Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH), null, query, new String[]{booth}, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        ContentValues cv = new ContentValues();
                        Utils.copyCursorToContentValues(c, cv);
                        String boothTitle = cv.getAsString(EntityColumns.TITLE);
                        if (!TextUtils.isEmpty(boothTitle)) {
                            share = share.concat(", ").concat("\n").concat(boothTitle);
                        } else {
                            share = share.concat("");
                        }
                        c.close();
                    }
                }
            }
        }
        return share;
    }

    //Share details for session
    private String getSessionShareDetails(String shareText) {
        // The time part is added only when both epoch strings are non-empty. With 24-hour "kk:mm",
        // a 09:05 to 10:30 session gives ", \n<date>, 09:05 - 10:30"; a 12-hour device uses "hh:mm
        // a", as in "09:05 AM". The location's row-top text follows on a new line when that
        // location row exists.
        String share = null;
        if (contentValues != null) {
            String title = contentValues.getAsString(EntityColumns.TITLE);
            if (!TextUtils.isEmpty(title)) {
                share = shareText.concat(" ").concat("\n").concat(title);
            } else {
                share = shareText.concat(" ");
            }
            String startTimeString = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
            String endTimeString = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
            if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
                String timePattern;
                if (Utils.is12HoursFormat(getActivity())) {
                    timePattern = "hh:mm a";
                } else {
                    timePattern = "kk:mm";
                }

                Calendar startTime = Utils.parseDatabaseTimeToCalendar(contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH));
                Calendar endTime = Utils.parseDatabaseTimeToCalendar(contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH));
                String formattedDate = Utils.getFormattedDate(getActivity(), startTime.getTimeInMillis());
                share = share.concat(", ").concat("\n").concat(formattedDate).concat(", " + DateFormat.format(timePattern, startTime) + " - " + DateFormat.format(timePattern, endTime));
            }
            String location = contentValues.getAsString(EntityColumns.LOCATION);
            if (!TextUtils.isEmpty(location)) {
                String query = EntityColumns.UUID + "=?";
                Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION), null, query, new String[]{location}, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        ContentValues cv = new ContentValues();
                        Utils.copyCursorToContentValues(c, cv);
                        String rowTop = cv.getAsString(EntityColumns.ROW_TOP);
                        if (!TextUtils.isEmpty(rowTop)) {
                            share = share.concat(", ").concat("\n").concat(rowTop);
                        } else {
                            share = share.concat("");
                        }
                        c.close();
                    }
                }
            }
        }
        return share;
    }

    //Share details for booth
    private String getBoothShareDetails(String shareText) {
        // The local uuid, read from the row, shadows the field. The first booth-location row
        // supplies the booth number and, through its location, the row-top text, joined by ", " on
        // one line, as in ", \nA12, Hall 3". Contact address parts follow on a new line, then each
        // phone, email and website on its own line, all only when the row uuid is non-empty.
        String share = null;
        if (contentValues != null) {
            String title = contentValues.getAsString(EntityColumns.TITLE);
            if (!TextUtils.isEmpty(title)) {
                share = shareText.concat(" ").concat("\n").concat(title);
            } else {
                share = shareText.concat(" ");
            }
            String uuid = contentValues.getAsString(EntityColumns.UUID);
            if (!TextUtils.isEmpty(uuid)) {
                String query = EntityColumns.BOOTH + "=?";
                Cursor c = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH_LOCATION), null, query, new String[]{uuid}, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        ContentValues cv = new ContentValues();
                        Utils.copyCursorToContentValues(c, cv);
                        String boothNumber = cv.getAsString(EntityColumns.BOOTH_NUMBER);
                        if (!TextUtils.isEmpty(boothNumber)) {
                            share = share.concat(", ").concat("\n").concat(boothNumber);
                            String location = cv.getAsString(EntityColumns.LOCATION);
                            if (!TextUtils.isEmpty(location)) {
                                String locationQuery = EntityColumns.UUID + "=?";
                                Cursor locationCursor = getActivity().getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION), null, locationQuery, new String[]{location}, null);
                                if (locationCursor != null) {
                                    if (locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
                                        ContentValues locationCV = new ContentValues();
                                        Utils.copyCursorToContentValues(locationCursor, locationCV);
                                        String rowTop = locationCV.getAsString(EntityColumns.ROW_TOP);
                                        if (!TextUtils.isEmpty(rowTop)) {
                                            share = share.concat(", ").concat(rowTop);
                                        } else {
                                            share = share.concat("");
                                        }
                                        locationCursor.close();
                                    }
                                }
                            }
                        }
                        c.close();
                    }
                }

                if (contactDetails != null) {
                    if (contactDetails.getAddress() != null) {
                        share = share.concat(", ").concat("\n").concat(contactDetails.getAddress());
                    }
                    if (contactDetails.getCity() != null) {
                        share = share.concat(", ").concat(contactDetails.getCity());
                    }
                    if (contactDetails.getZip() != null) {
                        share = share.concat(", ").concat(contactDetails.getZip());
                    }
                    if (contactDetails.getCountry() != null) {
                        share = share.concat(", ").concat(contactDetails.getCountry());
                    }
                    if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
                        for (Phone phone : contactDetails.getPhones()) {
                            share = share.concat(", ").concat("\n").concat(phone.getNumber());
                        }
                    }
                    if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
                        for (Email email : contactDetails.getEmail()) {
                            share = share.concat(", ").concat("\n").concat(email.getAddress());
                        }
                    }
                    if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
                        for (String webSite : contactDetails.getWebSites()) {
                            share = share.concat(", ").concat("\n").concat(webSite);
                        }
                    }
                }
            }
        }
        return share;
    }

    //Email click listener
    private void emailClickListener() {
        // Requires a loaded row, contact details and a non-null email list. The subject is the
        // event name, a colon and the title, as in "Expo: Acme", with an empty event name when the
        // selected event has no values. A single address goes straight to the mail sender; more
        // than one opens a dialog listing them.
        if (contentValues != null && contactDetails != null && contactDetails.getEmail() != null) {
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Send email", "(" + alias + "):" + uuid);
            String address = contactDetails.getEmail().firstElement().getAddress();
            String title = contentValues.getAsString(EntityColumns.TITLE);
            Event event = EventsManager.getInstance().getCurrentEvent();
            ContentValues eventCV = event.getSelectedEvent(getActivity());
            String eventName = "";
            if (eventCV != null) {
                eventName = eventCV.getAsString(EntityColumns.NAME);
            }
            if (contactDetails.getEmail().size() == 1) {
                Utils.sendEmail(getActivity(), address, eventName + ": " + title, null);
            } else {
                Utils.showMultiEmailsDialog(getActivity(), contactDetails, eventName + ": " + title, null);
            }
        }

    }

    //Notes click listener
    private void notesClickListener() {
        // The screen event is logged even when no row is loaded. The editor opens for the row's
        // own uuid and title and is pushed with the entity meglink as its tag.
        LoggingUtils.logEventInGA(getActivity(), "Detail view", "Add a note", "(" + alias + "):" + uuid);
        if (contentValues != null) {
            String uuid = contentValues.getAsString(EntityColumns.UUID);
            String title = contentValues.getAsString(EntityColumns.TITLE);
            BaseFragment notesFragment = NoteFragment.newNotesEditor(getActivity(), R.layout.notes_fragment_layout, uuid, title, alias);
            String meglink = "meglink://" + alias + "/" + uuid;
            BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), notesFragment, meglink, getActivity());
        }
    }

    //Favorites click listener
    private void favoritesClickListener() {
        // The new state is the opposite of the stored one: 1 becomes false and any other value
        // true. It is written to the row with this uuid through the content resolver, and
        // contentValues itself is not changed here. Any alias whose name contains SESSION, such as
        // SESSION_LOCATION, also gets reminders, and all three shortcut bars are refreshed.
        if (contentValues != null) {
            boolean myPlan = contentValues.getAsInteger(EntityColumns.MY_PLAN) == 1 ? false : true;
            String logEventFormat = "%s|meglink://%s/%s";
            LoggingUtils.logInAnalytics(getActivity(), String.format(logEventFormat, myPlan ? "added_to_favorites" : "removed_from_favorites", alias, uuid));
            ContentValues cv = new ContentValues();
            cv.put(EntityColumns.MY_PLAN, myPlan);
            getActivity().getContentResolver().update(DatabaseUtils.getContentUri(alias), cv, EntityColumns.UUID + "=?", new String[]{String.valueOf(uuid)});
            if (alias.name().contains(DatabaseEntityAliases.SESSION.name())) {
                setReminders(myPlan);
            }
            MainActivity.refreshShortcutsBarFavoritesOnly(getActivity());
            MainActivity.refreshShortcutsBarFavoritesAndNotes(getActivity());
            MainActivity.refreshShortcutsBarFavorites(getActivity());
        }
    }

    /**
     * Called only for session aliases, so only they log the add or remove event here. The uuid is
     * wrapped in single quotes, so abc becomes 'abc', before it is passed to the reminder helpers.
     */
    private void setReminders(boolean myPlan) {
        if (myPlan) {
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Add to favorites", "(" + alias + "):" + uuid);
            if (alias.name().contains(DatabaseEntityAliases.SESSION.name())) {
                Utils.addReminders("'" + uuid + "'", getActivity());
            }
        } else {
            LoggingUtils.logEventInGA(getActivity(), "Detail view", "Remove from favorites", "(" + alias + "):" + uuid);
            if (alias.name().contains(DatabaseEntityAliases.SESSION.name())) {
                Utils.removeReminders("'" + uuid + "'", getActivity());
            }
        }
    }

    /**
     * Acts only on the package-update action and only when the package-name extra equals
     * "android_i18n" exactly. The action is checked again even though the filter already limits
     * it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED") && "android_i18n".equals(intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME"))) {
                updateFragmentAfterPackageUpdates();
            }
        }
    };

    /**
     * The filter matches the single action the receiver checks for.
     */
    private void registerBroadcastReceivers() {
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    /**
     * The platform throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so each call must follow the matching registration in onResume.
     */
    private void unregisterBroadcastReceivers() {
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
