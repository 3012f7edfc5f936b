/*
 * General unchecked SDK error; Presenter builds it with the message "Presentation stopped" for
 * each stopped presentation, whether stopped singly or in a full stop.
 */
package com.dalronor.sdk.exception;

/**
 * Generic SDK exception
 */
public class SdkException extends RuntimeException {

	public SdkException() {
		super();
	}

	public SdkException(String detailMessage) {
		super(detailMessage);
	}

	public SdkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SdkException(Throwable throwable) {
		super(throwable);
	}

}
