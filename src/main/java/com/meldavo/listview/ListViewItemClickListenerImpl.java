/*
 * Turns a tap on a list row into navigation. It finds the cursor adapter behind the tapped
 * position, reads the row's uuid and picks an action by that adapter's entity type. Most entity
 * types build a meglink and set a detail fragment, which is pushed on the back stack once, after
 * the switch. The other types act on their own and leave the fragment null: they launch a link,
 * focus a map annotation, download a document, open a web view or show the item on a map. Any
 * exception thrown while handling the tap is printed and the tap is dropped.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

/**
 * Holds no state. Callers pass the filter strings the list currently applies, so category taps can
 * carry them on.
 */
public class ListViewItemClickListenerImpl implements ListViewItemClickListener {

    @Override
    public void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View listViewItemLayout, int position, String[] filterString) {
        // Callers may pass a null activity. The list view's context is then taken as the
        // FragmentActivity, and the cast fails if it is not one.
        if (activity == null) {
            activity = (FragmentActivity) adapterView.getContext();
        }
        // The list adapter is a composite. The tapped position is first mapped to the sub-adapter
        // that holds it, then decoded into that sub-adapter's own index, which is the index
        // getItem below needs.
        MEGAdapter adapter = ((MEGAdapter) adapterView.getAdapter()).getAdapterWithItemIndex(position);
        int decodedPosition = ((MEGAdapter) adapterView.getAdapter()).decodeAdapterIndex(position);
        // Only cursor-backed sub-adapters react to taps. Rows of any other adapter, such as layout
        // sections, are ignored.
        if (adapter instanceof CustomSimpleCursorAdapter) {
            ListViewFragment.ListQueryProvider queryProvider = ((CustomSimpleCursorAdapter) adapter).getQueryProvider();
            try {
                // The returned cursor is positioned on the tapped row, so the column reads below
                // come from that row.
                Cursor c = (Cursor) adapter.getItem(decodedPosition);
                DatabaseEntityAliases entity = queryProvider.entity;
                String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                String title = "";
                String meglink = null;
                BaseFragment detailFragment = null;
                // The uuid is marked as the selected shortcut before the entity action runs. This
                // happens for every entity type, including the ones that end up doing nothing.
                MainActivity.setShortcutSelected(uuid, activity);
                switch (entity) {
                    case EVENT:
                        // Detail entities open through their meglink
                    case MAP:
                    case MODERATOR:
                    case SOCIAL_MEDIA:
                    case RELATED_MODERATORS:
                    case PERSON:
                    case SESSION:
                    case PRODUCT:
                    case PRODUCT_SPECIAL:
                    case SESSION_RELATED:
                    case BOOTH:
                    case MORE_TAB:
                        meglink = "meglink://" + entity.name() + "/" + uuid;
                        detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                        break;
                    case LISTS:
                        meglink = "meglink://" + entity.name().toLowerCase() + "/" + uuid;
                        FragmentLauncher.handleMeglink(activity, title, meglink, 0, null);
                        break;
                    case LOCATION:
                        // The outer catch catches this exception, so tapping a LOCATION row only
                        // prints a stack trace.
                        throw new NullPointerException("No Detail View assinged to this view");
                    case SESSION_LOCATION:
                        ContentValues sessionLocationCV = DatabaseUtils.getFirstRowValues(activity, entity, uuid);
                        String annotationUuid = sessionLocationCV.getAsString(((EntityColumns.LOCATION) null).ANNOTATION);
                        // A session location with an annotation focuses that annotation on the map
                        // instead of opening a detail view. The break inside this branch skips the
                        // detail view even when the annotation row is not found.
                        if (!TextUtils.isEmpty(annotationUuid)) {
                            ContentValues sessionAnnotation = DatabaseUtils.getFirstRowValues(activity, DatabaseEntityAliases.ANNOTATION, annotationUuid);
                            if (sessionAnnotation != null) {
                                String locationUuid = sessionAnnotation.getAsString(((EntityColumns.ANNOTATION) null).MAP_LOCATION);
                                MapParentViewFragment.focusAnnotation(activity, annotationUuid, locationUuid);
                            }
                            break;
                        } else {
                            meglink = "meglink://" + entity.name() + "/" + uuid;
                            detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                        }
                        break;
                    case DOCUMENT:
                            String documentId = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                            // The document is logged to both analytics calls with its entity and
                            // uuid, then downloaded by uuid. No fragment is pushed.
                            LoggingUtils.logEventInGA(activity,"List view","Show document","("+entity+"):"+uuid);
                            LoggingUtils.logInAnalytics(activity.getApplicationContext(),"show_document|"+"meglink://"+entity+"/"+uuid);
                            FragmentUtils.downloadDocument(activity, uuid);
                        break;
                    case TRACK:
                        Cursor cursor = null;
                        try {
                            // Checks whether any session has a session type, which decides whether
                            // a track opens a list of types or goes straight to sessions. If the
                            // query throws, the cursor stays null and the sessions list is used.
                            cursor = activity.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION),
                                    new String[]{EntityColumns._ID}, EntityColumns.SESSION.SESSION_TYPE +
                                            " NOT NULL", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean hasSessionTypes = cursor != null && cursor.getCount() > 0;
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (hasSessionTypes) {
                            // The track uuid is escaped as an SQL literal before it goes into the
                            // selection. An empty uuid gives a null selection, which lists all
                            // session types.
                            detailFragment = ListViewFragmentFactory.list(activity, DatabaseEntityAliases.SESSION_TYPE, TextUtils.isEmpty(uuid) ? null : EntityColumns.SESSION.TRACK_UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(uuid), true, "meglink://types/collection");
                            meglink = "meglink://" + DatabaseEntityAliases.SESSION_TYPE.toString().toLowerCase() + "/" + uuid;
                        } else {
                            // The cast needs the factory to return a SessionsListViewFragment for
                            // SESSION. The track filter is set on it and the type filter cleared
                            // before it is pushed.
                            SessionsListViewFragment fragment = (SessionsListViewFragment) ListViewFragmentFactory.list(activity, DatabaseEntityAliases.SESSION, null, true, "meglink://session/collection");
                            fragment.setTracksQuery(uuid);
                            fragment.setTypeQuery(null);
                            meglink = "meglink://session/collection";
                            detailFragment = fragment;
                        }
                        break;
                    case EVENT_NEWS:
                        ContentValues contentValues = new ContentValues();
                        Utils.copyCursorToContentValues(c, contentValues);
                        String link = contentValues.getAsString(EntityColumns.EVENT_NEWS.LINK);
                        String description = contentValues.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);
                        String guid = contentValues.getAsString(EntityColumns.EVENT_NEWS.UUID);
                        BaseFragment newFragment = null;
                        // A news item with neither a link nor a description does nothing and is
                        // not marked read.
                        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(description))
                            break;

                        ContentValues cv = new ContentValues();
                        // The item is marked read by its uuid before it is opened, so the flag is
                        // written even if building the web view fails afterwards.
                        cv.put(EntityColumns.EVENT_NEWS.READ, 1);
                        String query = EntityColumns.UUID + "=?";
                        activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS), cv, query, new String[]{guid});

                        // A link wins over the description. The page is loaded from the link;
                        // otherwise the description is turned into HTML and shown under the news
                        // title.
                        if (!TextUtils.isEmpty(link))
                            newFragment = WebviewFragment.newInstance(null, link, null);
                        else if (!TextUtils.isEmpty(description)) {
                            String newsTitle = contentValues.getAsString(EntityColumns.EVENT_NEWS.TITLE);
                            String htmlString = Utils.getRssNewsDescriptionInHtml(activity, description);
                            newFragment = WebviewFragment.newInstance(newsTitle, null, htmlString);
                        }
                        if (newFragment != null)
                        	BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), newFragment, "meglink://news/collection", activity);
                        break;
                    case PRODUCT_CATEGORY:
                        CategoriesListViewFragment detail = CategoriesListViewFragment.newInstance(null);
                        detailFragment = detail;
                        meglink = "meglink://categories/collection";
                        // Joins the list's own query with the first filter string. The filter must
                        // hold its own operator, because it is appended right after the TITLE
                        // column name. For example, a query q and a filter " like 'a%'" give "q
                        // and " + TITLE + " like 'a%'".
                        StringBuilder queryBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(queryProvider.query)) {
                            queryBuilder.append(queryProvider.query);
                        }

                        if (filterString != null && filterString.length > 0) {
                            if (queryBuilder.length() > 0) {
                                queryBuilder.append(" and ");
                            }
                            queryBuilder.append(EntityColumns.TITLE).append(filterString[0]);
                        }
                        // The decoded position is passed along with the combined query and the
                        // tapped category's uuid.
                        detail.setCategoryUuid(decodedPosition, queryBuilder.toString(), uuid);
						break;
					case BOOTH_LOCATION:
						ContentValues itemContent = new ContentValues();
						Utils.copyCursorToContentValues(c, itemContent);
						// Reads the same uuid column again, for the log entry.
						uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
						LoggingUtils.logInAnalytics(activity.getApplicationContext(),"tapped_detail_view_locate_in_map_button|");
                        LoggingUtils.logEventInGA(activity,"List view","Show in map","("+entity+"):"+uuid);
						// The whole row is handed to the map, which works from the row's own
						// columns.
						MapUtils.showInMap(activity, itemContent);
						break;
					default:
						break;
				}
				// Only the cases that set a detail fragment reach this push, which uses the
				// meglink built for that case.
				if (detailFragment != null)
					BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), detailFragment, meglink, activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
