/*
 * Mutable scanner-wide settings: the Android application and the exit-event delay.
 */
package com.dalronor.sdk.scanner;

import android.app.Application;

public final class ScannerConfiguration {

	Application application;
	long exitEventDelay;

	public ScannerConfiguration() {
		application = null;
		// The default exit-event delay is 15,000, 15 seconds if read as milliseconds.
		exitEventDelay = 15 * 1000;
	}

	protected ScannerConfiguration(final ScannerConfiguration configuration) {
		// Copies both fields; the application reference is shared, not duplicated.
		application = configuration.application;
		exitEventDelay = configuration.exitEventDelay;
	}

	public Application getApplication() {
		return application;
	}

	public long getExitEventDelay() {
		return exitEventDelay;
	}

	public void setApplication(final Application application) {
		this.application = application;
	}

	public void setExitEventDelay(final long exitEventDelay) {
		this.exitEventDelay = exitEventDelay;
	}

}
