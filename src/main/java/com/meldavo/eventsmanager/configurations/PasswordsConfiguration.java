/*
 * Reads two password settings from the "config" object of the "android_passwords" package: an
 * event password and a documents password, each with an on flag, a case rule and a value.
 * populateConfigurationValues fills the fields and the getters return them. If it has not run yet,
 * or the configuration is null, the flags stay false and both value getters return null rather
 * than "".
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the "android_passwords" package: an event password and a documents password.
 * Missing keys leave the password off, case-insensitive and empty.
 */
public class PasswordsConfiguration extends EventConfiguration {
	private boolean eventPasswordEnabled;
	private boolean eventPasswordCaseSensitive;
	private String eventPasswordValue;
	private boolean documentsPasswordEnabled;
	private boolean documentsPasswordCaseSensitive;
	private String documentsPasswordValue;

	public PasswordsConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_passwords";
	}

	/**
	 * Each field is reset to its default before its key is read, so a repeated populate whose JSON
	 * lacks a key goes back to the default instead of keeping the earlier value.
	 */
	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			// A missing "config" object throws JSONException and changes no field. A wrongly typed
			// key throws after the fields above it are already set.
			JSONObject config = configuration.getJSONObject("config");

			// getBoolean also accepts the strings "true" and "false", so
			// {"event_password_enabled":"true"} turns the password on.
			eventPasswordEnabled = false;
			if (config.has("event_password_enabled"))
				eventPasswordEnabled = config.getBoolean("event_password_enabled");

			eventPasswordCaseSensitive = false;
			if (config.has("event_password_case_sensitive"))
				eventPasswordCaseSensitive = config.getBoolean("event_password_case_sensitive");

			eventPasswordValue = "";
			if (config.has("event_password_value"))
				eventPasswordValue = config.getString("event_password_value");

			documentsPasswordEnabled = false;
			if (config.has("documents_password_enabled"))
				documentsPasswordEnabled = config.getBoolean("documents_password_enabled");

			documentsPasswordCaseSensitive = false;
			if (config.has("documents_password_case_sensitive"))
				documentsPasswordCaseSensitive = config.getBoolean("documents_password_case_sensitive");

			documentsPasswordValue = "";
			if (config.has("documents_password_value"))
				documentsPasswordValue = config.getString("documents_password_value");
		}
	}

	public boolean isEventPasswordEnabled() {
		return eventPasswordEnabled;
	}

	public boolean isEventPasswordCaseSensitive() {
		return eventPasswordCaseSensitive;
	}

	public String getEventPasswordValue() {
		return eventPasswordValue;
	}

	public boolean isDocumentsPasswordEnabled() {
		return documentsPasswordEnabled;
	}

	public boolean isDocumentsPasswordCaseSensitive() {
		return documentsPasswordCaseSensitive;
	}

	public String getDocumentsPasswordValue() {
		return documentsPasswordValue;
	}
}
