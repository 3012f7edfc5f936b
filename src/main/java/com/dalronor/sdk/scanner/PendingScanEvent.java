/*
 * Mutable record of a detection's time, event mask, signal strength and name, tied to one scanner.
 */
package com.dalronor.sdk.scanner;

class PendingScanEvent {

	final Scanner scanner;
	long eventTime;
	int eventMask;
	int rssi;
	String name;

	PendingScanEvent(final Scanner scanner, final long eventTime, final int eventMask, final int rssi, final String name) {
		this.scanner = scanner;
		this.eventTime = eventTime;
		this.eventMask = eventMask;
		this.rssi = rssi;
		this.name = name;
	}

	/**
	 * Copies the four values from other but binds the copy to the supplied scanner, not to
	 * other's.
	 */
	PendingScanEvent(final Scanner scanner, final PendingScanEvent other) {
		this.scanner = scanner;
		this.eventTime = other.eventTime;
		this.eventMask = other.eventMask;
		this.rssi = other.rssi;
		this.name = other.name;
	}

}
