/*
 * Builds a menu model of sections holding items from the "menu" array inside the event's "config"
 * JSON. Sections are walked in array order, and for each item the configured title may be swapped
 * for one looked up in the database through its entity_uuid. Only this class can add sections,
 * since addMenuSection is private, and getMenu returns null until population has run with a
 * non-null configuration.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfiguration extends EventConfiguration {
	private Menu menu;
	
	public MenuConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_menu";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			// A new Menu on every call, so repopulating discards earlier sections instead of
			// appending to them.
			menu = new Menu();
			
			JSONArray sections = config.getJSONArray("menu");
			
			// The first section is skipped
			for(int i = 1; i < sections.length(); i++) {
				JSONObject nextMenuSectionInfo = sections.getJSONObject(i);
				String menuSectionTitle = nextMenuSectionInfo.getString("title");
				
				MenuSection menuSection = new MenuSection(menuSectionTitle);

				// A section without "items" is still added, just empty.
				if (nextMenuSectionInfo.has("items")) {
					JSONArray menuItems = nextMenuSectionInfo.getJSONArray("items");
			
					for(int j = 0; j < menuItems.length(); j++) {
						JSONObject nextMenuItemInfo = menuItems.getJSONObject(j);
				
						// title, location, style and image_normal are all required: getString
						// throws JSONException when one is missing, which aborts the whole menu,
						// and title must be present even when it is replaced below.
						String menuItemTitle = nextMenuItemInfo.getString("title");
						String menuItemLocation = nextMenuItemInfo.getString("location");
						String menuItemStyle = nextMenuItemInfo.getString("style");
						String menuItemEntityUuid = null;
						if (nextMenuItemInfo.has("entity_uuid")) {
							menuItemEntityUuid = nextMenuItemInfo.getString("entity_uuid");
						}
						// Items linked to an entity take their title from the database
						if (menuItemEntityUuid != null) {
							// One database lookup per linked item, made on whatever thread runs
							// population.
							menuItemTitle = DatabaseUtils.getTitleForListsMenuItem(MultiEventsApplication.getAppContext(), menuItemEntityUuid);
						}
						String menuItemNormalImageFilename = nextMenuItemInfo.getString("image_normal");
						
						MenuItem menuItem = new MenuItem(menuItemTitle, menuItemLocation, menuItemStyle, menuItemNormalImageFilename);
						menuSection.addMenuItem(menuItem);
					}
				}
				
				menu.addMenuSection(menuSection);
			}
		}
	}
	
	public Menu getMenu() {
		return menu;
	}
	
	public class Menu {
		private ArrayList<MenuSection> menuSections;
		
		public Menu() {
			menuSections = new ArrayList<MenuSection>();
		}
		
		/**
		 * Returns the live list, so changes made by callers change the menu itself.
		 */
		public ArrayList<MenuSection> getMenuSections() {
			return menuSections;
		}
		
		private void addMenuSection(MenuSection menuSection) {
			menuSections.add(menuSection);
		}
	}
	
	public class MenuSection {
		private String title;
		private ArrayList<MenuItem> menuItems;
		
		public MenuSection(String title) {
			this.title = title;
			this.menuItems = new ArrayList<MenuItem>();
		}
		
		public String getTitle() {
			return title;
		}
		
		public ArrayList<MenuItem> getMenuItems() {
			return menuItems;
		}
		
		public void addMenuItem(MenuItem menuItem) {
			menuItems.add(menuItem);
		}
	}
	
	public class MenuItem {
		private String title;
		private String location;
		private String style;
		private String imageFilename;
		
		public MenuItem(String title, String location, String style, String imageFilename) {
			this.title = title;
			this.location = location;
			this.style = style;
			this.imageFilename = imageFilename;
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
		
		public String getImageFilename() {
			return imageFilename;
		}
	}
}
