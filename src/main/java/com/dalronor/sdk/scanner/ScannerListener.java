package com.dalronor.sdk.scanner;

/**
 * Receives the state changes and events of scans. Called on the Scanner's queue thread, not on the
 * UI thread.
 */
public interface ScannerListener {

	void onScanEventDetected(Scan scan, ScanEvent scanEvent);

	/**
	 * Implementations that touch views must post to the UI thread themselves, since this runs on
	 * the queue thread.
	 */
	void onScanFailed(Scan scan, Throwable throwable);

	void onScanFinished(Scan scan);

	void onScanStarted(Scan scan);

}
