/*
 * Adapts the Android LE scan callback to the scanner, passing each advertisement's device, signal
 * strength and raw record unchanged to handleLeScan.
 */
package com.dalronor.sdk.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanForwarder implements BluetoothAdapter.LeScanCallback {

	final Scanner scanner;

	LeScanForwarder(final Scanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		scanner.handleLeScan(device, rssi, scanRecord);
	}

}
