/*
 * Turns app links into screens: each link is either handled directly (finishing the activity,
 * starting a download, an update check, a dial or store intent) or mapped to a BaseFragment that
 * is pushed onto the activity's back stack. handleMeglink is the entry point; it closes the drawer
 * and decides whether the link belongs to the current event, then displayFragmentFromMeglink picks
 * a builder by testing the link text in a fixed order. Builders for collections, flexible lists,
 * More tab rows, general pages and detail items read local content providers and event preferences
 * to fill the fragment. A builder that returns null means nothing is pushed, so actions that only
 * launch an intent or a download leave the current screen in place.
 */
package com.meldavo.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.amiando.AmiandoDetailViewFragment;
import com.meldavo.amiando.AmiandoFragment;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.ContactMEGFragment;
import com.meldavo.fragments.MoreTabFragment;
import com.meldavo.fragments.SerokiFragment;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.FavoritesListViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.menu.MenuFragment;
import com.meldavo.message.InboxFragment;
import com.meldavo.news.NewsRSSDownloadManagerTask;
import com.meldavo.dalronor.DalronorManager;
import com.meldavo.dalronor.DalronorSettingsFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

/**
 * Stateless holder of static routing helpers; every method takes the hosting FragmentActivity and
 * works on its fragment manager, content resolver or intents.
 */
public class FragmentLauncher {

