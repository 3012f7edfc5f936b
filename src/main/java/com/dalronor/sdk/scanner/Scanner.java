package com.dalronor.sdk.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dalronor.sdk.cluster.BeaconCluster;
import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.exception.BluetoothNotAvailableException;
import com.dalronor.sdk.exception.SdkException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The {@link Scanner} is a singleton which runs logical {@link Scan}s on top of one Bluetooth low
 * energy scan. Requests and sightings are queued; every state change happens on its own
 * {@link EventQueueThread}, and listeners are called there.
 */
public final class Scanner {

	/**
	 * Own copy of the configuration given to {@link #getInstance(ScannerConfiguration)}
	 */
	final ScannerConfiguration configuration;

	/**
	 * The singleton instance of the {@link Scanner}
	 */
	static Scanner instance = null;

	/**
	 * Requests and sightings waiting for the queue thread. Filled from any thread.
	 */
	final Queue<ScannerMessage> eventQueue = new ConcurrentLinkedQueue<ScannerMessage>();

	/**
	 * The handling thread
	 */
	final EventQueueThread eventQueueThread;

	/**
	 * The callback given to the Bluetooth adapter
	 */
	final LeScanForwarder leScanForwarder;

	/**
	 * Running logical scans, guarded by {@link #scanLock}
	 */
	final List<Scan> scans;

	/**
	 * Lock order: scanLock is taken before listenerLock, never the other way round.
	 */
	final Object scanLock;

	final List<ScannerListener> listeners;

	/**
	 * Guards listeners. Listeners are called while it is held, often inside scanLock.
	 */
	final Object listenerLock;

	/**
	 * Beacons currently in range with their last sighting. The pending event is their exit, sent
	 * when a beacon has not been seen for the configured exit delay. Guarded by itself, because
	 * {@link #clearCache()} runs on the caller's thread.
	 */
	final Map<BeaconId, PendingScanEvent> presentBeacons;

	/**
	 * Whether the Bluetooth scan is on. Only used on the queue thread.
	 */
	boolean physicalScanRunning;

	private Scanner(ScannerConfiguration configuration) {
		// The thread is started only after all fields are set.
		this.eventQueueThread = new EventQueueThread(this);
		// The eventQueueThread is created first but started last, in the line below the copy of
		// the configuration.
		this.leScanForwarder = new LeScanForwarder(this);
		this.scanLock = new Object();
		this.scans = new ArrayList<Scan>();
		this.listenerLock = new Object();
		this.listeners = new ArrayList<ScannerListener>();
		this.presentBeacons = new HashMap<BeaconId, PendingScanEvent>();
		this.physicalScanRunning = false;

		this.configuration = new ScannerConfiguration(configuration);
		this.eventQueueThread.start();
	}

	/**
	 * Throws until {@link #getInstance(ScannerConfiguration)} has been called once.
	 */
	public static Scanner getInstance() {
		if (Scanner.instance == null) {
			throw new IllegalStateException("Scanner not initialized");
		}
		return Scanner.instance;
	}

	/**
	 * May be called only once; a second call throws.
	 */
	public static Scanner getInstance(ScannerConfiguration configuration) {
		if (Scanner.instance != null) {
			throw new IllegalStateException("Scanner already initialized");
		}
		Scanner.instance = new Scanner(configuration);
		return Scanner.instance;
	}

	/**
	 * Runs on the queue thread only.
	 */
	void handleMessage(ScannerMessage message) {
		// Listeners are called while scanLock is held. Other threads calling isScanRunning block
		// until they return.
		synchronized (this.scanLock) {
			Scan scan;
			switch (message.kind) {
				case LOGICAL_SCAN_START_REQUESTED:
					scan = (Scan) message.payload;
					// A scan that is already running is not started twice.
					if (!this.scans.contains(scan) && this.scans.add(scan)) {
						// updateScans measures the scan duration from this time; 0 marks a scan
						// that is not running.
						scan.startTime = System.currentTimeMillis();
						synchronized (this.listenerLock) {
							for (ScannerListener listener : this.listeners) {
								listener.onScanStarted(scan);
							}
						}
					}
					break;

				case LOGICAL_SCAN_STOP_REQUESTED:
					scan = (Scan) message.payload;
					// remove returns false for a scan that is not running, so a second stop
					// notifies no one.
					if (this.scans.remove(scan)) {
						scan.startTime = 0;
						// A stopped scan is reported through onScanFailed with the message "Scan
						// stopped".
						notifyScanFailed(scan, new SdkException("Scan stopped"));
					}
					break;

				case PHYSICAL_SCAN_STOP_REQUESTED:
					// Every logical scan ends, then the Bluetooth scan is switched off at once.
					for (Scan scanLocal : this.scans) {
						scanLocal.startTime = 0;
						notifyScanFailed(scanLocal, new SdkException("Scan stopped"));
					}
					// Cleared after the loop, because removing inside the for-each would throw
					// ConcurrentModificationException.
					this.scans.clear();
					// Stopped here at once, rather than on the next updatePhysicalScan.
					stopPhysicalScan();
					break;

				case EVENT_DETECTED:
					handleDetection((ScanEvent) message.payload);
					break;

				default:
			}
		}
	}

