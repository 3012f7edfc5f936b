/*
 * Holds an event's loading screen settings from the android_loading_screen package: a required
 * "enabled" flag and an optional integer duration that defaults to 0. getImage decodes
 * loading_screen.png from the package files on every call and returns null when the file is
 * absent.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading screen configuration wrapper class
 */
public class LoadingScreenConfiguration extends EventConfiguration {
	private boolean enabled;
	private int duration;

	public LoadingScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_loading_screen";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			// Required key: a missing "enabled" throws JSONException before duration is set.
			enabled = config.getBoolean("enabled");
			
			duration = 0;
			if (config.has("duration")) {
				duration = config.getInt("duration");
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getDuration() {
		return duration;
	}

	public Bitmap getImage() {
		File loadingScreenImage = PackageManager.getInstance().getFile(eventIdentifier, packageName, "loading_screen.png");
		if (loadingScreenImage == null) {
			return null;
		}
		return BitmapFactory.decodeFile(loadingScreenImage.getAbsolutePath());
	}
}
