/*
 * Unchecked exception that Presentation passes to postPresentationFailed when the beacon event
 * reports itself expired, before any notification is built.
 */
package com.dalronor.sdk.exception;

/**
 * Exception to throw if an event has expired
 */
public class BeaconEventExpiredException extends RuntimeException {

	/**
	 * Presentation uses this no-argument form, so the message and cause stay null.
	 */
	public BeaconEventExpiredException() {
		super();
	}

	public BeaconEventExpiredException(String detailMessage) {
		super(detailMessage);
	}

	public BeaconEventExpiredException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BeaconEventExpiredException(Throwable throwable) {
		super(throwable);
	}

}
