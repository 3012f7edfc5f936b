/*
 * Mutable settings for one scan: the beacon cluster, the event types as a bit mask, and the scan
 * duration.
 */
package com.dalronor.sdk.scanner;

import com.dalronor.sdk.cluster.BeaconCluster;

public final class ScanConfiguration {

	protected BeaconCluster beaconCluster;
	protected int eventMask;
	protected long scanDuration;

	public ScanConfiguration() {
		beaconCluster = null;
		// By default only entry events are reported; a mask of 3 would add exits, since ENTRY is 1
		// and EXIT is 2.
		eventMask = ScanEventType.ENTRY.getMask();
		// The default duration is 60,000, one minute in milliseconds.
		scanDuration = 60 * 1000;
	}

	protected ScanConfiguration(final ScanConfiguration configuration) {
		// Shallow copy: the cluster reference is shared with the source, not duplicated.
		beaconCluster = configuration.beaconCluster;
		eventMask = configuration.eventMask;
		scanDuration = configuration.scanDuration;
	}

	public BeaconCluster getBeaconCluster() {
		return beaconCluster;
	}

	public int getEventMask() {
		return eventMask;
	}

	public long getScanDuration() {
		return scanDuration;
	}

	public void setBeaconCluster(final BeaconCluster beaconCluster) {
		this.beaconCluster = beaconCluster;
	}

	/**
	 * Build the mask from ScanEventType bits, for example with ScanEventType.addToMask.
	 */
	public void setEventMask(final int eventMask) {
		this.eventMask = eventMask;
	}

	public void setScanDuration(final long scanDuration) {
		this.scanDuration = scanDuration;
	}

}
