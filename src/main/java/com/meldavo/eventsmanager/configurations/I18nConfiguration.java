/*
 * Loads every localisation file listed by the android_i18n package into a table keyed by language
 * id. populateConfigurationValues derives each id from the file name, resolves the file through
 * PackageManager, and parses it with getLocalizationsFromFile, keeping only files that parse. The
 * default language id is set to "en" whenever a configuration is present.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * i18n configuration wrapper class
 */
public class I18nConfiguration extends EventConfiguration {
	/**
	 * Maps a language id, such as "de" for de.json, to the parsed JSON object of that file; stays
	 * null until populateConfigurationValues runs with a configuration.
	 */
	private Hashtable<String, JSONObject> localizations;
	private String defaultLanguageId;

	public I18nConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_i18n";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONArray languageFilenames = configuration.getJSONArray("files");
			localizations = new Hashtable<String, JSONObject>();
			for (int i = 0; i < languageFilenames.length(); i++) {
				String languageFilename = languageFilenames.getString(i);
				// Removes every ".json" occurrence, so "de.json" yields "de", and a name without
				// the suffix is used unchanged.
				String languageId = languageFilename.replace(".json", "");
				File languageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, languageFilename);
				// A file that is missing or cannot be parsed yields null and is skipped, since
				// Hashtable rejects null values.
				JSONObject localizationsOfLanguage = getLocalizationsFromFile(languageFile);
				if (localizationsOfLanguage != null) {
					localizations.put(languageId, localizationsOfLanguage);
				}
			}
			
			defaultLanguageId = "en";
		}
	}

	private JSONObject getLocalizationsFromFile(File languageFile) {
		try {
				// A null file from PackageManager makes getPath throw NullPointerException; the
				// catch below logs it and the method returns null.
				FileInputStream inputStream = new FileInputStream(languageFile.getPath());
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String line;
				// Joins the lines back together with "\n"; the reader decodes using the platform
				// default charset.
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line).append("\n");
				}

				bufferedReader.close();
				inputStream.close();
				return new JSONObject(sb.toString());
		} catch (Exception e) {
			LoggingUtils.logMessage("Get localizations from file error.", e);
		}
		return null;
	}

	public Hashtable<String, JSONObject> getLocalizations() {
		return localizations;
	}
	
	public String getDefaultLanguageId() {
		return defaultLanguageId;
	}
}
