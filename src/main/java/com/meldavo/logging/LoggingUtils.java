package com.meldavo.logging;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.localytics.android.LocalyticsSession;
import com.meldavo.main.MainActivity;

import java.util.HashMap;

/**
 * Static logging and analytics helpers. Each call also writes one line to the Android log, so the
 * analytics trail can be followed without the outside services:
 * <ul>
 * <li>logInAnalytics: tag "Analytics", "event=&lt;event&gt;, value=&lt;value&gt;" (plus
 * ", event_id=&lt;id&gt;" in the three-argument form). The argument is split at its first '|'
 * into event name and value; without a '|' the value is empty.</li>
 * <li>logEventInGA: tag "GoogleAnalytics", "category=&lt;c&gt;, action=&lt;a&gt;, label=&lt;l&gt;"
 * (a null label is written as an empty string).</li>
 * <li>logViewInGA: tag "GoogleAnalytics", "view=&lt;screen name&gt;".</li>
 * <li>logMessage: tag "MEG", Log.e with the throwable, or Log.i when it is null.</li>
 * </ul>
 * None of these needs a current event.
 */
public class LoggingUtils {

	public static final String ANALYTICS_TAG = "Analytics";
	public static final String GOOGLE_ANALYTICS_TAG = "GoogleAnalytics";
	public static final String MESSAGE_TAG = "MEG";

	/** Localytics attribute that carries the part after the '|'. */
	public static final String ATTRIBUTE_VALUE = "value";
	/** Localytics attribute that carries the event identifier of the three-argument form. */
	public static final String ATTRIBUTE_EVENT_IDENTIFIER = "event_identifier";

	/**
	 * Logs "&lt;event_name&gt;|&lt;value&gt;", e.g. "switched_to_screen|meglink://session/abc",
	 * and tags it in Localytics when a session is open (MainActivity.getLocalyticsInstance()).
	 */
	public static void logInAnalytics(Context context, String eventAndAttribute) {
		logInAnalytics(context, eventAndAttribute, null);
	}

	/**
	 * Same as {@link #logInAnalytics(Context, String)}, tagged with the identifier of the event the
	 * message belongs to.
	 */
	public static void logInAnalytics(Context context, String eventAndAttribute, String eventIdentifier) {
		// Must not be null, because indexOf is called on it.
		String eventName = eventAndAttribute;
		String value = "";
		// Only the first '|' splits. For example, "a|b|c" gives event "a" and value "b|c".
		int separator = eventAndAttribute.indexOf('|');
		if (separator >= 0) {
			eventName = eventAndAttribute.substring(0, separator);
			value = eventAndAttribute.substring(separator + 1);
		}

		String line = "event=" + eventName + ", value=" + value;
		// A null identifier leaves out both the log suffix and the Localytics attribute.
		if (eventIdentifier != null) {
			line += ", event_id=" + eventIdentifier;
		}
		// Logged before the Localytics check, so the line appears even when no session is open.
		Log.i(ANALYTICS_TAG, line);

		LocalyticsSession localytics = MainActivity.getLocalyticsInstance();
		if (localytics != null) {
			HashMap<String, String> attributes = new HashMap<String, String>();
			// value is always put, as an empty string when there was no '|'.
			attributes.put(ATTRIBUTE_VALUE, value);
			if (eventIdentifier != null) {
				attributes.put(ATTRIBUTE_EVENT_IDENTIFIER, eventIdentifier);
			}
			localytics.tagEvent(eventName, attributes);
		}
	}

	/**
	 * Google Analytics event. The tracker is a stand-in, so the event only reaches the log.
	 */
	public static void logEventInGA(Context context, String category, String action, String label) {
		// Only label is made null-safe; a null category or action prints as "null".
		Log.i(GOOGLE_ANALYTICS_TAG, "category=" + category + ", action=" + action + ", label="
				+ (label != null ? label : ""));
	}

	/**
	 * Google Analytics screen view. The tracker is a stand-in, so the view only reaches the log.
	 */
	public static void logViewInGA(Context context, String screenName) {
		Log.i(GOOGLE_ANALYTICS_TAG, "view=" + screenName);
	}

	public static void logMessage(String message, Throwable throwable) {
		// Error level only when there is a throwable; plain messages stay at info.
		if (throwable != null) {
			Log.e(MESSAGE_TAG, message, throwable);
		} else {
			Log.i(MESSAGE_TAG, message);
		}
	}

	/**
	 * Airbrake crash reporting is an outside service that this build does not include, so nothing
	 * is set up here; crashes go to the default handler.
	 */
	public static void setupAirbrake(Activity activity) {
	}
}
