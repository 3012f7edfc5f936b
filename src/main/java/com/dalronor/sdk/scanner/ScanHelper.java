/*
 * Static helpers over a raw BLE advertisement record: one checks for the iBeacon prefix, the other
 * reads a length-prefixed ASCII name at a fixed offset.
 */
package com.dalronor.sdk.scanner;

import java.nio.charset.Charset;

public final class ScanHelper {

	private static final byte[] iBeaconPrefix = new byte[] {
		(byte) 0xff, (byte) 0x4c, (byte) 0x00, // Apple, Inc.
		(byte) 0x02, // iBeacon
	};

	private ScanHelper() {
	}

	protected static String extractName(final byte[] scanRecord) {
		String result = null;
		// Offset 30 holds the name's length and the name starts at 31; a length of 5 needs at
		// least 36 bytes, otherwise the result is null.
		if (scanRecord.length >= 31) {
			int nameLength = scanRecord[30] & 0xFF;
			if (scanRecord.length >= 31 + nameLength) {
				byte[] nameBytes = new byte[nameLength];
				System.arraycopy(scanRecord, 31, nameBytes, 0, nameLength);
				result = new String(nameBytes, Charset.forName("US-ASCII"));
			}
		}
		return result;
	}

	protected static boolean matchesBeaconPrefix(final byte[] scanRecord) {
		// The four prefix bytes are compared at offsets 4 to 7 of a record of at least 29 bytes.
		if (scanRecord == null || scanRecord.length < 29) {
			return false;
		}
		for (int i = 0; i < iBeaconPrefix.length; i++) {
			if (scanRecord[i + 4] != iBeaconPrefix[i]) {
				return false;
			}
		}
		return true;
	}

}
