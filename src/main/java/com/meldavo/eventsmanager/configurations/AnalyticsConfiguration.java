/*
 * Reads two optional analytics keys from the "config" object of the event's android_analytics
 * package configuration, exposes each through a getter, and defaults each to an empty string when
 * its key is absent.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsConfiguration extends EventConfiguration {
	
	private String localyticsKey;
	private String googleAnalyticsKey;
	
	public AnalyticsConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_analytics";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		// With no configuration, both keys stay null rather than empty, so the getters can return
		// null.
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			localyticsKey = "";
			if (config.has("localytics_key")) {
				localyticsKey = config.getString("localytics_key");
			}
			
			googleAnalyticsKey = "";
			if (config.has("google_analytics_key")) {
				System.out.println("config.getString(EventsManagerConstants.ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY):" + config.getString("google_analytics_key"));
				googleAnalyticsKey = config.getString("google_analytics_key");
			}
		}
	}

	public String getLocalyticsKey() {
		return localyticsKey;
	}

	public String getGoogleAnalyticsKey() {
		return googleAnalyticsKey;
	}
	
}