    public static void handleMeglink(FragmentActivity main, String title, String uri, int flags,
            ListViewFragment.ListQueryProvider listQueryProvider) {
        // The drawer is closed before any navigation, so a link tapped from the drawer does not
        // leave it covering the new screen.
        if (((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
        }

        // A link to the events list leaves the current event
        if (uri.equalsIgnoreCase("meglink://events")
                || uri.equalsIgnoreCase("meglink://events/")) {
            ((MainActivity) main).finish();
            return;
        }

        // Links that do not belong to the current event are handed off as a broadcast to the
        // events list instead of being resolved here, since their content lives in another event.
        if (!FragmentUtils.isMeglinkFromCurrentEvent(uri)) {
            FragmentUtils.sendBroadcastToLaunchEventsList(main, uri);
        } else {
            displayFragmentFromMeglink(main, title, uri, flags, listQueryProvider);
        }
    }

    /**
     * Empty or null links do nothing. Otherwise the first matching test wins and its order
     * matters, because most tests use contains() anywhere in the link; a link containing both
     * "seroki" and "licenses" gives SerokiFragment.
     */
    public static void displayFragmentFromMeglink(FragmentActivity main, String title, String meglink,
            int flags,
            ListViewFragment.ListQueryProvider listQueryProvider) {
        BaseFragment currentFragment;
        if (!TextUtils.isEmpty(meglink)) {
            LoggingUtils.logInAnalytics(main.getApplicationContext(), "switched_to_screen|" + meglink);
            currentFragment = null;
            if (meglink.contains("home_screen")) {
                currentFragment = new HomeScreenFragment();
            } else if (meglink.contains("seroki")) {
                currentFragment = SerokiFragment.newInstance();
            } else if (meglink.startsWith("http") || meglink.startsWith("https")) {
                currentFragment = WebviewFragment.newInstance(title, meglink, null);
                currentFragment.setTitleUpdateAllowed(true);
            } else if (meglink.contains("ibeacons")) {
                // Without the Dalronor SDK the fragment stays null, so the tap has no visible
                // effect.
                if (DalronorManager.getInstance(main).isSDKAvailable()) {
                    currentFragment = DalronorSettingsFragment.newInstance();
                }
            } else if (meglink.contains("licenses")) {
                currentFragment = new LicenseFragment();
            } else if (meglink.contains("amiando")) {
                // A stored ticket in the event preferences makes the link open the ticket detail
                // instead of the ticket screen.
                String amiandoTicket = EventsManager.getEventSharedPreferences(main)
                        .getString(AmiandoFragment.AMIANDO_TICKET_IDENTIFIER, null);

                if (amiandoTicket == null) {
                    currentFragment = new AmiandoFragment();
                } else {
                    currentFragment = getAmiandoDetailViewFragment(main, amiandoTicket, false);
                }
            } else if (meglink.contains("navigation?")) {
                // Link carries origin and destination as the first and last query parameter
                String originUuid = meglink.substring(meglink.indexOf("=") + 1, meglink.indexOf("&"));
                String destinationUuid = meglink.substring(meglink.lastIndexOf("=") + 1,
                        meglink.length());

                currentFragment = MapParentViewFragment.navigation(originUuid, destinationUuid);
            } else if (meglink.contains("favorites") || meglink.contains("Only")) {
                currentFragment = getFavoritesFragment(meglink);

            } else {
                String originalMeglink = meglink;
                meglink = meglink.replace("meglink://", "");
                if (meglink.contains("events")) {
                    meglink = meglink.replace("events/"
                            + EventsManager.getInstance().getCurrentEvent().getIdentifier() + "/", "");
                }
                String category = meglink.substring(0, meglink.indexOf("/"));
                String tableViewOrId = meglink.substring(meglink.lastIndexOf("/") + 1);

                if (category.equals("lists")) {
                    // Flexible lists are keyed by the last segment, which is a list row uuid; the
                    // original link is passed on so the list keeps the full link.
                    currentFragment = getFlexibleListFragment(main, originalMeglink, tableViewOrId);
                } else if (tableViewOrId.equals("collection")) {
                    DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias =
                            DatabaseEntityHelper.resolveToDatabaseEntity(category);
                    // A null query is passed, so the collection shows only what its entity case in
                    // getFragmentFromCollectionMeglink adds.
                    currentFragment = getFragmentFromCollectionMeglink(main, null, originalMeglink,
                            databaseEntityAlias);
                } else if (category.equals("general")) {
                    currentFragment = getFragmentFromGeneralMeglink(main, tableViewOrId, title);
                } else {
                    currentFragment = getFragmentFromDetailMeglink(main, originalMeglink, listQueryProvider,
                            flags);
                }
            }
            if (currentFragment != null) {
                // In the last branch meglink has already lost its scheme and event prefix, so that
                // shortened form is what reaches the back stack, not the original link.
                addFragmentToBackStack(main, currentFragment, meglink);
            }
        }
    }

    /**
     * Every pushed fragment is allowed to update the title bar, including those built elsewhere
     * that did not set it.
     */
    public static void addFragmentToBackStack(FragmentActivity main, BaseFragment currentFragment,
            String meglink) {
        currentFragment.setTitleUpdateAllowed(true);
        BaseFragment.pushFragmentToBackStack(main.getSupportFragmentManager(),
                currentFragment, meglink, main);
    }

    /**
     * Entity and uuid are parsed from the link and logged. Product categories open a sub-list,
     * documents start a download and return null, and any other entity opens a detail view.
     */
    private static BaseFragment getFragmentFromDetailMeglink(FragmentActivity main, String meglink,
            ListViewFragment.ListQueryProvider listQueryProvider, int flags) {
        BaseFragment currentFragment = null;

        DatabaseEntityAliases resolvedEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        String uuid = Utils.getUuidFromDetailViewMeglink(meglink);

        LoggingUtils.logInAnalytics(main.getApplicationContext(),
                "switched_to_screen|meglink://" + resolvedEntity.toString() + "/" + uuid);
        switch (resolvedEntity) {
            case PRODUCT_CATEGORY:
                currentFragment = CategoriesListViewFragment.newInstance(null);
                // Without a query provider the category list gets a null query, so only the
                // category uuid and flags narrow it.
                String query = listQueryProvider != null ? listQueryProvider.query : null;
                ((CategoriesListViewFragment)currentFragment).setCategoryUuid(flags, query, uuid);
                break;
            case DOCUMENT:
                LoggingUtils.logEventInGA(main, "List view", "Show document", "(" + resolvedEntity + "):"
                        + uuid);
                LoggingUtils.logInAnalytics(main.getApplicationContext(),
                        "show_document|meglink://" + resolvedEntity + "/" + uuid);
                FragmentUtils.downloadDocument(main, uuid);

                break;

            default:
                String singleItemMeglink = "meglink://" + resolvedEntity.toString()
                        + "/" + uuid;
                currentFragment = DetailViewWithSectionsFragment
                        .getInstance(singleItemMeglink);
                break;
        }

        return currentFragment;
    }

    /**
     * Fixed names map to their screens, "update" runs an update check and returns null, and every
     * other name is treated as a More tab row title.
     */
    private static BaseFragment getFragmentFromGeneralMeglink(FragmentActivity main,
            String tableViewOrId, String title) {
        BaseFragment currentFragment = null;
        if (tableViewOrId.equals("messages_inbox")) {
            currentFragment = new InboxFragment();
        } else if (tableViewOrId.equals("meg")) {
            currentFragment = new ContactMEGFragment();
        } else if (tableViewOrId.equals("welcome_video")) {
            currentFragment = new WelcomeVideoFragment();
        } else if (tableViewOrId.equals("settings")) {
            currentFragment = new SettingsFragment();
        } else if (tableViewOrId.equals("update")) {
            final NewsRSSDownloadManagerTask newsRssDownloadManagerTask
                    = new NewsRSSDownloadManagerTask(main);
            newsRssDownloadManagerTask.execute();
            Toast.makeText(main, LocalizationManager.getString("looking_for_updates"),
                    Toast.LENGTH_SHORT).show();

            // The manual-update flag is written with commit(), which finishes before
            // checkForUpdates is called on the current event.
            EventsManager.getEventSharedPreferences(main).edit()
                    .putBoolean("update_manual_enabled", true).commit();
            EventsManager.getInstance().getCurrentEvent().checkForUpdates(main);

        } else {
            currentFragment = getMoreTabItemFragment(main, tableViewOrId, title);
        }
        return currentFragment;
    }

    /**
     * Looks up a More tab row by its title. The link segment is URL-decoded and then SQL-escaped
     * before it goes into the selection. Without a matching row the result is null. With a row,
     * the default result is a MoreTabFragment. The market and phone paths start their action and
     * return null; the PDF-download path starts its download and still returns that default
     * fragment.
     */
    private static BaseFragment getMoreTabItemFragment(FragmentActivity main, String tableViewOrId,
            String title) {
        BaseFragment currentFragment = null;
        Cursor c = main.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityAliases.MORE_TAB), null,
                EntityColumns.TITLE + "="
                        + android.database.DatabaseUtils.sqlEscapeString(Uri.decode(tableViewOrId)),
                null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            ContentValues cv = new ContentValues();
            Utils.copyCursorToContentValues(c, cv);

            currentFragment = new MoreTabFragment();

            String barTitle;
            // Titles in the menu's blacklist are not shown as stored; the caller's title is used
            // as a localization key instead.
            if (!MenuFragment.blackList.contains(cv.getAsString(EntityColumns.TITLE))) {
                barTitle = cv.getAsString(EntityColumns.TITLE);
            } else {
                barTitle = LocalizationManager.getString(title);
            }

            currentFragment.setValues(barTitle, cv);

            String value = cv.getAsString(EntityColumns.MORE_TAB.VALUE);
            String type = cv.getAsString(EntityColumns.MORE_TAB.TYPE);
            String description = cv.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
            String phone = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
            String website = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
            String email = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);

            if (!TextUtils.isEmpty(value)) {
                // A lower-case ".pdf" anywhere in the value, or a value ending in ".PDF", counts
                // as a PDF.
                if (value.contains(".pdf") || value.endsWith(".pdf")
                        || value.endsWith(".PDF")) {
                    // A PDF with a description opens the row's detail view only for type "detail";
                    // for other types the default MoreTabFragment stays and nothing is downloaded.
                    if (description != null && !TextUtils.isEmpty(description)) {
                        if (type.equalsIgnoreCase("detail")) {
                            String singleItemMeglink = "meglink://"
                                    + DatabaseEntityAliases.MORE_TAB.toString()
                                    + "/" + cv.getAsString(EntityColumns.UUID);
                            currentFragment = DetailViewWithSectionsFragment
                                    .getInstance(singleItemMeglink);
                        }
                    } else {
                        FragmentUtils.downloadDocument(main, barTitle, value, value, false);
                    }

                } else {
                    if (type.equalsIgnoreCase("image")) {
                        currentFragment = DetailImageViewFragment
                                .newInstance(main, value,
                                        DatabaseEntityAliases.MORE_TAB, cv
                                        .getAsString(EntityColumns.MORE_TAB.UUID),
                                        true, barTitle);
                    } else if (type.equalsIgnoreCase("market")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store page opened is the one for this application's own package.
                        intent.setData(Uri
                                .parse("market://details?id="
                                        + MultiEventsApplication.getInstance()
                                        .getApplicationPackage()
                                        + "&feature=featured-apps"));
                        main.startActivity(intent);
                        currentFragment = null;
                    } else if (type.equalsIgnoreCase("phone")) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        final Intent call = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + value));
                        main.startActivity(call);
                        currentFragment = null;
                    } else if (type.equalsIgnoreCase("detail")) {
                        String singleItemMeglink = "meglink://"
                                + DatabaseEntityAliases.MORE_TAB.toString()
                                + "/" + cv.getAsString(EntityColumns.UUID);
                        currentFragment = DetailViewWithSectionsFragment
                                .getInstance(singleItemMeglink);
                    }
                }
            } else {
                // With an empty value, a detail view opens only when phone, website and email are
                // all non-empty. In every other case the default MoreTabFragment is kept.
                if (type.equalsIgnoreCase("detail")) {
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(website)
                            && !TextUtils.isEmpty(email)) {
                        String singleItemMeglink = "meglink://"
                                + DatabaseEntityAliases.MORE_TAB.toString()
                                + "/" + cv.getAsString(EntityColumns.UUID);
                        currentFragment = DetailViewWithSectionsFragment
                                .getInstance(singleItemMeglink);
                    }
                }
            }
        }
        return currentFragment;
    }

    /**
     * listQuery is null when called from a collection link and holds the list filter when called
     * from getFlexibleListFragment. Each entity case may set an empty-list text, one of the two
     * filter switches, or a query.
     */
    private static BaseFragment getFragmentFromCollectionMeglink(FragmentActivity main, String listQuery,
            String originalMeglink,
            DatabaseEntityAliases databaseEntityAlias) {
        BaseFragment currentFragment;
        String emptyListText;
        boolean enableTracksFilter = false;
        boolean enableFavoritesFilter = false;
        emptyListText = LocalizationManager.getString("empty_table_view_text");

        switch (databaseEntityAlias) {
            case DOCUMENT:
                // Document and person collections combine the passed query with their own base
                // query, while product categories and top sponsors replace it outright.
                listQuery = getDocumentsCollectionQuery(listQuery, main);
                emptyListText = LocalizationManager.getString("empty_table_view_text_documents");
                break;
            case PRODUCT_CATEGORY:
                // Only top-level categories are listed: rows whose parent uuid is NULL or the
                // empty string.
                listQuery = "(" + EntityColumns.PARENT_UUID + " is NULL or "
                        + EntityColumns.PARENT_UUID + " is '')";
                emptyListText = LocalizationManager.getString("empty_table_view_text_categories");
                break;
            case BOOTH:
                enableTracksFilter = Utils.isBoothTracksEnabled(main);
                emptyListText = LocalizationManager.getString("empty_table_view_text_companies");
                break;
            case TOP_SPONSOR:
                listQuery = EntityColumns.TOP_SPONSOR + " = " + 1;
                emptyListText
                        = LocalizationManager.getString("empty_table_view_text_top_sponsors");
                break;
            case SESSION_RELATED:
            case SESSION:
                emptyListText = LocalizationManager.getString("empty_table_view_text_sessions");
                break;
            case MY_FAVORITES:
            case MY_FAVORITES_ONLY:
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
                enableFavoritesFilter = true;
                break;
            case PEOPLE:
                emptyListText = LocalizationManager.getString("empty_table_view_text_speakers");
                break;
            case PERSON:
                listQuery = getSpeakersCollectionQuery(listQuery, main);
                emptyListText = LocalizationManager.getString("empty_table_view_text_speakers");
                break;
            case LISTS:
                emptyListText = LocalizationManager.getString("empty_table_view_text");
                break;
            case PRODUCT:
                emptyListText = LocalizationManager.getString("empty_table_view_text_products");
                break;
            case TRACK:
            case EVENT_NEWS:
                emptyListText = LocalizationManager.getString("empty_table_view_text_news");
                break;
            default:
                break;
        }

        // The factory may return null, which displayFragmentFromMeglink then treats as nothing to
        // push.
        currentFragment = ListViewFragmentFactory.list(main,
                databaseEntityAlias,
                listQuery, true, originalMeglink);

        if (currentFragment != null) {
            currentFragment.setEmptyListText(emptyListText);
            // The track filter only applies when the factory returned a ListViewFragment, and the
            // favorites filter only when it returned a TabsViewFragment.
            if (currentFragment instanceof ListViewFragment) {
                final ListViewFragment listViewFragment = (ListViewFragment) currentFragment;
                listViewFragment.setTrackFilterEnabled(enableTracksFilter);
            }
            if (currentFragment instanceof TabsViewFragment) {
                ((TabsViewFragment) currentFragment).setFavoritesFilterEnabled(
                        enableFavoritesFilter);
            }
        }

        return currentFragment;
    }

    /**
     * With base "a=1" and list query "b=2" the result is "a=1 and b=2". An empty list query yields
     * the base query unchanged. A non-empty list query with an empty base query yields null,
     * dropping the list filter.
     */
    private static String getSpeakersCollectionQuery(String listQuery, FragmentActivity main) {
        String combinedQuery = null;
        String query = DatabaseUtils.getSpeakersQuery(main);
        if (TextUtils.isEmpty(listQuery)) {
            combinedQuery = query;
        } else {
            if (!TextUtils.isEmpty(query)) {
                combinedQuery = query.concat(" and ") + listQuery;
            }
        }
        return combinedQuery;
    }

    /**
     * Same combining rule as getSpeakersCollectionQuery, applied to the documents base query.
     */
    private static String getDocumentsCollectionQuery(String listQuery, FragmentActivity main) {
        String combinedQuery = null;
        String query = DatabaseUtils.documentsQuery(main);
        if (TextUtils.isEmpty(listQuery)) {
            combinedQuery = query;
        } else {
            if (!TextUtils.isEmpty(query)) {
                combinedQuery = query.concat(" and ") + listQuery;
            }
        }
        return combinedQuery;
    }

    /**
     * The uuid selects one LISTS row, whose entity type and item list become the collection's
     * entity and filter. No matching row gives null.
     */
    private static BaseFragment getFlexibleListFragment(FragmentActivity main, String meglink,
            String uuid) {
        BaseFragment currentFragment = null;
        String listQuery;
        Cursor c = main.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityAliases.LISTS),
                null,
                EntityColumns.LISTS.UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(uuid),
                null,
                null);
        if (c != null && c.moveToFirst()) {
            String entityType = c.getString(c
                    .getColumnIndex(EntityColumns.LISTS.ENTITY_TYPE));
            // The lower-cased entity type picks the entity, but session and person lists are
            // switched below to SESSION_RELATED and PEOPLE, so those collection cases handle them.
            DatabaseEntityAliases listItemDatabaseEntity = DatabaseEntityHelper
                    .resolveToDatabaseEntity(entityType.toLowerCase());

            String entityItems = c.getString(c.getColumnIndex(EntityColumns.LISTS.ITEMS));
            listQuery = DatabaseUtils
                    .getFlexibleListsQuery(entityType, entityItems);

            if (entityType.equalsIgnoreCase("session")) {
                listItemDatabaseEntity = DatabaseEntityAliases.SESSION_RELATED;
            } else if (entityType.equalsIgnoreCase("person")) {
                listItemDatabaseEntity = DatabaseEntityAliases.PEOPLE;
            }

            c.close();
            currentFragment = getFragmentFromCollectionMeglink(main, listQuery, meglink,
                    listItemDatabaseEntity);
        }
        return currentFragment;
    }

    private static BaseFragment getFavoritesFragment(String meglink) {
        BaseFragment currentFragment = null;
        if (meglink.contains("favoritesOnly")) {
            currentFragment = FavoritesListViewFragment
                    .newInstance(DatabaseEntityAliases.MY_FAVORITES_ONLY, meglink);
        } else if (meglink.contains("notesOnly")) {
            currentFragment = FavoritesListViewFragment
                    .newInstance(DatabaseEntityAliases.MY_NOTES_ONLY, meglink);
        } else if (meglink.contains("favoritesAndNotes") || meglink.contains("favorites")) {
            currentFragment = FavoritesListViewFragment
                    .newInstance(DatabaseEntityAliases.MY_NOTES_FAVORITES, meglink);
        }
        return currentFragment;
    }

    /**
     * With delete set, the top back stack entry is popped at once if there is one, and pending
     * transactions are run before the new fragment is built. The routing code above always passes
     * false.
     */
    public static BaseFragment getAmiandoDetailViewFragment(final FragmentActivity activity,
            final String ticketString, final boolean delete) {
        if (delete) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStackImmediate();
            }
            manager.executePendingTransactions();
        }
        AmiandoDetailViewFragment amiandoDetailViewFragment = new AmiandoDetailViewFragment();
        amiandoDetailViewFragment.setTicketDetails(ticketString);
        return amiandoDetailViewFragment;
    }
}
