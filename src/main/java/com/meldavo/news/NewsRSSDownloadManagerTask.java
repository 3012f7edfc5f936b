package com.meldavo.news;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the event's RSS news feed and stores its items in the EVENT_NEWS table. The feed
 * address is the VALUE of the MORE_TAB row titled "news_feed"; without that row nothing happens.
 * Items are matched by guid (or link, or title): known items are updated and keep their read
 * flag, new items are added unread. Any failure (no feed row, no network, bad XML) leaves the
 * table as it is.
 */
public class NewsRSSDownloadManagerTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "NewsRSSDownloadManager";

	private FragmentActivity activity;

	public NewsRSSDownloadManagerTask(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the background thread; the provider query and the download both block it.
		String feedUrl = getFeedUrl();
		if (TextUtils.isEmpty(feedUrl)) {
			return null;
		}

		// Null means the download failed; the table is left as it is.
		byte[] feed = Utils.getAssetBinaryFromUrl(feedUrl);
		if (feed == null) {
			return null;
		}

		// The whole feed is parsed before any row is written, so bad XML stores nothing.
		try {
			List<ContentValues> items = parseFeed(feed);
			storeItems(items);
		} catch (Exception e) {
			Log.e(TAG, "Could not read the news feed " + feedUrl, e);
		}
		return null;
	}

	private String getFeedUrl() {
		String feedUrl = null;
		Cursor c = activity.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.MORE_TAB),
				new String[] { EntityColumns.VALUE }, EntityColumns.TITLE + "=?", new String[] { "news_feed" }, null);
		if (c != null) {
			// When several rows are titled "news_feed", only the first is used.
			if (c.moveToFirst()) {
				feedUrl = c.getString(0);
			}
			c.close();
		}
		return feedUrl;
	}

	/**
	 * Reads the &lt;item&gt; elements of an RSS 2.0 document; elements outside items (the
	 * channel's own title, link and image) are skipped.
	 */
	private List<ContentValues> parseFeed(byte[] feed) throws Exception {
		List<ContentValues> items = new ArrayList<ContentValues>();
		XmlPullParser parser = Xml.newPullParser();
		// With a null encoding the parser takes the encoding from the XML declaration or the byte
		// order mark.
		parser.setInput(new ByteArrayInputStream(feed), null);

		ContentValues item = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("item")) {
					item = new ContentValues();
				} else if (item != null) {
					if (name.equals("title")) {
						item.put(EntityColumns.EVENT_NEWS.TITLE, parser.nextText().trim());
					} else if (name.equals("link")) {
						item.put(EntityColumns.EVENT_NEWS.LINK, parser.nextText().trim());
					} else if (name.equals("description")) {
						item.put(EntityColumns.EVENT_NEWS.DESCRIPTION, parser.nextText().trim());
					} else if (name.equals("pubDate")) {
						item.put(EntityColumns.EVENT_NEWS.PUB_DATE, parser.nextText().trim());
					} else if (name.equals("guid")) {
						item.put(EntityColumns.EVENT_NEWS.UUID, parser.nextText().trim());
					} else if (name.equals("enclosure")) {
						String url = parser.getAttributeValue(null, "url");
						String type = parser.getAttributeValue(null, "type");
						// Set for every enclosure, whatever its type; the last enclosure wins, and
						// the value is null when it has no url attribute.
						item.put(EntityColumns.EVENT_NEWS.ENCLOSURE_URL, url);
						if (type != null && type.startsWith("image") && !item.containsKey(EntityColumns.EVENT_NEWS.IMAGE_URL)) {
							item.put(EntityColumns.EVENT_NEWS.IMAGE_URL, url);
						}
					} else if (name.equals("media:thumbnail") || name.equals("media:content")) {
						String url = parser.getAttributeValue(null, "url");
						if (url != null) {
							// Overwrites any image already set, so a media tag beats an image
							// enclosure whatever their order; among media tags the last one wins.
							item.put(EntityColumns.EVENT_NEWS.IMAGE_URL, url);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
				// Reached only at an item's own end tag. An item still open when the document ends
				// is dropped.
				items.add(item);
				item = null;
			}
			eventType = parser.next();
		}
		return items;
	}

	private void storeItems(List<ContentValues> items) {
		ContentResolver resolver = activity.getContentResolver();
		Uri newsUri = DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS);

		for (ContentValues item : items) {
			String uuid = item.getAsString(EntityColumns.EVENT_NEWS.UUID);
			// An item with none of guid, link or title could not be matched on a later run, so it
			// is skipped.
			if (TextUtils.isEmpty(uuid)) {
				uuid = item.getAsString(EntityColumns.EVENT_NEWS.LINK);
			}
			if (TextUtils.isEmpty(uuid)) {
				uuid = item.getAsString(EntityColumns.EVENT_NEWS.TITLE);
			}
			if (TextUtils.isEmpty(uuid)) {
				continue;
			}
			// The chosen key is written back so the next download matches the same row.
			item.put(EntityColumns.EVENT_NEWS.UUID, uuid);

			// the read flag is left out of the update, so items already opened stay read
			int updated = resolver.update(newsUri, item, EntityColumns.EVENT_NEWS.UUID + "=?", new String[] { uuid });
			// No row updated means a new item. A guid repeated within one feed updates the row
			// inserted for its first occurrence.
			if (updated == 0) {
				item.put(EntityColumns.EVENT_NEWS.READ, 0);
				resolver.insert(newsUri, item);
			}
		}
	}
}
