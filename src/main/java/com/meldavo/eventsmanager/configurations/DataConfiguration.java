/*
 * Resolves which SQLite database file of an event's android_data package to open.
 * populateConfigurationValues records the package's file list and, when the config lists
 * languages, the default language. getDatabaseName then picks a per-language file name, and
 * getFile, getDatabasePath and databaseExist resolve that name through PackageManager. Without an
 * "available_languages" entry the file list is emptied, so every lookup falls back to
 * database.sqlite.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataConfiguration extends EventConfiguration {
	
	String defaultLanguage;
	ArrayList<String> availableDatabases = new ArrayList<String>();
	String defaultDatabaseName;
	
	public DataConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_data";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONArray databaseFiles = configuration.getJSONArray("files");
			for (int i = 0; i < databaseFiles.length(); i++) {
				// Each entry must be a JSON string; any other type fails the cast with
				// ClassCastException.
				availableDatabases.add((String)databaseFiles.get(i));
			}
			JSONObject config = configuration.getJSONObject("config");
			defaultLanguage = "";
			defaultDatabaseName = "database.sqlite";
			if (config.has("available_languages")) {
				JSONObject availableLanguages = config.getJSONObject("available_languages");
				// Once available_languages exists, default_language must also exist and name one
				// of its keys, or getString throws JSONException.
				defaultLanguage = config.getString("default_language");
				defaultDatabaseName = availableLanguages.getString(defaultLanguage);
			} 
			else {
				availableDatabases.clear();
			}
		}
	}
	
	public boolean databaseExist() {
		File dbFile = getFile();
		return dbFile != null && dbFile.exists();
	}
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public ArrayList<String> getAvailableDatabases() {
		return availableDatabases;
	}
	
	public String getDefaultDatabaseName() {
		return defaultDatabaseName;
	}
	
	public String getDatabasePath() {
		// Calls getPath directly on getFile's result, so it expects a file to have been found.
		return getFile().getPath();
	}
	
	public String getDatabaseName() {
		String selectedDatabaseFile;
		if (getAvailableDatabases().size() > 0) {
			String deviceDefaultLanguage = Utils.getDeviceDefaultLanguage();
			// Builds "database_<lang>.sqlite". With device language "de", default "en" and files
			// ["database_de.sqlite", "database_en.sqlite"], the device file is chosen. With device
			// language "fr", the result is database_en.sqlite, whether or not that file is listed.
			String deviceDatabaseFile = "database.sqlite".replace("database", "database_" + deviceDefaultLanguage);
			String appDatabaseFile = "database.sqlite".replace("database", "database_" + defaultLanguage);
			if (getAvailableDatabases().contains(deviceDatabaseFile)) {
				selectedDatabaseFile = deviceDatabaseFile;
			}
			else {
				selectedDatabaseFile = appDatabaseFile;
			}
		}
		else {
			selectedDatabaseFile = "database.sqlite";
		}
		return selectedDatabaseFile;
	}
	
	public File getFile() {
		File dbFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, getDatabaseName());
		if (dbFile == null) {
			dbFile = null;
		}
		return dbFile;
	}

}
