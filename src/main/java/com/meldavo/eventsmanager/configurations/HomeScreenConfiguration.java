/*
 * Builds the home screen model of an event from the android_home_screen package: two background
 * colours and an ordered list of shortcuts. populateConfigurationValues walks the "shortcuts"
 * array in order, creates a Shortcut for each entry and appends it to a fresh ShortcutsList. When
 * an entry names an entity, the shortcut's title is replaced by a database lookup.
 * getEventLogoImage loads home_screen.png from the package on every call.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen configuration wrapper class
 */
public class HomeScreenConfiguration extends EventConfiguration {
	private int backgroundColor;
	private int shortcutsBackgroundColor;
	private ShortcutsList shortcutsList;

	public HomeScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_home_screen";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			// Both colour keys and the shortcuts array are required. A missing key throws
			// JSONException, and a malformed colour makes Color.parseColor throw
			// IllegalArgumentException.
			backgroundColor = Color.parseColor(config.getString("background_color"));
			shortcutsBackgroundColor = Color.parseColor(config.getString("shortcuts_background_color"));
			
			JSONArray shortcuts = config.getJSONArray("shortcuts");
			// A new list is created on each run, so shortcuts from an earlier run are dropped
			// rather than duplicated.
			shortcutsList = new ShortcutsList();
			
			for (int i = 0; i < shortcuts.length(); i++) {
				JSONObject nextShortcutInfo = shortcuts.getJSONObject(i);
				
				// Each shortcut needs all five of these string keys; only entity_uuid is optional.
				String shortcutTitle = nextShortcutInfo.getString("title");
				String shortcutLocation = nextShortcutInfo.getString("location");
				String shortcutStyle = nextShortcutInfo.getString("style");
				String shortcutNormalImageFilename = nextShortcutInfo.getString("image_normal");
				String shortcutHighlightedImageFilename = nextShortcutInfo.getString("image_highlighted");
				String homeItemEntityUuid = null;
				if (nextShortcutInfo.has("entity_uuid")) {
					homeItemEntityUuid = nextShortcutInfo.getString("entity_uuid");
				}
				if (homeItemEntityUuid != null) {
					// When entity_uuid is set, the configured title is discarded in favour of the
					// one DatabaseUtils returns for that entity, so parsing reads the database
					// through the application context.
					shortcutTitle = DatabaseUtils.getTitleForListsMenuItem(MultiEventsApplication.getAppContext(), homeItemEntityUuid);
				}
			    
				Shortcut shortcut = new Shortcut(shortcutTitle, shortcutLocation, shortcutStyle, shortcutNormalImageFilename, shortcutHighlightedImageFilename);
				shortcutsList.addShortcut(shortcut);
			}
			
		}
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getShortcutsBackgroundColor() {
		return shortcutsBackgroundColor;
	}
	
	public ShortcutsList getShortcutsList() {
		return shortcutsList;
	}

	public Bitmap getEventLogoImage() {
		File homeScreenImage = PackageManager.getInstance().getFile(eventIdentifier, packageName, "home_screen.png");
		if (homeScreenImage == null) {
			return null;
		}
		return BitmapFactory.decodeFile(homeScreenImage.getAbsolutePath());
	}
	
	/**
	 * Non-static inner class, so each list keeps a reference to its HomeScreenConfiguration. Only
	 * code inside HomeScreenConfiguration can add entries, through the private addShortcut.
	 */
	public class ShortcutsList {
		private ArrayList<Shortcut> shortcuts;
		
		public ShortcutsList() {
			shortcuts = new ArrayList<HomeScreenConfiguration.Shortcut>();
		}
		
		private void addShortcut(Shortcut shortcut) {
			shortcuts.add(shortcut);
		}
		
		/**
		 * Returns the field itself, in insertion order matching the JSON array.
		 */
		public ArrayList<Shortcut> getShortcuts() {
			return shortcuts;
		}
	}
	
	/**
	 * Value holder with no setters; the image fields hold file names as configured, not loaded
	 * images.
	 */
	public class Shortcut {
		private String title;
		private String location;
		private String style;
		private String normalImageFile;
		private String highlightedImageFile;
		
		public Shortcut(String title, String location, String style, String normalImageFile, String highlightedImageFile) {
			this.title = title;
			this.location = location;
			this.style = style;
			this.normalImageFile = normalImageFile;
			this.highlightedImageFile = highlightedImageFile;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getLocation() {
			return location;
		}
		
		public String getStyle() {
			return style;
		}
		
		public String getNormalImageFile() {
			return normalImageFile;
		}
		
		public String getHighlightedImageFile() {
			return highlightedImageFile;
		}
	}

}
