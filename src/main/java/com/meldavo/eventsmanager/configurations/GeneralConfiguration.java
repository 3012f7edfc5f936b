/*
 * Parses the event-wide display settings of the android_general package: a display name, several
 * feature flags, service keys and links, four theme colours and the order of the favourites list
 * tabs. Every value gets a default before its "config" key is checked, so a present key replaces
 * the default and an absent one keeps it. Colours are stored as ints parsed by Color.parseColor,
 * and the primary colour is also kept as its source string. getEventIcon and getEventIconFilePath
 * look up the icon in PackageManager on every call.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General configuration wrapper class
 */
public class GeneralConfiguration extends EventConfiguration {
	private String displayName;
	private boolean deleteMyFavoritesEnabled;
	private boolean actionBarIconEnabled;
	private boolean documentsListIconsEnabled;
	private boolean searchInDescriptionsEnabled;
	private boolean rssImagesEnabled;
	private String amiandoKey;
	private boolean ngnMyplanSyncEnabled;
	private String serokiUrl;
	/**
	 * Packed ARGB int as returned by Color.parseColor.
	 */
	private int primaryColor;
	/**
	 * Text form of the primary colour, assigned alongside primaryColor from the same source
	 * string.
	 */
	private String primaryColorString;
	private int secondaryColor;
	private int fontColor;
	private int backgroundColor;
	private boolean favoritesFilterEnabled;
	/**
	 * Default tab order, used until favorites_list_tab_order is present; the entries are upper
	 * case to match the output of toSegmentsArray.
	 */
	private String[] favoritesListTabsOrderArray = {"BOOTH", "SESSION_RELATED", "DOCUMENT", "PRODUCT", "PERSON"};

	public GeneralConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_general";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		// Without a configuration no default is applied: strings remain null, flags false and
		// colours 0, while the tab order keeps its initial array.
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			displayName = "";
			if (config.has("display_name")) {
				displayName = config.getString("display_name");
			}
			
			deleteMyFavoritesEnabled = false;
			if (config.has("favorites_notes_deletion_enabled")) {
				deleteMyFavoritesEnabled = config.getBoolean("favorites_notes_deletion_enabled");
			}
			
			actionBarIconEnabled = true;
			if (config.has("action_bar_icon_enabled")) { 
				actionBarIconEnabled = config.getBoolean("action_bar_icon_enabled");
			}
			
			documentsListIconsEnabled = true;
			if (config.has("documents_list_icons_enabled")) { 
				documentsListIconsEnabled = config.getBoolean("documents_list_icons_enabled");
			}
			
			searchInDescriptionsEnabled = true;
			if (config.has("search_in_description_enabled")) {
				searchInDescriptionsEnabled = config.getBoolean("search_in_description_enabled");
			}
			
			rssImagesEnabled = true;
			if (config.has("news_list_icons_enabled")) {
				rssImagesEnabled = config.getBoolean("news_list_icons_enabled");
			}
			
			amiandoKey = "";
			if (config.has("amiando_api_key")) {
				amiandoKey = config.getString("amiando_api_key");
			}
			
			ngnMyplanSyncEnabled = false;
			if (config.has("ngn_sync_enabled")) {
				ngnMyplanSyncEnabled = config.getBoolean("ngn_sync_enabled");
			}
			
			serokiUrl = "";
			if (config.has("seroki_link")) {
				serokiUrl = config.getString("seroki_link");
			}
			
			primaryColorString = "#0074c8";
			// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some colour names, and throws
			// IllegalArgumentException on anything else, so a malformed colour value stops the
			// rest of populateConfigurationValues.
			primaryColor = Color.parseColor(primaryColorString);
			if (config.has("primary_event_color")) {
				primaryColorString = config.getString("primary_event_color");
				primaryColor = Color.parseColor(config.getString("primary_event_color"));
			}
			
			secondaryColor = Color.parseColor("#f6ce3c");
			if (config.has("secondary_event_color")) {
				secondaryColor = Color.parseColor(config.getString("secondary_event_color"));
			}
			
			fontColor = Color.parseColor("#ffffff");
			if (config.has("default_font_color")) {
				fontColor = Color.parseColor(config.getString("default_font_color"));
			}
			
			backgroundColor = Color.parseColor("#ffffff");
			if (config.has("default_background_color")) {
				backgroundColor = Color.parseColor(config.getString("default_background_color"));
			}
			
			favoritesFilterEnabled = false;
			if (config.has("favorites_filter_enabled")) {
				favoritesFilterEnabled = config.getBoolean("favorites_filter_enabled");
			}
			
			if (config.has("favorites_list_tab_order")) {
				// Replaces the default order wholesale, so any tab left out of the configured
				// string is absent from the result.
				favoritesListTabsOrderArray = toSegmentsArray(config.getString("favorites_list_tab_order"));
			}
		}
	}

	public String[] getFavoritesListTabsOrderArray() {
		return favoritesListTabsOrderArray;
	}
	
	public Bitmap getEventIcon() {
		File eventIcon = PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
		if (eventIcon == null) {
			return null;
		}
		// Returns null when no icon file exists; decodeFile also returns null if the file cannot
		// be decoded.
		return BitmapFactory.decodeFile(eventIcon.getAbsolutePath());
	}
	
	public String getEventIconFilePath() {
		// Same lookup as getEventIcon, but returns the absolute path instead of decoding the
		// image.
		File eventIcon = PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
		if (eventIcon == null) {
			return null;
		}
		return eventIcon.getAbsolutePath();
	}

	public boolean isDeleteMyFavoritesEnabled() {
		return deleteMyFavoritesEnabled;
	}

	public boolean isDocumentsListIconsEnabled() {
		return documentsListIconsEnabled;
	}

	public boolean isSearchInDescriptionsEnabled() {
		return searchInDescriptionsEnabled;
	}

	public boolean isRssImagesEnabled() {
		return rssImagesEnabled;
	}

	public String getAmiandoKey() {
		return amiandoKey;
	}
	
	public boolean isNgnMyplanSyncEnabled() {
		return ngnMyplanSyncEnabled;
	}

	public String getSerokiUrl() {
		return serokiUrl;
	}
	
	public int getPrimaryColor() {
        return primaryColor;
	}
	
	public String getPrimaryColorString() {
        return primaryColorString;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isActionBarIconEnabled() {
		return actionBarIconEnabled;
	}

	public boolean isFavoritesFilterEnabled() {
		return favoritesFilterEnabled;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Upper-cases the input, strips space characters and splits on commas, so "booth,
	 * session_related" becomes ["BOOTH", "SESSION_RELATED"]. This differs from
	 * DetailScreensConfiguration.toSegmentsArray, which lower-cases.
	 */
	static String[] toSegmentsArray(String str) {
		str = str.toUpperCase();
		str = str.replaceAll(" ", "");
		return str.split(",");
	}
}
