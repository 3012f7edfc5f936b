/*
 * Reads whether the table banner ad is shown and where it links from the "config" JSON, and loads
 * the banner image from the event's package files. "enabled" must be present or JSONException is
 * thrown; a missing link becomes an empty string.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TableBannerAdsConfiguration extends EventConfiguration{
	private boolean enabled;
	private String link;
	
	public TableBannerAdsConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_table_banner_ads";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			enabled = config.getBoolean("enabled");
			
			link = "";
			if (config.has("link"))
				link = config.getString("link");
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getLink() {
		return link;
	}
	
	/**
	 * Null when no file is found or it cannot be decoded; each call decodes afresh.
	 */
	public Bitmap getImage() {
		File file = PackageManager.getInstance().getFile(eventIdentifier, this.packageName, "table_banner_ad.png");
		
		if (file == null)
			return null;
		
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
