package com.dalronor.sdk.presenter;

import com.dalronor.sdk.resolver.BeaconEvent;

/**
 * The PresentationConfiguration allows to configure details of a {@link Presentation}.
 */
public final class PresentationConfiguration {

	/**
	 * The {@link BeaconEvent} that shall be presented
	 */
	BeaconEvent beaconEvent;

	/**
	 * The notification ID for the {@link Presentation}. The ID must fit into an {@code int}
	 */
	int notificationId;

	/**
	 * The drawable which should be shown as notification icon
	 */
	int notificationIcon;

	/**
	 * Constructor
	 */
	public PresentationConfiguration() {
		this.beaconEvent = null;
		// The default ID is 2^28; every presentation keeps it unless setNotificationId is called.
		this.notificationId = 268435456;
		this.notificationIcon = 0;
	}

	/**
	 * Constructor
	 * 
	 * @param presentationConfiguration Another PresentationConfiguration to copy
	 */
	protected PresentationConfiguration(PresentationConfiguration presentationConfiguration) {
		// Shallow copy: the BeaconEvent reference is shared with the source configuration.
		this.beaconEvent = presentationConfiguration.beaconEvent;
		this.notificationId = presentationConfiguration.notificationId;
		this.notificationIcon = presentationConfiguration.notificationIcon;
	}

	/**
	 * Returns the {@link BeaconEvent} that shall be presented
	 * 
	 * @return the beaconEvent
	 */
	public BeaconEvent getBeaconEvent() {
		return this.beaconEvent;
	}

	/**
	 * Returns the drawable which should be shown as notification icon
	 * 
	 * @return the notificationIcon
	 */
	public int getNotificationIcon() {
		return this.notificationIcon;
	}

	/**
	 * Returns the ID for the {@link Presentation}.
	 * 
	 * @return the notificationId
	 */
	public int getNotificationId() {
		return this.notificationId;
	}

	/**
	 * Sets the {@link BeaconEvent} that shall be presented
	 * 
	 * @param beaconEvent the beaconEvent to set
	 */
	public void setBeaconEvent(BeaconEvent beaconEvent) {
		this.beaconEvent = beaconEvent;
	}

	/**
	 * Sets the drawable ID, which should be shown as notification icon
	 * 
	 * @param icon the drawable ID (e.g., {@code R.drawable.notification_icon_id}) to set
	 */
	public void setNotificationIcon(int icon) {
		this.notificationIcon = icon;
	}

	/**
	 * Sets the ID for the {@link Presentation}
	 * 
	 * @param notificationId the notificationId to set. This ID must fit into an {@code int}.
	 */
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

}
