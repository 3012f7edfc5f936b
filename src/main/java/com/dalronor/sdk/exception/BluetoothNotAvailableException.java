/*
 * Unchecked exception signalling that Bluetooth is unavailable; it adds nothing to
 * RuntimeException but its type, so callers can catch it by class.
 */
package com.dalronor.sdk.exception;

/**
 * Exception to throw if Bluetooth is not available
 */
public class BluetoothNotAvailableException extends RuntimeException {

	public BluetoothNotAvailableException() {
		super();
	}

	public BluetoothNotAvailableException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the throwable as the cause, so its stack trace is reported along with this one.
	 */
	public BluetoothNotAvailableException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BluetoothNotAvailableException(Throwable throwable) {
		super(throwable);
	}

}
