package com.meldavo.listview;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.BoothLocationAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ViewLayoutAsSection;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;

import java.util.Vector;

/**
 * <code>ListViewFragmentFactory</code> maps entities to {@link ListViewFragment}
 */
public class ListViewFragmentFactory {

    /**
     * Return a {@link ListViewFragment} list of items filtered via the parameters.
     * 
     * @param activity Calling activity.
     * @param listType List entity.
     * @param uuid Parameter applied to each loaded cursor producing the new list.
     * @param showRecommendations If <code>true</code> shows an extra list of items that only contain data
     *            where the recommended field has value of 1.
     * @param meglink Meglink of the current list.
     * @param filterType Type of the current sort.
     * @return a {@link ListViewFragment} list of items filtered via the parameters.
     */
    public static BaseFragment favoritesList(FragmentActivity activity, DatabaseEntityAliases listType,
            String uuid, boolean showRecommendations, String meglink, FavoritesFilterItem.FavoritesFilterType filterType) {
        logInGA(activity, listType);

        BaseFragment listFragment = null;
        switch (listType) {
        case PERSON:
            listFragment = newSpeakersList(activity, uuid, meglink);
            break;
        case SESSION_RELATED:
            listFragment = relatedSessionsListWithSortOrderAndSectionName(activity, uuid, meglink, filterType, listType);
            break;
        case BOOTH:
            listFragment = exhibitorsListWithSortOrderAndSectionName(activity, uuid, showRecommendations,
                    LocalizationManager.getString("menu_section_your_event_exhibitors"), meglink, filterType, listType);
            break;
        case DOCUMENT:
            if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                SharedPreferences settings = EventsManager.getEventSharedPreferences(activity);
                // The key is built from listType's string form and must match the key written
                // after a successful password check in showDocumentsAuthenticationDialog.
                boolean authenticated = settings.getBoolean(listType + "_authenticated", false);
                if (authenticated) {
                    listFragment = newDocumentsList(activity, uuid, showRecommendations, meglink);
                } else {
                    // No fragment is created here; the method returns null and the list only opens
                    // from the dialog once the password matches.
                    showDocumentsAuthenticationDialog(activity, listType, uuid);
                }
            } else {
                listFragment = newDocumentsList(activity, uuid, showRecommendations, meglink);
            }
            break;
        case PRODUCT:
            listFragment = newProductsList(activity, uuid, showRecommendations, meglink);
            break;
        default:
            break;
        }

