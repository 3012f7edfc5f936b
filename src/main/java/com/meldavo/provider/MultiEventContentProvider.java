package com.meldavo.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the current event's SQLite file. content://&lt;authority&gt;/&lt;TABLE&gt; reads and writes
 * the table named by the path (an EntityColumns.Entities name); the root URI only runs raw SQL.
 * A sort order ending in "raw" means the selection is a complete SQL statement.
 */
public class MultiEventContentProvider extends android.content.ContentProvider {

	private static final String TAG = "MultiEventContentProvider";

	private static final int ROOT = 0;
	private static final int TABLE = 1;

	/**
	 * Matches a trailing "limit n" in any case. Example: "read=0 LIMIT 20" gives selection
	 * "read=0" and limit "20". A form with an offset such as "limit 5,10" is not matched.
	 */
	private static final Pattern TRAILING_LIMIT = Pattern.compile("(?i)\\s+limit\\s+(\\d+)\\s*$");

	/**
	 * One static lock guards the shared database field and every provider call, so static open and
	 * close calls cannot interleave with queries.
	 */
	private static final Object lock = new Object();
	private static UriMatcher uriMatcher;
	private static SQLiteDatabase database;

	/**
	 * Registers the root URI and one path per table under the application's provider authority.
	 */
	public static void addContentProviderURI() {
		String authority = MultiEventsApplication.getInstance().getContentProvider();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// A null path registers the bare authority as ROOT.
		uriMatcher.addURI(authority, null, ROOT);
		for (EntityColumns.Entities entity : EntityColumns.Entities.values()) {
			// The path is the enum constant's name, and getTable returns that name as the table
			// name.
			uriMatcher.addURI(authority, entity.name(), TABLE);
		}
	}

	/**
	 * Opens the current event's database file read-write. Leaves the database closed when there
	 * is no current event or no file.
	 */
	public static void openDatabase(Context context) {
		synchronized (lock) {
			// Already open: a no-op, so getDatabase may call this on every access.
			if (database != null && database.isOpen()) {
				return;
			}
			try {
				// No current event or configuration throws here and is caught below, leaving the
				// database null.
				DataConfiguration dataConfiguration = (DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data");
				String path = dataConfiguration.getDatabasePath();
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				Log.e(TAG, "Cannot open the event database", e);
				database = null;
			}
		}
	}

	/**
	 * After closing, the next provider call reopens the file of whichever event is current then.
	 */
	public static void closeDatabase(Context context) {
		synchronized (lock) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	private SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			// Callers already hold the lock; Java monitors are reentrant, so openDatabase taking
			// it again does not block.
			openDatabase(getContext());
		}
		return database;
	}

	/**
	 * The table name of a table URI, or null for the root or an unknown URI.
	 */
	private String getTable(Uri uri) {
		// Until addContentProviderURI has run, every URI counts as unknown and table calls return
		// null or 0.
		if (uriMatcher != null && uriMatcher.match(uri) == TABLE) {
			return uri.getLastPathSegment();
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here but on the first call that needs it.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				if (db == null) {
					return null;
				}
				// Raw mode ignores the URI and projection, so it also works on the root URI. A
				// null cursor is returned when there is no statement.
				if (sortOrder != null && sortOrder.trim().endsWith("raw")) {
					if (TextUtils.isEmpty(selection)) {
						return null;
					}
					cursor = db.rawQuery(selection, selectionArgs);
				} else {
					String table = getTable(uri);
					if (table == null) {
						return null;
					}
					// A "limit n" written at the end of the selection would land before ORDER BY.
					String limit = null;
					// Only the end of the selection is examined; a limit elsewhere stays in the
					// WHERE clause.
					if (selection != null) {
						Matcher matcher = TRAILING_LIMIT.matcher(selection);
						if (matcher.find()) {
							limit = matcher.group(1);
							selection = selection.substring(0, matcher.start());
						}
					}
					cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);
				}
				// Lets cursors on this URI refresh when update, insert or delete notify the same
				// URI.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			} catch (Exception e) {
				Log.e(TAG, "Query failed on " + uri + ": " + selection, e);
				cursor = null;
			}
			return cursor;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			String table = getTable(uri);
			if (db == null || table == null) {
				return 0;
			}
			// Unlike query, SQL errors from update, insert and delete reach the caller.
			count = db.update(table, values, selection, selectionArgs);
		}
		// Notified after the lock is released, and even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			String table = getTable(uri);
			if (db == null || table == null) {
				return null;
			}
			id = db.insert(table, null, values);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			String table = getTable(uri);
			if (db == null || table == null) {
				return 0;
			}
			count = db.delete(table, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String table = getTable(uri);
		// Example: "vnd.android.cursor.dir/vnd.<authority>.EVENT_NEWS". The root and unknown URIs
		// have no type.
		return table == null ? null : "vnd.android.cursor.dir/vnd." + MultiEventsApplication.getInstance().getContentProvider() + "." + table;
	}
}
