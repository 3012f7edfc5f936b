/*
 * Holds the splash screen settings read from the "config" JSON and loads the splash image from the
 * event's package files through PackageManager. "enabled" is mandatory, so its absence throws
 * JSONException, while link and duration fall back to an empty string and zero.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenConfiguration extends EventConfiguration {
	private boolean enabled;
	private String link;
	private int duration;
	
	public SplashScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_splash_screen";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			enabled = config.getBoolean("enabled");
			
			link = "";
			if (config.has("link"))
				link = config.getString("link");
				
			duration = 0;
			if (config.has("duration"))
				duration = config.getInt("duration");
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public String getLink() {
		return link;
	}

	public int getDuration() {
		return duration;
	}
	
	/**
	 * Decodes the file on every call without caching; returns null when the package manager gives
	 * no file, and BitmapFactory.decodeFile also returns null when the file cannot be decoded.
	 */
	public Bitmap getImage() {
		File file = PackageManager.getInstance().getFile(eventIdentifier, this.packageName, "splash_screen.png");
		
		if (file == null)
			return null;
		
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
