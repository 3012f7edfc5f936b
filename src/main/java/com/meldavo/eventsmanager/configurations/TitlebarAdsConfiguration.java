/*
 * Turns the "display_order" string and the "ads" object in the event's "config" JSON into an
 * ordered list of title bar ads, each with its decoded image, link and duration. Each id in the
 * normalised order is looked up in "ads", so ads not named there are never loaded. TitlebarAdsList
 * keeps ads and their ids in two parallel lists, the ids serving only to reject repeats. All
 * images are decoded while populating, not on demand.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TitlebarAdsConfiguration extends EventConfiguration {
	private String[] displayOrder;
	private boolean enabled;
	private TitlebarAdsList titlebarAdsList;

	public TitlebarAdsConfiguration(String eventIdentifier) {
		super(eventIdentifier);

		packageName = "android_titlebar_ads";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");

			enabled = config.getBoolean("enabled");

			// Empty by default so getDisplayOrder is not null after population with a non-null
			// configuration.
			displayOrder = new String[0];
			if (config.has("display_order")) {
				displayOrder = toSegmentsArray(config.getString("display_order"));
			}

			titlebarAdsList = new TitlebarAdsList();
			// An empty display_order splits into one empty segment, which this check catches; an
			// order starting with a comma, such as ",a", likewise loads no ads.
			if (enabled && displayOrder.length > 0 && !displayOrder[0].equals("")) {

				// Read only when ads will be built, so a disabled configuration may omit "ads".
				JSONObject titlebarAdsItems = config.getJSONObject("ads");

				List<String> titleBarItems = Arrays.asList(displayOrder);

				for (String titleBarId : titleBarItems) {
					// Skip duplicate and empty ids
					if (!titlebarAdsList.getShortcutIDs().contains(titleBarId) && !TextUtils.isEmpty(titleBarId)) {
						// Ids are lowercased, so keys in "ads" must be lowercase to match; a
						// missing key makes get throw JSONException and a non-object value fails
						// the cast.
						JSONObject titlebarItemInfo = (JSONObject) titlebarAdsItems.get(titleBarId);
						
						String titlebarAdItemID = titleBarId;
						
						Bitmap titlebarAdFile = null;
						if (titlebarItemInfo.has("filename")) {
							titlebarAdFile = getTitleBarItemImage(titlebarItemInfo.getString("filename"));
						}
						
						String titlebarAdLink = "";
						if (titlebarItemInfo.has("link"))
							titlebarAdLink = titlebarItemInfo.getString("link");
						
						int titlebarAdDuration = 0;
						if (titlebarItemInfo.has("duration"))
							titlebarAdDuration = Integer.parseInt(titlebarItemInfo.getString("duration"));

						TitlebarAdItem titlebarAdItem = new TitlebarAdItem(titlebarAdItemID, titlebarAdFile, titlebarAdLink, titlebarAdDuration);

						titlebarAdsList.addShortcutID(titlebarAdItemID);
						titlebarAdsList.addShortcut(titlebarAdItem);
					}
				}
			}
		}
	}

	public String[] getDisplayOrder() {
		return displayOrder;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public TitlebarAdsList getTitlebarAdsList() {
		return titlebarAdsList;
	}

	public Bitmap getTitleBarItemImage(String titlebarAdFilename) {
		File file = PackageManager.getInstance().getFile(eventIdentifier, this.packageName, titlebarAdFilename);

		if (file == null)
			return null;

		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	/**
	 * For example "Logo, Sponsor,,logo" becomes ["logo", "sponsor", "", "logo"]; String.split
	 * drops trailing empty segments but keeps inner ones.
	 */
	static String[] toSegmentsArray(String input) {
		return input.toLowerCase().replaceAll(" ", "").split(",");
	}
	
	public class TitlebarAdItem {
		private String id;
		private Bitmap adFile;
		private String link;
		private int duration;
		
		public TitlebarAdItem(String id, Bitmap adFile, String link, int duration) {
			this.id = id;
			this.adFile = adFile;
			this.link = link;
			this.duration = duration;
		}
		
		public String getId() {
			return id;
		}

		public Bitmap getAdFile() {
			return adFile;
		}

		public String getLink() {
			return link;
		}

		public int getDuration() {
			return duration;
		}
	}
	
	/**
	 * The two lists grow together in populateConfigurationValues, so index i of each refers to the
	 * same ad.
	 */
	public class TitlebarAdsList {
		private ArrayList<TitlebarAdItem> titlebarAdItems;
		private ArrayList<String> titlebadAdItemIds;

		public TitlebarAdsList() {
			titlebarAdItems = new ArrayList<TitlebarAdItem>();
			titlebadAdItemIds = new ArrayList<String>();
		}

		private void addShortcut(TitlebarAdItem titlebarAdItem) {
			titlebarAdItems.add(titlebarAdItem);
		}

		private void addShortcutID(String id) {
			titlebadAdItemIds.add(id);
		}

		public ArrayList<TitlebarAdItem> getTitleBarAdItems() {
			return titlebarAdItems;
		}

		public ArrayList<String> getShortcutIDs() {
			return titlebadAdItemIds;
		}
	}
}