        // The instanceof test also covers a null result and fragments that are not list fragments,
        // which are returned unchanged.
        if (listFragment instanceof ListViewFragment) {
            ((ListViewFragment) listFragment).setEntity(listType);
            ((ListViewFragment) listFragment).setIsFavoritesList(true);
        }
        // May be null for unlisted types or while the documents password is still required;
        // callers must handle that.
        return listFragment;
    }

    /**
     * Return a {@link ListViewFragment} list of items filtered via the parameters.
     * 
     * @param activity Calling activity.
     * @param listType List entity.
     * @param uuid Parameter applied to each loaded cursor producing the new list.
     * @param showRecommendations If <code>true</code> shows an extra list of items that only contain data
     *            where the recommended field has value of 1.
     * @return a {@link ListViewFragment} list of items filtered via the parameters.
     */
    public static BaseFragment list(FragmentActivity activity, DatabaseEntityAliases listType, String uuid,
            boolean showRecommendations, String meglink) {
        logInGA(activity, listType);

        BaseFragment listFragment = null;
        switch (listType) {
        case PERSON:
        case PEOPLE:
            listFragment = newSpeakersList(activity, uuid, meglink);
            break;
        case SESSION_RELATED:
            listFragment = newRelatedSessionsList(activity, uuid, meglink);
            break;
        case BOOTH:
            listFragment = newExhibitorsList(activity, uuid, showRecommendations,
                    LocalizationManager.getString("menu_section_your_event_exhibitors"), meglink);
            break;
        case DOCUMENT:
            if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
                SharedPreferences settings = EventsManager.getEventSharedPreferences(activity);
                boolean authenticated = settings.getBoolean(listType + "_authenticated", false);
                if (authenticated) {
                    listFragment = newDocumentsList(activity, uuid, showRecommendations, meglink);
                } else {
                    // The dialog launches the documents list itself on success, so this call
                    // returns null.
                    showDocumentsAuthenticationDialog(activity, listType, uuid);
                }
            } else {
                listFragment = newDocumentsList(activity, uuid, showRecommendations, meglink);
            }
            break;
        case PRODUCT:
            listFragment = newProductsList(activity, uuid, showRecommendations, meglink);
            break;
        case TOP_SPONSOR:
            listFragment = newExhibitorsList(activity, uuid, showRecommendations,
                    LocalizationManager.getString("menu_section_your_event_top_sponsors"), meglink);
            break;
        case PRODUCT_CATEGORY:
            listFragment = newCategoriesList(activity, uuid, meglink);
            break;
        case EVENT_NEWS:
            listFragment = newEventNewsList(activity, meglink);
            break;
        case MAP:
            // The map is not a ListViewFragment, so no entity is set on it below.
            listFragment = new MapParentViewFragment();
            break;
        case LOCATION:
            listFragment = newLocationsList(activity, uuid, meglink);
            break;
        case LISTS:
            listFragment = newFlexibleListsList(activity, uuid, meglink);
            break;
        case MY_FAVORITES:
        case MY_FAVORITES_ONLY:
        case MY_NOTES_ONLY:
        case MY_NOTES_FAVORITES:
            // Favorites and notes types all share one fragment that receives the type itself.
            listFragment = FavoritesListViewFragment.newInstance(listType, meglink);
            break;
        case SESSION_TYPE:
            listFragment = newTypesList(activity, uuid, meglink);
            break;
        case SESSION:
            listFragment = newAllDaySessionsList(meglink);
            break;
        // Unhandled types yield null.
        default:
            break;
        }

        // Only list fragments carry an entity; the map and other fragments are returned as they
        // are.
        if (listFragment instanceof ListViewFragment) {
            ((ListViewFragment) listFragment).setEntity(listType);
        }
        return listFragment;
    }

    /**
     * Creates a new {@link ListViewFragment} with an adapter displaying the event news
     * 
     * @param activity The activity given to the adapter, the list fragment itself does not need this
     * @param meglink The meglink for the view
     * @return Newly constructed list
     */
    private static ListViewFragment newEventNewsList(FragmentActivity activity, String meglink) {

        // Event news shows no ads and no section headers, unlike the other lists.
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setTitle(LocalizationManager.getString("menu_section_notifications_eventnews"));

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.EVENT_NEWS);
        list.addListQueryProvider(cursorAdapter.getQueryProvider(), cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Constructs a {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#BOOTH} using calling activity's query string filter (an optional query result
     * filtering
     * argument).
     * Also adds a {@link CustomSimpleCursorAdapter} displaying a section header
     * if recommendations are set to display.
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param showRecommendations If true then the list will show a section with the recommended exhibitors in it.
     * @param title If displayed atop the list.
     * @param meglink The uri prefix that leads to the list.
     * @return A {@link ListViewFragment}
     */
    private static ListViewFragment newExhibitorsList(FragmentActivity activity, String filterApplied,
            boolean showRecommendations,
            String title, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        if (meglink.contains("lists")) {
            // Takes the text after the last slash as the list uuid, for example ".../lists/abc"
            // gives "abc"; without a slash lastIndexOf returns -1 and the whole meglink is used.
            String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            list.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        } else {
            list.setTitle(title);
        }

        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        // The recommended section is added before the full list, so it appears above it; the same
        // items can therefore show in both sections.
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
            ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            // Produces for example "recommended=1 and  <filter>", so the recommended section
            // honours the same filter as the full list.
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(filterApplied)) {
                queryBuilder.append(" and  ").append(filterApplied);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = ((EntityColumns.BOOTH) null).RECOMMENDED;
            cursorAdapter.setCellSwipeEnabled(true);

            cursorAdapter.setDisplaySection(true, ((EntityColumns.BOOTH) null).RECOMMENDED);
            list.addListQueryProvider(listQuery, cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        // A second adapter of the same entity holds the complete, alphabetically sectioned list.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filterApplied;
        cursorAdapter.setCellSwipeEnabled(true);

        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        // The banner section is added last so it sits below all list content.
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    private static ListViewFragment newFlexibleListsList(FragmentActivity activity, String filter,
            String meglink) {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);

        // Unlike the other builders, this one always reads the title from the meglink suffix, so
        // the meglink must end in the list uuid.
        String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
        listViewFragment.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        listViewFragment.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        listViewFragment.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        // Here the banner section is added before the cursor adapter, so it appears above the list
        // entries.
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            listViewFragment.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.LISTS);
        ListViewFragment.ListQueryProvider listQueryProvider = cursorAdapter.getQueryProvider();
        listQueryProvider.query = filter;
        listViewFragment.addListQueryProvider(listQueryProvider, cursorAdapter);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Return a newly constructed {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#BOOTH} using calling activity's search query argument filter if one is
     * provided. Also adds a {@link CustomSimpleCursorAdapter} displaying a section header
     * if recommendations are set to display.
     * 
     * @param activity
     * @param filter The parameter to filter the list's cursor.
     * @param showRecommendations If true then the list will show a section with the recommended exhibitors in it.
     * @param title If displayed atop the list.
     * @param meglink The uri prefix that leads to the list.
     * @param filterType Favorites filter type deciding the section column and sort order.
     * @param alias Entity used to look up the section column and sort order.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment exhibitorsListWithSortOrderAndSectionName(FragmentActivity activity,
            String filter, boolean showRecommendations,
            String title, String meglink, FavoritesFilterItem.FavoritesFilterType filterType, DatabaseEntityAliases alias) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setTitle(title);

        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
            ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(filter)) {
                queryBuilder.append(" and  ").append(filter);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = ((EntityColumns.BOOTH) null).RECOMMENDED;
            cursorAdapter.setCellSwipeEnabled(true);

            cursorAdapter.setDisplaySection(true, ((EntityColumns.BOOTH) null).RECOMMENDED);
            list.addListQueryProvider(listQuery, cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filter;
        // Section column, sort order and filter column all follow the chosen favorites filter, so
        // the headers match the sort.
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
        listQuery.filterColumn = DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType);
        cursorAdapter.setCellSwipeEnabled(true);

        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType));
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        Vector<Integer> vec = new Vector<Integer>();
        vec.add(R.id.view_in_maps);
        vec.add(R.id.add_a_note);

        return list;
    }
    
    /**
     * Return a newly constructed {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#SESSION_RELATED} using calling activity's query
     * string filter (an optional query result filtering argument).
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param meglink The uri prefix that leads to the list.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newRelatedSessionsList(FragmentActivity activity, String filterApplied,
            String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        if (meglink.contains("lists")) {
            String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            list.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION_RELATED);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filterApplied;
        // Sessions are sectioned by start time, so headers group sessions sharing a start.
        listQuery.sectionColumnName = EntityColumns.START_TIME_EPOCH;
        cursorAdapter.setDisplaySection(true, EntityColumns.START_TIME_EPOCH);

        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;

    }

    private static BaseFragment relatedSessionsListWithSortOrderAndSectionName(FragmentActivity activity,
            String filter, String meglink, FavoritesFilterItem.FavoritesFilterType filterType, DatabaseEntityAliases alias) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION_RELATED);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filter;
        // Section headers and sort order both come from the favorites filter type so the grouping
        // follows the chosen sort.
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType));

        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        return list;
    }

    /**
     * Constructs a {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#PRODUCT_CATEGORY} using calling activity's query
     * string filter (an optional query result filtering argument).
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param meglink The uri prefix that leads to the list.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newCategoriesList(FragmentActivity activity, String filterApplied, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setTitle(LocalizationManager.getString("menu_section_your_event_categories"));
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity,
                DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filterApplied;
        // Categories use the entity's default sort with first letter headers.
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
        listQuery.sectionColumnName = EntityColumns.FIRST_LETTER;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }
        return list;
    }

    /**
     * Return a newly constructed {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#DOCUMENT} using calling activity's query
     * string filter (an optional query result filtering argument). Also adds a
     * {@link CustomSimpleCursorAdapter} displaying a section header
     * if recommendations are set to display.
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param showRecommendations If true then the list will show a section with the recommended documents in it.
     * @param meglink The uri prefix that leads to the list.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newDocumentsList(FragmentActivity activity, String filterApplied,
            boolean showRecommendations, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        if (meglink.contains("lists")) {
            String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            list.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        } else {
            list.setTitle(LocalizationManager.getString("menu_section_your_event_documents"));
        }
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
            ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(filterApplied)) {
                queryBuilder.append(" and  ").append(filterApplied);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(listQuery, cursorAdapter);
            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filterApplied;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }
        return list;
    }

    /**
     * Return a newly constructed {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#PRODUCT} using calling activity's query
     * string filter (an optional query result filtering argument). Also adds a
     * {@link CustomSimpleCursorAdapter} displaying a section header
     * if recommendations are set to display.
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param showRecommendations If true then the list will show a section with the recommended products in it.
     * @param meglink The uri prefix that leads to the list.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newProductsList(FragmentActivity activity, String filterApplied,
            boolean showRecommendations, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        if (meglink.contains("lists")) {
            String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            list.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        } else {
            list.setTitle(LocalizationManager.getString("menu_section_your_event_products"));
        }
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        if (showRecommendations) {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
            ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(filterApplied)) {
                queryBuilder.append(" and  ").append(filterApplied);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(listQuery, cursorAdapter);

            list.addAdapter(cursorAdapter);
        }

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
        // The provider is read twice from the adapter; both reads are expected to return the same
        // instance so that the filter set here is the one registered.
        cursorAdapter.getQueryProvider().query = filterApplied;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter.getQueryProvider(), cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter(ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null));
        }
        return list;
    }

    /**
     * All sessions use a dedicated fragment, not a ListViewFragment, so the caller's setEntity
     * step skips it.
     */
    private static BaseFragment newAllDaySessionsList(String meglink) {
        return SessionsListViewFragment.newInstance(true, meglink);
    }

    /**
     * Return a newly constructed {@link ListViewFragment} listing the session types, headed by an "all" row,
     * with a {@link CustomSimpleCursorAdapter} for {@link DatabaseEntityAliases#TYPE} using calling activity's
     * string filter (an optional result filtering argument).
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's adapter.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newTypesList(FragmentActivity activity, String filterApplied, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setTitle(LocalizationManager.getString("session_types"));

        // A fresh provider is built here because this row's adapter is not created by
        // AdapterFactory.
        ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;

        int layoutId = AdapterFactory.getResourceId(activity, 12);
        queryProvider.projection = new String[] {
                EntityColumns._ID, EntityColumns.SESSION.TRACK_UUID,
                EntityColumns.SESSION.SESSION_TYPE + "=null as session_type"
        };
        // The row limit rides inside the where clause, so this query yields at most one row; that
        // single row only drives the synthetic "all" entry above the real types. A given filter
        // applies to it too, so its track is the filtered one.
        queryProvider.query = (TextUtils.isEmpty(filterApplied) ? "" : filterApplied + " and ") + EntityColumns.UUID + " not null limit 1";
        // Search is switched off for the "all" row so that typing a filter never hides it.
        queryProvider.disableSearch = true;

        // No columns are bound (empty from and to arrays), so the row's text is set by hand in
        // getView instead of by the cursor mapping.
        CustomSimpleCursorAdapter allTypesAdapter = new CustomSimpleCursorAdapter(activity, layoutId, null,
                new String[] {}, new int[] {}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.rowTitle);
                // Every row of this adapter reads the localized "all" label whatever the cursor
                // holds; the query above keeps it to one row.
                tv.setText(LocalizationManager.getString("all"));
                return view;
            }
        };
        // The adapter and the fragment must share the same provider instance so that the query
        // registered below is the one the adapter loads.
        allTypesAdapter.setQueryProvider(queryProvider);
        list.addListQueryProvider(queryProvider, allTypesAdapter);
        list.addAdapter(allTypesAdapter);

        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.TYPE);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        // With no filter, only rows that have a session type are listed; a given filter replaces
        // this default rather than being added to it.
        listQuery.query = TextUtils.isEmpty(filterApplied) ? EntityColumns.SESSION.SESSION_TYPE + " not null " : filterApplied;
        // Grouping by type gives one row per distinct session type instead of one row per session.
        listQuery.groupBy = EntityColumns.SESSION.SESSION_TYPE;
        listQuery.filterColumn = EntityColumns.SESSION.SESSION_TYPE;
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl() {
            @Override
            public void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View listItemView,
                    final int position, String[] filterString) {
                // The list view's adapter combines several adapters; the absolute position must be
                // resolved to the adapter that owns it.
                MEGAdapter adapterCarrier = (MEGAdapter) adapterView.getAdapter();
                final MEGAdapter adapter = adapterCarrier.getAdapterWithItemIndex(position);
                // Converts the combined list position into the index inside the owning adapter,
                // for example position 3 with a one-row "all" adapter first becomes index 2 in the
                // types adapter.
                int decodedPosition = ((MEGAdapter) adapterView.getAdapter()).decodeAdapterIndex(position);

                // Only cursor backed rows, the "all" row and the type rows, open a sessions list;
                // other sections such as the banner are ignored.
                if (adapter instanceof CustomSimpleCursorAdapter) {
                    ListViewFragment.ListQueryProvider queryProvider = ((CustomSimpleCursorAdapter) adapter)
                            .getQueryProvider();
                    Cursor c = (Cursor) adapter.getItem(decodedPosition);
                    String uuid = c.getString(c.getColumnIndex(EntityColumns.SESSION.TRACK_UUID));
                    final String logEventFormat = "meglink://%s/%s";
                    final String tracksMeglink = String.format(logEventFormat,
                            DatabaseEntityHelper.getTableName(queryProvider.entity), uuid);
                    LoggingUtils.logInAnalytics(activity.getApplicationContext(),
                            tracksMeglink);

                    // Relies on list() returning a SessionsListViewFragment for SESSION; any other
                    // fragment type there makes this cast throw.
                    SessionsListViewFragment fragment = (SessionsListViewFragment) ListViewFragmentFactory.list(activity,
                            DatabaseEntityHelper.DatabaseEntityAliases.SESSION, null, true, meglink);
                    // Only a list filtered by a track hands it on; unfiltered, the row's track is
                    // that of an arbitrary session of the type.
                    fragment.setTracksQuery(TextUtils.isEmpty(filterApplied) ? null : uuid);
                    // For the "all" row this type is NULL, which leaves the sessions list
                    // unfiltered by type.
                    fragment.setTypeQuery(c.getString(c.getColumnIndex(EntityColumns.SESSION.SESSION_TYPE)));
                    BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), fragment, tracksMeglink, activity);
                }
            }
        });

        return list;
    }

    private static ListViewFragment newLocationsList(FragmentActivity activity, String filterApplied, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setTitle(LocalizationManager.getString("multiple_locations"));
        // The search box is hidden because this list is bound to one booth.
        list.setShowSearchBox(false);
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());

        CustomSimpleCursorAdapter locationAdapter = new BoothLocationAdapter(activity,
                R.layout.theme_tradeshow_list_item_myplan_common, null, new String[] {}, new int[] {});
        // The booth uuid, passed as the filter, restricts locations to that booth; String.valueOf
        // turns a null filter into the text "null".
        ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;

        // the booth uuid is embedded in a quoted SQL literal, so single quotes are doubled
        queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "='"
                + String.valueOf(filterApplied).replace("'", "''") + "'";
        locationAdapter.setQueryProvider(queryProvider);

        list.addListQueryProvider(queryProvider, locationAdapter);
        list.addAdapter(locationAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }
        return list;
    }

    /**
     * Return a newly constructed {@link ListViewFragment} with a {@link CustomSimpleCursorAdapter} for
     * {@link DatabaseEntityAliases#PERSON} using calling activity's search query argument filter if one is
     * provided.
     * 
     * @param activity
     * @param filterApplied The parameter to filter the list's cursor.
     * @param meglink The uri prefix that leads to the list.
     * @return A newly constructed {@link ListViewFragment}
     */
    private static ListViewFragment newSpeakersList(FragmentActivity activity, String filterApplied, String meglink) {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        if (meglink.contains("lists")) {
            String uuidFromQuery = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            list.setTitle(DatabaseUtils.getTitleForListsMenuItem(activity, uuidFromQuery));
        } else {
            list.setTitle(LocalizationManager.getString("menu_section_your_event_speakers"));
        }
        list.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
        list.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PERSON);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

        listQuery.query = filterApplied;
        // Searching filters on the full name column of speakers.
        listQuery.filterColumn = EntityColumns.FULL_NAME;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(listQuery, cursorAdapter);

        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled()) {
            list.addAdapter((ViewLayoutAsSection.asSection(
                    R.layout.bottom_banner_ads_view_layout,
                    null)));
        }
        return list;
    }

    /**
     * Logs the list view appearance in Google Analytics for a subset of the entities.
     * 
     * @param activity An appropriate surrounding <code>FragmentActivity</code>.
     * @param listType The list entity; its name is part of the logged view name.
     */
    public static void logInGA(FragmentActivity activity, DatabaseEntityAliases listType) {
        // Only these entity types are logged; all other types return without logging.
        switch (listType) {
        case BOOTH:
        case DOCUMENT:
        case PRODUCT:
        case PERSON:
        case SESSION:
        case TOP_SPONSOR:
        case PRODUCT_CATEGORY:
        case EVENT_NEWS:
            // The view name embeds the type, for example "List view (BOOTH)" when toString returns
            // the enum name.
            LoggingUtils.logViewInGA(activity, "List view (" + listType.toString() + ")");
            break;
        default:
            break;
        }
    }

    private static void showDocumentsAuthenticationDialog(final FragmentActivity activity, final DatabaseEntityAliases listType, final String filterApplied) {
        AuthenticationDialog dialog = new AuthenticationDialog(activity) {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnAuthenticationDialogVerify) {
                    String inputPassword = this.getPassword();
                    String targetPassword = CurrentEventConfigurationProvider
                            .getDocumentsPasswordValue();
                    boolean same = false;
                    // The configuration decides whether case must match; equalsIgnoreCase accepts
                    // "Secret" for "secret".
                    if (CurrentEventConfigurationProvider.isDocumentsPasswordCaseSensitiveEnabled()) {
                        same = inputPassword.equals(targetPassword);
                    } else {
                        same = inputPassword.equalsIgnoreCase(targetPassword);
                    }
                    if (same) {
                        // The dialog closes before navigating so it does not stay above the opened
                        // list.
                        this.dismiss();
                        SharedPreferences settings = EventsManager.getEventSharedPreferences(this
                                .getContext());
                        // commit writes synchronously, so the flag is stored before the list is
                        // opened and later calls in this session skip the dialog.
                        settings.edit().putBoolean(listType + "_authenticated", true).commit();
                        String meglink = "meglink://" + listType.toString().toLowerCase() + "/collection";
                        ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
                        // The original filter is carried through so the opened list matches what
                        // was first requested.
                        queryProvider.query = filterApplied;
                        FragmentLauncher.handleMeglink(activity, "", meglink, 0, queryProvider);
                    } else {
                        // The error alert uses a fixed Holo dialog theme rather than the activity
                        // theme.
                        ContextThemeWrapper context =
                                new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        AlertDialog dialog = alertDialogBuilder
                                .setMessage(LocalizationManager.getString("invalid_password_message"))
                                .setPositiveButton(
                                        LocalizationManager.getString("ok"), null).create();
                        // The typed password is cleared on a mismatch so the next attempt starts
                        // empty; the dialog stays open.
                        this.setPassword("");
                        dialog.show();
                    }
                } else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
                    // Cancelling only closes the dialog; no list is opened and nothing is stored.
                    this.dismiss();
                }
            }
        };

        dialog.show();
    }
}
