/*
 * Loads the sessions screen options from the "config" JSON object, giving each field a default and
 * overwriting it only when its key exists. Defaults are off or zero except showStarInList, which
 * defaults on; with a null configuration every field keeps its Java default, so showStarInList
 * then reads false.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsScreenConfiguration extends EventConfiguration {
	private boolean reminderEnabled;
	private int reminderDuration;
	private boolean orderByTitleEnabled;
	private boolean showSubsessionsInLocation;
	private boolean showStarInList;
	private boolean showSpeakersInList;

	public SessionsScreenConfiguration(String eventIdentifier) {
		super(eventIdentifier);
		
		packageName = "android_sessions_screen";
	}

	@Override
	protected void populateConfigurationValues() throws JSONException {
		if (configuration != null) {
			JSONObject config = configuration.getJSONObject("config");

			reminderEnabled = false;
			if (config.has("reminders_enabled"))
				reminderEnabled = config.getBoolean("reminders_enabled");

			reminderDuration = 0;
			if (config.has("reminders_interval"))
				reminderDuration = Integer.parseInt(config.getString("reminders_interval"));
			
			orderByTitleEnabled = false;
			if (config.has("sessions_ordered_by_title"))
				orderByTitleEnabled = config.getBoolean("sessions_ordered_by_title");

			showSubsessionsInLocation = false;
			if (config.has("show_subsessions_in_locations"))
				showSubsessionsInLocation = config.getBoolean("show_subsessions_in_locations");
			
			showStarInList = true;
			if (config.has("show_star_in_list"))
				showStarInList = config.getBoolean("show_star_in_list");
			
			showSpeakersInList = false;
			if (config.has("show_speakers_in_list"))
				showSpeakersInList = config.getBoolean("show_speakers_in_list");
		}
	}

	public boolean isReminderEnabled() {
		return reminderEnabled;
	}
	
	/**
	 * Zero when reminders_interval is absent, and zero also when the configuration is null.
	 */
	public int getReminderDuration() {
		return reminderDuration;
	}
	
	public boolean isOrderByTitleEnabled() {
		return orderByTitleEnabled;
	}

	public boolean isShowSubsessionsInLocationEnabled() {
		return showSubsessionsInLocation;
	}

	public boolean isShowStarInListEnabled() {
		return showStarInList;
	}
	
	public boolean isShowSpeakersInListEnabled() {
		return showSpeakersInList;
	}
}
