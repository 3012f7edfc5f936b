/*
 * Handle for one scan that asks its scanner whether it is running and asks it to start or stop it.
 */
package com.dalronor.sdk.scanner;

public final class Scan {

	final ScanConfiguration configuration;
	final Scanner scanner;
	long startTime;

	protected Scan(final Scanner scanner, final ScanConfiguration configuration) {
		// Copying here means later setter calls on the caller's configuration leave this scan
		// unchanged.
		this.configuration = new ScanConfiguration(configuration);
		this.scanner = scanner;
		startTime = 0;
	}

	public boolean isRunning() {
		return scanner.isScanRunning(this);
	}

	public void start() {
		scanner.startScan(this);
	}

	public void stop() {
		scanner.stopScan(this);
	}

}
