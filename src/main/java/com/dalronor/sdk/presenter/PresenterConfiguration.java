package com.dalronor.sdk.presenter;

import android.app.Application;

/**
 * A PresenterConfiguration can be used to store and access all external parameters to the SDK. Note that it won't make
 * sense to change the {@link PresenterConfiguration} after the SDK has been initialized.
 */
public final class PresenterConfiguration {

	/**
	 * The SDK will use this application context
	 */
	Application application = null;

	/**
	 * Returns the {@link Application} for this configuration. If no {@link Application} is set, {@code null} is
	 * returned.
	 * 
	 * @return The {@link Application}, or {@code null} if unset.
	 */
	public Application getApplication() {
		// May return null, and Presentation uses the application without checking, so it must be
		// set before notifications are shown.
		return this.application;
	}

	/**
	 * Sets the {@link Application} for this configuration.
	 * 
	 * @param application The {@link Application} for the configuration
	 */
	public void setApplication(Application application) {
		this.application = application;
	}

}
