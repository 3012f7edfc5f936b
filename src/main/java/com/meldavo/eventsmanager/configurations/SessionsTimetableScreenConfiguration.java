/*
 * Reads two flags from the "config" object of the "android_sessions_timetable_screen" package:
 * whether the screen is enabled and locationYAxisEnabled. Each flag is reset to false before its
 * key is read, so a missing key switches it off even on a repeated populate.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the "android_sessions_timetable_screen" package. Missing keys leave both flags off.
 */
public class SessionsTimetableScreenConfiguration extends EventConfiguration {
	private boolean enabled;
	private boolean locationYAxisEnabled;

	public SessionsTimetableScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_sessions_timetable_screen";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			// Throws JSONException, leaving both flags unchanged, when the package has no "config"
			// object.
			JSONObject config = configuration.getJSONObject("config");

			enabled = false;
			if (config.has("enabled"))
				enabled = config.getBoolean("enabled");

			locationYAxisEnabled = false;
			// The JSON key is "location_displayed_horizontally", while the field and getter are
			// named locationYAxisEnabled.
			if (config.has("location_displayed_horizontally"))
				locationYAxisEnabled = config.getBoolean("location_displayed_horizontally");
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLocationYAxisEnabled() {
		return locationYAxisEnabled;
	}
}
