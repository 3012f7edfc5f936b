package com.meldavo.ngn.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ISO-8601 time stamps as stored in the TIMESTAMP column of my-plan rows, e.g.
 * "2014-10-21T14:05:09+02:00".
 */
public final class ISO8601 {

	private ISO8601() {
	}

	/**
	 * The current time in the device's time zone, with a colon in the zone offset.
	 */
	public static String now() {
		// The offset starts at index 19, and index 22 falls after its sign and hours. Example:
		// ...09+0200 becomes ...09+02:00. Locale.US keeps ASCII digits and a four-digit year.
		String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
		// SimpleDateFormat writes the offset as +0200; ISO-8601 wants +02:00
		return formatted.substring(0, 22) + ":" + formatted.substring(22);
	}
}