	/**
	 * A beacon that is not in range yet is an entry; every sighting refreshes its pending exit.
	 */
	private void handleDetection(ScanEvent detection) {
		PendingScanEvent pending;
		synchronized (this.presentBeacons) {
			pending = this.presentBeacons.get(detection.beaconId);
			if (pending == null) {
				// The stored event is the future exit: its mask is EXIT and its eventTime is the
				// last sighting.
				this.presentBeacons.put(detection.beaconId, new PendingScanEvent(this, detection.eventTime, ScanEventType.EXIT.getMask(), detection.rssi, detection.name));
			} else {
				// Moving eventTime forward pushes the exit back by one full exitEventDelay.
				pending.eventTime = detection.eventTime;
				pending.rssi = detection.rssi;
				pending.name = detection.name;
			}
		}
		if (pending == null) {
			// An entry has the same time as its eventTime and its last beacon time.
			dispatchEvent(new ScanEvent(detection.beaconId, detection.eventTime, detection.eventTime, ScanEventType.ENTRY.getMask(), detection.rssi, detection.name));
		}
	}

	/**
	 * Hands an event to every running scan whose cluster holds the beacon (a scan without a cluster
	 * takes every beacon) and whose mask asks for the event's type. Called with scanLock held.
	 */
	private void dispatchEvent(ScanEvent event) {
		for (Scan scan : this.scans) {
			BeaconCluster cluster = scan.configuration.beaconCluster;
			// The masks are combined with a bitwise AND, so a scan asking for both ENTRY and EXIT
			// receives both kinds.
			if (((scan.configuration.eventMask & event.eventMask) != 0) && ((cluster == null) || cluster.contains(event.beaconId))) {
				synchronized (this.listenerLock) {
					for (ScannerListener listener : this.listeners) {
						listener.onScanEventDetected(scan, event);
					}
				}
			}
		}
	}

	private void notifyScanFailed(Scan scan, Throwable throwable) {
		synchronized (this.listenerLock) {
			for (ScannerListener listener : this.listeners) {
				listener.onScanFailed(scan, throwable);
			}
		}
	}

