/*
 * Starts a Scanner on one region with a 500 ms exit delay, waits until it registers an LE scan
 * callback on the Robolectric adapter, then feeds advertisement records straight into that
 * callback. The listener puts each event on a queue, and the tests poll that queue with timeouts.
 * They check which records become events and when an exit follows the last sighting.
 */
package com.dalronor.sdk.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.cluster.NetmaskBeaconCluster;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One scan for a beacon region (entries and exits) over the Bluetooth adapter, with a short exit
 * delay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	static final UUID REGION = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

	private final BlockingQueue<ScanEvent> events = new LinkedBlockingQueue<ScanEvent>();

	@Before
	public void startScan() throws Exception {
		ScannerConfiguration configuration = new ScannerConfiguration();
		configuration.setApplication(RuntimeEnvironment.getApplication());
		configuration.setExitEventDelay(500);
		// Dropping the stored instance lets getInstance build a scanner from this configuration.
		Scanner.instance = null;
		Scanner scanner = Scanner.getInstance(configuration);
		scanner.addScannerListener(new ScannerListener() {
			public void onScanEventDetected(Scan scan, ScanEvent event) {
				events.add(event);
			}
			public void onScanFailed(Scan scan, Throwable failure) {
			}
			public void onScanFinished(Scan scan) {
			}
			public void onScanStarted(Scan scan) {
			}
		});
		ScanConfiguration region = new ScanConfiguration();
		// A 128-bit mask fixes only the UUID, so every major and minor of the region counts.
		region.setBeaconCluster(new NetmaskBeaconCluster(new BeaconId(REGION, 0, 0), 128));
		region.setEventMask(ScanEventType.ENTRY.getMask() | ScanEventType.EXIT.getMask());
		region.setScanDuration(Long.MAX_VALUE);
		BluetoothAdapter.getDefaultAdapter().enable();
		scanner.createScan(region).start();
		// Waits up to 100 × 20 ms, about 2 s, for a callback to appear, since see reaches only the
		// callbacks already registered.
		for (int i = 0; i < 100 && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(); i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void stopScanner() {
		Scanner.getInstance().eventQueueThread.interrupt();
		Scanner.instance = null;
	}

	/** An iBeacon advertisement (flags, Apple's iBeacon data), followed by a name when there is one. */
	static byte[] iBeacon(UUID uuid, int major, int minor, String name) {
		// 9 header bytes, 16 for the UUID, 2 each for major and minor and 1 final byte make 30. A
		// name adds a length byte and its characters, hence 31 + length.
		ByteBuffer record = ByteBuffer.allocate(name == null ? 30 : 31 + name.length());
		record.put(new byte[] { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 });
		record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		// The short casts keep the low 16 bits, so 0x8001 and 0xfffe go in as their two bytes and
		// must be read back unsigned.
		record.putShort((short) major).putShort((short) minor).put((byte) -59);
		if (name != null) {
			record.put((byte) name.length()).put(name.getBytes());
		}
		return record.array();
	}

	private void see(byte[] record) {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			// The device is null and the RSSI is -70, passed as the callback's own argument; the
			// test expects events to carry this value.
			callback.onLeScan(null, -70, record);
		}
	}

	@Test
	public void iBeaconsOfTheRegionAreParsedAndOtherAdvertisementsIgnored() throws Exception {
		// an Eddystone frame, an iBeacon of another region, then one of the region with a name
		see(new byte[] { 0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe, 0x15, 0x16, (byte) 0xaa, (byte) 0xfe, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0 });
		see(iBeacon(UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0"), 1, 1, null));
		see(iBeacon(REGION, 0x8001, 0xfffe, "Hall 1"));

		ScanEvent entry = events.poll(2, TimeUnit.SECONDS);
		assertEquals(new BeaconId(REGION, 0x8001, 0xfffe), entry.getBeaconId());
		assertEquals(ScanEventType.ENTRY.getMask(), entry.getEventMask());
		assertEquals("Hall 1", entry.getName());
		assertEquals(-70, entry.getRssi());
		// 300 ms is shorter than the exit delay, so no exit is due yet, and the two other records
		// made no event.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void aBeaconLeavesOnlyAfterTheExitDelayFromItsLastSighting() throws Exception {
		see(iBeacon(REGION, 1, 1, null));
		assertEquals(ScanEventType.ENTRY.getMask(), events.poll(2, TimeUnit.SECONDS).getEventMask());
		Thread.sleep(300);
		long lastSeen = System.currentTimeMillis();
		see(iBeacon(REGION, 1, 1, null));
		// 350 ms after the second sighting is still within the 500 ms delay, although about 650 ms
		// have passed since the first.
		assertNull("still in range", events.poll(350, TimeUnit.MILLISECONDS));

		ScanEvent exit = events.poll(2, TimeUnit.SECONDS);
		assertEquals(ScanEventType.EXIT.getMask(), exit.getEventMask());
		// The exit is timed from the last sighting: at least 500 ms after a time no earlier than
		// lastSeen.
		assertTrue(exit.getLastBeaconTime() >= lastSeen && exit.getEventTime() - exit.getLastBeaconTime() >= 500);
		// seen again, it enters again
		see(iBeacon(REGION, 1, 1, null));
		assertEquals(ScanEventType.ENTRY.getMask(), events.poll(2, TimeUnit.SECONDS).getEventMask());
	}
}
