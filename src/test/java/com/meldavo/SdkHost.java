package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for the push, location and beacon SDKs, on top of AppHost: a started service
 * that stays one instance until it stops itself (as Android runs it), broadcasts to the manifest's
 * receivers, Bluetooth LE switched on with iBeacon advertisements handed to the
 * registered scan callbacks, and waiting for the SDKs' own threads.
 */
public class SdkHost extends AppHost {
	/** The beacon region of the sample's beacons.json. */
	public static final UUID SAMPLE_REGION = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

	/**
	 * There is one controller per service class, kept until that service stops itself.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<Class<?>, ServiceController<? extends Service>>();

	public SdkHost() {
		// the SDK singletons live as long as the process: each test is a new process for the app
		for (String[] field : new String[][] { { "com.dalronor.sdk.scanner.Scanner", "instance", "eventQueueThread" },
				{ "com.dalronor.sdk.resolver.Resolver", "instance", "queueHandler" }, { "com.meldavo.dalronor.DalronorManager", "instance", null },
				{ "android.support.v4.content.LocalBroadcastManager", "mInstance", null } }) {
			try {
				Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
				instance.setAccessible(true);
				// The thread is interrupted before the singleton is cleared, since afterwards
				// nothing reaches it.
				if (instance.get(null) != null && field[2] != null) {
					Field thread = instance.getType().getDeclaredField(field[2]);
					thread.setAccessible(true);
					((Thread) thread.get(instance.get(null))).interrupt();
				}
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				// A renamed field fails the test rather than carrying state into the next one.
				throw new AssertionError(e);
			}
		}
	}

	/** A device with Bluetooth LE, as the beacon SDK needs; call before launch. */
	public void bluetoothLe() {
		// This must be set before launch, so the app sees the feature when it starts.
		shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** A started service stays one instance until it stops itself. */
	@Override
	protected void startService(Class<? extends Service> serviceClass, Intent intent) {
		ServiceController<? extends Service> service = running.get(serviceClass);
		if (service == null) {
			service = Robolectric.buildService(serviceClass, intent).create();
			running.put(serviceClass, service);
		}
		// The existing instance gets each new intent. The startId is always 1.
		service.withIntent(intent).startCommand(0, 1);
	}

	@Override
	public void runStartedServices() {
		super.runStartedServices();
		// The keys are copied because entries are removed while iterating. Removing through the
		// live key set would throw ConcurrentModificationException.
		for (Class<?> serviceClass : new ArrayList<Class<?>>(running.keySet())) {
			if (shadowOf(running.get(serviceClass).get()).isStoppedBySelf()) {
				running.remove(serviceClass).destroy();
			}
		}
	}

	/** Like open(), with the list going to the background, handing back the event's controller. */
	public ActivityController<MainActivity> openEvent(ActivityController<EventsListActivity> list) throws InterruptedException {
		rows(list.get())[0].findViewById(R.id.btnOpenDownload).performClick();
		idle();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// The list is taken to stopped, as when the event screen covers it.
		list.pause().stop();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		awaitEventScreen(controller.get());
		return controller;
	}

	/** Runs the main looper and started services until the condition holds (the SDKs work on threads of their own). */
	public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The wait is at most 200 rounds of 50 ms, about 10 s plus the idling time.
		for (int i = 0; i < 200; i++) {
			idle();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Sends a broadcast (e.g. a push) to the receivers the manifest declares, and delivers it. */
	public void broadcast(Intent intent) {
		application.sendBroadcast(intent);
		idle();
		runStartedServices();
	}

	/** Hands an iBeacon advertisement of the beacon to every registered LE scan callback. */
	public int advertise(UUID uuid, int major, int minor) {
		// These are the same 30 bytes as ScannerTest's iBeacon with no name.
		ByteBuffer record = ByteBuffer.allocate(30);
		record.put(new byte[] { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 });
		record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		record.putShort((short) major).putShort((short) minor).put((byte) -59);
		int callbacks = 0;
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(null, -60, record.array());
			callbacks++;
		}
		// Zero means no scan had registered a callback, so nothing was seen.
		return callbacks;
	}
}
