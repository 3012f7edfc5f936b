package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the "android_eula_screen" package. Only "enabled" is read, and it is required.
 */
public class EulaScreenConfiguration extends EventConfiguration {
	private boolean enabled;
	
	public EulaScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		// The package name must be set after super(), because getFile() reads it.
		packageName = "android_eula_screen";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		// Without a configuration, enabled stays false. If "config" or "enabled" is missing, or
		// "enabled" is not a boolean, a JSONException is thrown.
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			enabled = config.getBoolean("enabled");
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Returns the package's "eula.html"; null if the package manager cannot provide it.
	 */
	public File getFile() {
		return PackageManager.getInstance().getFile(eventIdentifier, this.packageName, "eula.html");
	}
}
