package com.meldavo.news;

import android.content.Context;

import com.meldavo.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the items of the event's RSS news feed.
 */
public class NewsRSSUtils {

	/**
	 * RFC-822 date forms found in RSS pubDate elements, with and without the day name. "Z" also
	 * accepts zone names such as "GMT" when parsing.
	 */
	private static final String[] PUB_DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z" };

	/**
	 * The pubDate as a date in the user's date format, or pubDate itself when it cannot be parsed.
	 */
	public static String getRssNewsDisplayDate(Context context, String pubDate) {
		for (String format : PUB_DATE_FORMATS) {
			try {
				// Locale.US makes English day and month names parse on any device language.
				// Example: "Tue, 21 Oct 2014 14:05:09 GMT" matches the first form. pubDate must
				// not be null, or trim() throws.
				Date date = new SimpleDateFormat(format, Locale.US).parse(pubDate.trim());
				return Utils.getFormattedDate(context, date.getTime());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return pubDate;
	}
}
