/*
 * Holds the ordered list of tab names to show for each detail screen kind (company, session,
 * product, person, location), plus whether section headers are shaded. Each list starts from a
 * built-in default. It is replaced only when the matching "*_tabs" key is present in the package's
 * "config" object, where it is given as a comma-separated string and normalised by
 * toSegmentsArray.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screens configuration wrapper class
 */
public class DetailScreensConfiguration extends EventConfiguration {
	private String[] exhibitorTabs = {"image", "title", "contact_details", "description", "locations", "related_products", "related_people", "related_sessions", "related_documents", "related_categories", "brands"}; 
	private String[] sessionTabs = {"image", "title", "description", "locations", "related_companies", "related_people", "related_sessions", "related_documents"};
	private String[] productTabs = {"image", "title", "contact_details", "description", "locations", "related_companies", "related_sessions", "related_documents"};
	private String[] personTabs = {"image_title", "contact_details", "description", "related_sessions", "related_documents"};
	private String[] locationTabs = {"related_sessions"};
	
	/**
	 * Stays false until populateConfigurationValues runs with a configuration; that method sets it
	 * to true unless the config overrides it.
	 */
	private boolean sectionHeaderShadingEnabled;

	public DetailScreensConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_detail_screens";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");

			if (config.has("company_tabs")) {
				// The exhibitor tabs are read from the "company_tabs" key.
				exhibitorTabs = toSegmentsArray(config.getString("company_tabs"));
			}
			
			if (config.has("session_tabs")) {
				sessionTabs = toSegmentsArray(config.getString("session_tabs"));
			}
			
			if (config.has("product_tabs")) {
				productTabs = toSegmentsArray(config.getString("product_tabs"));
			}
			
			if (config.has("person_tabs")) {
				personTabs = toSegmentsArray(config.getString("person_tabs"));
			}
			
			if (config.has("location_tabs")) {
				locationTabs = toSegmentsArray(config.getString("location_tabs"));
			}
			
			sectionHeaderShadingEnabled = true;
			if (config.has("section_header_shading_enabled")) {
				sectionHeaderShadingEnabled = config.getBoolean("section_header_shading_enabled");
			}
		}
	}

	public String[] getExhibitorTabs() {
		return exhibitorTabs;
	}

	public String[] getSessionTabs() {
		return sessionTabs;
	}

	public String[] getProductTabs() {
		return productTabs;
	}

	public String[] getPersonTabs() {
		return personTabs;
	}

	public String[] getLocationTabs() {
		return locationTabs;
	}
	
	public boolean isSectionHeaderShadingEnabled() {
		return sectionHeaderShadingEnabled;
	}

	/**
	 * Lower-cases the input, removes space characters and splits on commas, so "Image,
	 * Title,Description" gives ["image", "title", "description"]. An empty string gives a
	 * one-element array holding "", and a trailing comma adds no element.
	 */
	static String[] toSegmentsArray(String str) {
		str = str.toLowerCase();
		str = str.replaceAll(" ", "");
		return str.split(",");
	}
}
