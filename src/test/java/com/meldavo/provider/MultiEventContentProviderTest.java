package com.meldavo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.listview.ListHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider's paths as the app calls them, on the opened sample event's database. */
@RunWith(RobolectricTestRunner.class)
public class MultiEventContentProviderTest {

	/**
	 * Reads the column from every row, then closes the cursor; a null cursor throws.
	 */
	private static List<String> column(Cursor cursor, int index) {
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(index));
		}
		cursor.close();
		return values;
	}

	@Test
	public void rawQueriesRunTheSelectionAndTableQueriesTakeAClauseInTheSelection() throws Exception {
		// ListHost opens the sample event, so the provider has a database to query.
		ContentResolver resolver = new ListHost().main.getContentResolver();
		Uri root = MultiEventsApplication.getInstance().getContentURI();
		Uri booths = DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH);

		// a sort order ending in "raw" (with or without a column before it) makes the selection the statement, on any uri
		assertEquals("[2]", column(resolver.query(root, null, "select count(*) from BOOTH where top_sponsor=?", new String[] { "0" }, "raw"), 0).toString());
		// Here the sort order also names a column before "raw".
		assertEquals("[Hall 1]", column(resolver.query(booths, null, "select row_top from LOCATION where uuid='l0000001'", null, "row_top raw"), 0).toString());
		// An empty raw statement yields null.
		assertNull(resolver.query(root, null, "", null, "raw"));
		// the root uri serves raw statements only
		assertNull(resolver.query(root, null, null, null, null));

		// a trailing limit in the selection goes after the order; a group by in it stays
		assertEquals("[Cubicle Systems]", column(resolver.query(booths, new String[] { "title" }, "uuid not null limit 1", null, "title desc"), 0).toString());
		// The selection "1" matches every row; grouping by location leaves one row per hall.
		assertEquals("[Hall 1, Hall 2]", column(resolver.query(booths, new String[] { "location_title" }, "1 group by location", null, "location_title"), 0).toString());

		// a statement that fails gives no cursor instead of an exception
		assertNull(resolver.query(booths, null, "no_such_column = 1", null, null));

		// after the database is closed (an event update swaps the file) the next query opens it again
		MultiEventContentProvider.closeDatabase(null);
		// All three booths are counted, against the 2 that are not top sponsors.
		assertEquals("[3]", column(resolver.query(root, null, "select count(*) from BOOTH", null, "raw"), 0).toString());
	}

	@Test
	public void updateWritesTheRowsAndNotifiesTheTableUri() throws Exception {
		ContentResolver resolver = new ListHost().main.getContentResolver();
		Uri news = DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS);
		final List<Uri> changes = new ArrayList<Uri>();
		// notifyForDescendants is false, so only notifications for exactly this uri are recorded.
		resolver.registerContentObserver(news, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});

		ContentValues values = new ContentValues();
		values.put("read", 1);
		// update returns the number of rows written; no match gives 0.
		assertEquals(2, resolver.update(news, values, "uuid in ('nw000001','nw000002')", null));
		assertEquals(0, resolver.update(news, values, "uuid=?", new String[] { "none" }));

		assertEquals("[1, 1]", column(resolver.query(news, new String[] { "read" }, "uuid in ('nw000001','nw000002')", null, "_id"), 0).toString());
		// The notification is for the table uri itself.
		assertTrue(changes.contains(news));
		// the root uri names no table: nothing written
		assertEquals(0, resolver.update(MultiEventsApplication.getInstance().getContentURI(), values, null, null));
	}
}
