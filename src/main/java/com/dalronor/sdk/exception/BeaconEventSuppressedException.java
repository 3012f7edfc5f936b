/*
 * Unchecked exception that Presentation passes to postPresentationFailed when
 * checkAndSetSuppressed() on the beacon event returns true.
 */
package com.dalronor.sdk.exception;

/**
 * Exception to throw if an event is suppressed
 */
public class BeaconEventSuppressedException extends RuntimeException {

	/**
	 * Presentation uses this no-argument form, leaving the message and cause null.
	 */
	public BeaconEventSuppressedException() {
		super();
	}

	public BeaconEventSuppressedException(String detailMessage) {
		super(detailMessage);
	}

	public BeaconEventSuppressedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BeaconEventSuppressedException(Throwable throwable) {
		super(throwable);
	}

}
