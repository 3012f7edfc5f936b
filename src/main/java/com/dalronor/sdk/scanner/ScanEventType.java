/*
 * Event kinds as distinct bits, so several can share one int mask.
 */
package com.dalronor.sdk.scanner;

public enum ScanEventType {

	ENTRY(1), EXIT(2);

	private final int mask;

	private ScanEventType(final int mask) {
		this.mask = mask;
	}

	/**
	 * ORs in the type's bit; adding ENTRY to 2 gives 3, and adding it twice changes nothing.
	 */
	public static int addToMask(final int currentMask, final ScanEventType eventType) {
		return currentMask | eventType.mask;
	}

	public int getMask() {
		return mask;
	}

}
