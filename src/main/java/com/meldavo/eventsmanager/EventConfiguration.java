/*
 * Holds one event's configuration JSON, fetched from PackageManager by event identifier and
 * package name. update() reloads it, sets version from its "version" field, then calls
 * populateConfigurationValues, an empty hook for subclasses.
 */
package com.meldavo.eventsmanager;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfiguration {
	  protected String eventIdentifier;
	  protected int version;
	  protected String packageName;
	  protected JSONObject configuration;

	  public EventConfiguration(String eventIdentifier) {
	    this.eventIdentifier = eventIdentifier;
	    this.packageName = null;
	    this.configuration = null;
	  }

	  public void update() {
	    loadConfigurationFile();
	    // With no configuration, version is 0; a missing or non-integer "version" also sets 0 and
	    // logs the error.
	    try {
	    	if(configuration != null) {
				version = configuration.getInt("version");
	    	} else {
	    		version = 0;
	    	}
		} catch (JSONException e) {
			version = 0;
			LoggingUtils.logMessage("Error update Event Configuration", e);
		}
	    try {
			populateConfigurationValues();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }

	  private void loadConfigurationFile() {
	    configuration = PackageManager.getInstance().getSubpackageConfiguration(eventIdentifier, packageName);
	  }

	  /**
	   * Subclasses override this to read fields; update prints any JSONException it throws and
	   * carries on.
	   */
	  protected void populateConfigurationValues() throws JSONException {}
}
