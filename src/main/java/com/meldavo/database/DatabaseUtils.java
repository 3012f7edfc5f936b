/*
 * Provides the database helpers behind the entity content provider. It builds per-table content
 * URIs, reads single rows and row counts through the content resolver, and copies user data
 * between two SQLite files opened directly. It also assembles SQL selection fragments such as
 * "uuid in (...)" and "uuid not in (...)" from entity data. documentsQuery chains
 * getDocumentsOfEntity over four entity types and then wraps the combined list. Each value placed
 * in these fragments goes through quoteSqlString first.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.Vector;

public class DatabaseUtils {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME_PREVIOUS_FILE_PATH = "DATABASE_NAME_PREVIOUS_FILE_PATH";
    public static final String DATABASE_NAME_CURRENT_FILE_PATH = "DATABASE_NAME_CURRENT_FILE_PATH";
    public static final String DATABASE_IDENTIFIER = "database_identifier";

    /**
     * Appends the alias's table name as one path segment to the application's base content URI,
     * giving base + "/" + tableName.
     */
    public static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        String tableName = DatabaseEntityHelper.getTableName(alias);
        return Uri.withAppendedPath(MultiEventsApplication.getInstance().getContentURI(), tableName);
    }


    /**
     * Runs two phases. First, it copies MY_PLAN flags and timestamps into five tables, matching
     * rows by UUID. Second, it copies every EVENT_NEWS row. The first phase only updates, so a
     * flagged row whose UUID is missing from toDb is not carried over.
     */
    public static void copyUserValues(File fromDb, File toDb) {

        System.out.println("fromDb.getPath():" + fromDb.getPath());
        System.out.println("toDb.getPath():" + toDb.getPath());

        SQLiteDatabase fromDatabase = SQLiteDatabase.openDatabase(fromDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        SQLiteDatabase toDatabase = SQLiteDatabase.openDatabase(toDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        // Carry the "my plan" flags over from the previous database
        Vector<String> tablesVec = new Vector<String>();
        tablesVec.add(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
        tablesVec.add(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT));
        tablesVec.add(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT));
        tablesVec.add(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));
        tablesVec.add(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON));

        for (String tableName : tablesVec) {

            // Uses the SESSION column constants for all five tables, so each table must have the
            // same _id, uuid, timestamp and my_plan column names. Projection indexes are 0=_id,
            // 1=uuid and 2=timestamp, which the reads below depend on.
            Cursor cursor = fromDatabase.query(tableName, new String[]{EntityColumns.SESSION._ID, EntityColumns.SESSION.UUID, EntityColumns.SESSION.TIMESTAMP}, EntityColumns.SESSION.MY_PLAN + "=1", null,
                    null, null, null);
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put(EntityColumns.SESSION.MY_PLAN, 1);
                cv.put(EntityColumns.SESSION.TIMESTAMP, cursor.getString(2));
                // Matches on UUID rather than _id, so the row ids of the two files need not agree.
                // A UUID absent in toDb updates zero rows without error.
                toDatabase.update(tableName, cv, EntityColumns.SESSION.UUID + "=?", new String[]{cursor.getString(1)});
            }
            cursor.close();

        }


        // Copy all event news entries

        Cursor cursor = fromDatabase.query(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), null,
                null, null, null, null, null);

        String[] columns = cursor.getColumnNames();
        // One ContentValues is reused for every row. Each pass overwrites every column name before
        // _id is removed, so no value from an earlier row is left behind.
        ContentValues cv = new ContentValues();

        while (cursor.moveToNext()) {
            for (String column : columns) {
                // Every column is read as text with getString, whatever type it holds in the
                // source.
                cv.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            // Dropping _id lets toDatabase assign its own row id. CONFLICT_REPLACE then replaces
            // any existing row that clashes on a unique constraint instead of failing the insert.
            cv.remove(EntityColumns.EVENT_NEWS._ID);
            toDatabase.insertWithOnConflict(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
        cursor.close();

        fromDatabase.close();
        toDatabase.close();

    }

    /**
     * Returns the first row matching a raw selection, with no arguments and no sort order, so
     * "first" is whatever order the provider yields. Returns null when the cursor is null or has
     * no rows.
     */
    public static ContentValues getFirstRowValues(Context mContext, String query, final DatabaseEntityHelper.DatabaseEntityAliases aliases) {
        ContentValues fetchedValues = null;
        Cursor c = mContext.getContentResolver().query(DatabaseUtils.getContentUri(aliases), null, query, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                fetchedValues = new ContentValues();
                Utils.copyCursorToContentValues(c, fetchedValues);
            }

            c.close();
        }
        return fetchedValues;
    }

    /**
     * An empty or null uuid drops the selection entirely, so the first row of the whole table is
     * returned. Columns whose name contains "binary" are read as blobs and the rest as strings.
     */
    public static ContentValues getFirstRowValues(Context context, final DatabaseEntityHelper.DatabaseEntityAliases aliases, String uuid) {
        Cursor c = context.getContentResolver().query(DatabaseUtils.getContentUri(aliases), null,
                TextUtils.isEmpty(uuid) ? null : EntityColumns.UUID + "=?",
                TextUtils.isEmpty(uuid) ? null : new String[]{uuid}, null);
        ContentValues cv = null;
        if (c != null) {
            if (c.moveToFirst()) {
                String[] column_names = c.getColumnNames();
                cv = new ContentValues();
                for (int i = 0; i < column_names.length; i++) {
                    if (column_names[i].contains("binary"))
                        cv.put(column_names[i], c.getBlob(i));
                    else
                        cv.put(column_names[i], c.getString(i));
                }
            }
            c.close();
        }
        return cv;
    }

    /**
     * Same as the selection-only overload, but orderBy decides which row counts as first.
     */
    public static ContentValues getFirstRowValues(Context mContext, String query, final DatabaseEntityHelper.DatabaseEntityAliases aliases, String orderBy) {
        ContentValues fetchedValues = null;
        Cursor c = mContext.getContentResolver().query(DatabaseUtils.getContentUri(aliases), null, query, null, orderBy);
        if (c == null) {
            return null;
        }
        if (c.moveToFirst()) {
            fetchedValues = new ContentValues();
            Utils.copyCursorToContentValues(c, fetchedValues);
        }
        c.close();
        return fetchedValues;
    }

    /**
     * Each DOCUMENTS value is a space-separated list of UUIDs. Every non-empty UUID is quoted and
     * followed by a comma, so "a b" becomes "'a','b',". The trailing comma is left for
     * documentsQuery to strip, and the result is "" when nothing matches.
     */
    public static String getDocumentsOfEntity(Context context, final DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        Cursor c = context.getContentResolver().query(
                DatabaseUtils.getContentUri(databaseEntityAlias),
                null,
                EntityColumns.DOCUMENTS + " is not null and " + EntityColumns.DOCUMENTS + " not LIKE ''", null, null);

        if (c != null) {
            while (c.moveToNext()) {
                String documents = c.getString(c.getColumnIndex(EntityColumns.DOCUMENTS));
                if (!TextUtils.isEmpty(documents)) {
                    // Splitting on a single space turns repeated spaces into empty tokens, which
                    // the check below skips.
                    String[] documentUuids = documents.split(" ");
                    for (String documentUuid : documentUuids) {
                        if (!TextUtils.isEmpty(documentUuid))
                            sb.append(quoteSqlString(documentUuid) + ",");
                    }
                }
            }
            c.close();
        }
        return sb.toString();
    }


    /**
     * Concatenates the four lists, removes the one trailing comma and wraps the result. For
     * example, "'a','b'," becomes "uuid not in ('a','b')", which selects documents no booth,
     * session, person or product refers to. Returns null when none of them refer to any document.
     */
    public static String documentsQuery(Context context) {
        StringBuilder sb = new StringBuilder();
        String query = null;
        sb.append(getDocumentsOfEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));
        sb.append(getDocumentsOfEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
        sb.append(getDocumentsOfEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.PERSON));
        sb.append(getDocumentsOfEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT));
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            sb.insert(0, EntityColumns.UUID + " not in (").
                    append(")");
            query = sb.toString();
        }
        return query;
    }


    /**
     * Lists the UUIDs of persons whose ISMODERATOR is 0 and wraps them as "uuid not in (...)". The
     * selection therefore excludes those persons. Returns null when there are none or the cursor
     * is null.
     */
    public static String getSpeakersQuery(Context context) {
        StringBuilder sb = new StringBuilder();
        String query = null;
        sb.append("");
        Cursor c = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.PERSON), null, EntityColumns.ISMODERATOR + "=0", null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String personUuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                sb.append(quoteSqlString(personUuid) + ",");

            }
            c.close();
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            sb.insert(0, EntityColumns.UUID + " not in (").
                    append(")");
            query = sb.toString();
        }
        return query;
    }


    /**
     * Counts all rows, then the rows where entityColumn equals '*', and returns true only when
     * some row lacks '*'. With 10 rows and 7 asterisks the result is true. With 10 and 10, or 0
     * and 0, it is false. A null cursor also gives false.
     */
    public static boolean isFavoritesFilterForEntityEnabled(Context context, final DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias, String entityColumn) {
        Cursor fullTableCursor = context.getContentResolver().query(DatabaseUtils.getContentUri(databaseEntityAlias), new String[]{"count(*)"}, null, null, null);
        if (fullTableCursor != null) {
            fullTableCursor.moveToFirst();
            int tableRowsCount = fullTableCursor.getInt(0);
            Cursor asteriskCursor = context.getContentResolver().query(DatabaseUtils.getContentUri(databaseEntityAlias), new String[]{"count(*)"},
                    entityColumn + "='*'", null, null);
            if (asteriskCursor != null) {
                asteriskCursor.moveToFirst();
                int rowsWithAsteriskCount = asteriskCursor.getInt(0);
                asteriskCursor.close();
                fullTableCursor.close();
                return rowsWithAsteriskCount < tableRowsCount;
            }
            fullTableCursor.close();
        }
        return false;
    }


    /**
     * Returns "" rather than null when no LISTS row has this UUID.
     */
    public static String getTitleForListsMenuItem(Context context, String uuid) {
        String title = "";
        Cursor c = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LISTS), null,
                EntityColumns.LISTS.UUID + "=?", new String[]{uuid}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                title = c.getString(c.getColumnIndex(EntityColumns.LISTS.TITLE));
            }
            c.close();
        }
        return title;
    }


    /**
     * Turns space-separated item UUIDs into "<table>.uuid in ('a','b')". The table comes from the
     * lowercased entity type. For sessions, the condition also requires PARENT to be null.
     */
    public static String getFlexibleListsQuery(String listItemEntityType, String listItemEntityItems) {
        StringBuilder sb = new StringBuilder();
        Vector<String> flexibleListItems =
                Utils.getVectorFromSpaceSeparatedString(listItemEntityItems);
        for (String item : flexibleListItems) {
            sb.append(quoteSqlString(item) + ",");
        }
        // Removes the trailing comma left by the loop. It is guarded so that an empty item list
        // does not delete from an empty builder.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        String uuid = DatabaseEntityHelper.resolveToDatabaseEntity(listItemEntityType.toLowerCase()) + "." + EntityColumns.LISTS.UUID;
        sb.insert(0, uuid + " in (").
                append(")");

        if (listItemEntityType.equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
            sb.append(" and " + EntityColumns.PARENT + " is null ");
        }
        String query = sb.toString();
        System.out.println("query....:" + query);
        return query;
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any embedded single quote.
     * String.valueOf turns a null value into the text 'null'.
     */
    private static String quoteSqlString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