	/**
	 * Finishes the scans whose duration has passed. Runs on the queue thread.
	 */
	void updateScans() {
		long now = System.currentTimeMillis();
		synchronized (this.scanLock) {
			Iterator<Scan> iterator = this.scans.iterator();
			while (iterator.hasNext()) {
				Scan scan = iterator.next();
				// Elapsed time is compared, not startTime + duration, which overflows for a
				// duration of Long.MAX_VALUE.
				if (now - scan.startTime >= scan.configuration.scanDuration) {
					iterator.remove();
					scan.startTime = 0;
					synchronized (this.listenerLock) {
						for (ScannerListener listener : this.listeners) {
							listener.onScanFinished(scan);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends an exit for every beacon not seen for the exit delay. Runs on the queue thread.
	 */
	void updatePendingExits() {
		long now = System.currentTimeMillis();
		// Exits are collected first and dispatched after presentBeacons is released. This way
		// scanLock is never taken while presentBeacons is held, which is the reverse of
		// handleDetection's order.
		List<ScanEvent> exits = new ArrayList<ScanEvent>();
		synchronized (this.presentBeacons) {
			Iterator<Map.Entry<BeaconId, PendingScanEvent>> iterator = this.presentBeacons.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<BeaconId, PendingScanEvent> entry = iterator.next();
				PendingScanEvent pending = entry.getValue();
				if (now - pending.eventTime >= this.configuration.exitEventDelay) {
					iterator.remove();
					// The exit is stamped with now, and keeps the last sighting as its last beacon
					// time. With a delay of 10000, a beacon last seen at t leaves at the first
					// check at or after t + 10000.
					exits.add(new ScanEvent(entry.getKey(), now, pending.eventTime, pending.eventMask, pending.rssi, pending.name));
				}
			}
		}
		if (!exits.isEmpty()) {
			synchronized (this.scanLock) {
				for (ScanEvent exit : exits) {
					dispatchEvent(exit);
				}
			}
		}
	}

	/**
	 * Keeps the Bluetooth scan on while at least one logical scan runs. Runs on the queue thread.
	 */
	void updatePhysicalScan() {
		boolean scanNeeded;
		synchronized (this.scanLock) {
			// Only the emptiness of the list is read under the lock; the Bluetooth calls below are
			// made outside it.
			scanNeeded = !this.scans.isEmpty();
		}
		if (scanNeeded && !this.physicalScanRunning) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				// no Bluetooth on this device: no scan can run
				synchronized (this.scanLock) {
					for (Scan scan : this.scans) {
						scan.startTime = 0;
						notifyScanFailed(scan, new BluetoothNotAvailableException());
					}
					this.scans.clear();
				}
			} else if (adapter.isEnabled()) {
				// While Bluetooth is off (e.g. still being switched on) this is tried again on the
				// next round.
				this.physicalScanRunning = adapter.startLeScan(this.leScanForwarder);
			}
		} else if (!scanNeeded && this.physicalScanRunning) {
			stopPhysicalScan();
		}
	}

	private void stopPhysicalScan() {
		// The flag makes a repeated stop do nothing.
		if (this.physicalScanRunning) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.stopLeScan(this.leScanForwarder);
			}
			// Cleared even when the adapter has gone away, so a later start is still attempted.
			this.physicalScanRunning = false;
		}
	}

	/**
	 * Called on the Bluetooth callback thread. Only iBeacon advertisements are queued; the layout
	 * is UUID at bytes 9-24, major at 25-26 and minor at 27-28, big-endian.
	 */
	void handleLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (ScanHelper.matchesBeaconPrefix(scanRecord)) {
			// The buffer starts at byte 9; the two getLong calls read bytes 9-16 and 17-24.
			ByteBuffer buffer = ByteBuffer.wrap(scanRecord, 9, 16);
			UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
			// & 0xFF undoes sign extension. Bytes 0x01 and 0xF4 give 500.
			int majorId = ((scanRecord[25] & 0xFF) << 8) | (scanRecord[26] & 0xFF);
			int minorId = ((scanRecord[27] & 0xFF) << 8) | (scanRecord[28] & 0xFF);
			long now = System.currentTimeMillis();
			// A mask of 0 matches no scan; handleDetection turns the sighting into an entry or a
			// refresh.
			ScanEvent detection = new ScanEvent(new BeaconId(uuid, majorId, minorId), now, now, 0, rssi, ScanHelper.extractName(scanRecord));
			// Only queued here, so no lock is taken on the Bluetooth thread.
			this.eventQueue.add(new ScannerMessage(this, ScanRequestKind.EVENT_DETECTED, detection));
		}
	}

	public void addScannerListener(ScannerListener listener) {
		synchronized (this.listenerLock) {
			this.listeners.add(listener);
		}
	}

	/**
	 * The scan is not started and not tracked until {@link Scan#start()} is called.
	 */
	public Scan createScan(ScanConfiguration configuration) {
		return new Scan(this, configuration);
	}

	/**
	 * Reflects what the queue thread has handled so far; a scan whose start is still queued reads
	 * false.
	 */
	public boolean isScanRunning(Scan scan) {
		synchronized (this.scanLock) {
			return this.scans.contains(scan);
		}
	}

	public void startScan(Scan scan) {
		// Asynchronous. onScanStarted tells when the scan is actually running.
		this.eventQueue.add(new ScannerMessage(this, ScanRequestKind.LOGICAL_SCAN_START_REQUESTED, scan));
	}

	public void stopScan(Scan scan) {
		// Asynchronous. The stop is reported through onScanFailed with "Scan stopped".
		this.eventQueue.add(new ScannerMessage(this, ScanRequestKind.LOGICAL_SCAN_STOP_REQUESTED, scan));
	}

	/**
	 * Stops every running scan and the Bluetooth scan. The {@link Scan} objects can be started
	 * again.
	 */
	public void stopAllScans() {
		this.eventQueue.add(new ScannerMessage(this, ScanRequestKind.PHYSICAL_SCAN_STOP_REQUESTED, null));
	}

	/**
	 * Forgets the beacons in range, so the next sighting of each is a new entry.
	 */
	public void clearCache() {
		synchronized (this.presentBeacons) {
			// No exit is sent for the beacons forgotten here.
			this.presentBeacons.clear();
		}
	}

}
