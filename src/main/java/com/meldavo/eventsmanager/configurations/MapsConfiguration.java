/*
 * Reads the maps screen settings from the "config" object of the event's JSON configuration into
 * fields that the getters return. Each field gets a default first and is overwritten only when its
 * key is present, so a missing key never throws but a present key of the wrong type does. When the
 * inherited configuration is null nothing is assigned and the fields keep Java defaults, so
 * exhibitorInfoEnabled then reads false, not its configured default of true.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsConfiguration extends EventConfiguration {
	private boolean navigationEnabled;
	private boolean favoritesEnabled;
	private boolean exhibitorInfoEnabled;
	private int exhibitorInfoTitleColor;
	private int exhibitorInfoLocationColor;
	

	public MapsConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_maps";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			navigationEnabled = false;
			if (config.has("navigation_enabled"))
				navigationEnabled = config.getBoolean("navigation_enabled");
			
			favoritesEnabled = false;
			if (config.has("favorites_enabled"))
				favoritesEnabled = config.getBoolean("favorites_enabled");

			exhibitorInfoEnabled = true;
			if (config.has("booth_info_enabled"))
				exhibitorInfoEnabled = config.getBoolean("booth_info_enabled");
			
			// Color.parseColor throws IllegalArgumentException on text that is neither a hex form
			// such as "#RRGGBB" nor a colour name it knows, and that aborts the rest of
			// population.
			exhibitorInfoTitleColor = Color.parseColor("#000000");
			if (config.has("booth_info_top_text_color"))
				exhibitorInfoTitleColor = Color.parseColor(config.getString("booth_info_top_text_color"));
			
			exhibitorInfoLocationColor = Color.parseColor("#000000");
			if (config.has("booth_info_bottom_text_color"))
				exhibitorInfoLocationColor = Color.parseColor(config.getString("booth_info_bottom_text_color"));
		}
	}
	
	public boolean isNavigationEnabled() {
		return navigationEnabled;
	}
	
	public boolean isFavoritesEnabled() {
		return favoritesEnabled;
	}

	public boolean isExhibitorInfoEnabled() {
		return exhibitorInfoEnabled;
	}
	
	public int getExhibitorInfoTitleColor() {
		return exhibitorInfoTitleColor;
	}
	
	public int getExhibitorInfoLocationColor() {
		return exhibitorInfoLocationColor;
	}
}
