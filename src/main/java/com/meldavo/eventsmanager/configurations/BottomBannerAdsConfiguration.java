/*
 * Holds the bottom banner ad settings of one event: populateConfigurationValues reads an "enabled"
 * flag and an optional link from the package's "config" object, and getImage loads the banner
 * picture from the package files on every call.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomBannerAdsConfiguration extends EventConfiguration {
	
	private boolean enabled;
	private String link;
	
	public BottomBannerAdsConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_bottom_banner_ads";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			// "enabled" is required: getBoolean throws JSONException when it is missing, which
			// ends populateConfigurationValues before link is set.
			enabled = config.getBoolean("enabled");
			
			link = "";
			if (config.has("link")) {
				link = config.getString("link");
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLink() {
		return link;
	}

	public Bitmap getImage() {
		// Returns null when PackageManager finds no file; BitmapFactory.decodeFile also returns
		// null for an image it cannot decode.
		File imageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "bottom_banner_ad.png");
		if (imageFile == null) {
			return null;
		}
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	}
}
