/*
 * Unchecked exception Presentation reports when ActionType.fromId returns null or the action
 * switch falls to its default branch.
 */
package com.dalronor.sdk.exception;

/**
 * Exception to mark unknown action types
 */
public class UnknownActionTypeException extends RuntimeException {

	public UnknownActionTypeException() {
		super();
	}

	public UnknownActionTypeException(String detailMessage) {
		super(detailMessage);
	}

	public UnknownActionTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * The message becomes the cause's toString(), or null when the cause is null.
	 */
	public UnknownActionTypeException(Throwable throwable) {
		super(throwable);
	}

}
