/*
 * Unchecked exception Presentation reports for known action types it cannot show: STRING,
 * STRING_LIST, STRING_MAP, BINARY and BINARY_LIST.
 */
package com.dalronor.sdk.exception;

/**
 * Exception to mark unsupported (but known) action types
 */
public class UnsupportedActionTypeException extends RuntimeException {

	/**
	 * Presentation uses this form, so the message and cause stay null.
	 */
	public UnsupportedActionTypeException() {
		super();
	}

	public UnsupportedActionTypeException(String detailMessage) {
		super(detailMessage);
	}

	public UnsupportedActionTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnsupportedActionTypeException(Throwable throwable) {
		super(throwable);
	}

}
