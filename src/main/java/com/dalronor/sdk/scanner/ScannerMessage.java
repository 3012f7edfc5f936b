/*
 * Queue entry whose final fields pair a request kind with an untyped payload for the scanner to
 * handle.
 */
package com.dalronor.sdk.scanner;

class ScannerMessage {

	final Scanner scanner;
	final ScanRequestKind kind;
	final Object payload;

	ScannerMessage(final Scanner scanner, final ScanRequestKind kind, final Object payload) {
		this.scanner = scanner;
		this.kind = kind;
		this.payload = payload;
	}

}
