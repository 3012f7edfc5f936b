/*
 * Reads four optional string settings of the android_pelvatix package from its "config" object
 * (customer id and secret, release id and backend URL). Each defaults to an empty string when its
 * key is absent.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pelvatix configuration wrapper class
 */
public class PelvatixConfiguration extends EventConfiguration {
	private String customerId;
	private String customerSecret;
	private String uaReleaseId;
	private String backendUrl;
	
	public PelvatixConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		packageName = "android_pelvatix";
	}
	
	@Override
	protected void populateConfigurationValues() throws JSONException {
		// With no configuration the four fields stay null, so the getters can return null as well
		// as empty strings.
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");
			
			// Each default is set before its key is tested, so running populateConfigurationValues
			// again clears a value whose key has been removed.
			customerId = "";
			if (config.has("customer_id")) {
				customerId = config.getString("customer_id");
			}
			
			customerSecret = "";
			if (config.has("customer_secret")) {
				customerSecret = config.getString("customer_secret");
			}
			
			uaReleaseId = "";
			if (config.has("ua_release_id")) {
				uaReleaseId = config.getString("ua_release_id");
			}
			
			backendUrl = "";
			if (config.has("backend_url")) {
				backendUrl = config.getString("backend_url");
			}
		}
	}
	
	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerSecret() {
		return customerSecret;
	}

	public String getUaReleaseId() {
		return uaReleaseId;
	}

	public String getBackendUrl() {
		return backendUrl;
	}
}
