/*
 * Reads beacon identifiers from a beacons.json config file into netmask clusters, turns each
 * cluster into an entry-only scan on the Dalronor Scanner, and reacts to scan events by throttling
 * per beacon and then asking the Resolver for a resolution. When a resolution finishes, the
 * beacon's URI message is stored as a MegMessage and broadcast to DalronorNotificationReceiver.
 * The manager registers itself as scanner and resolver listener only in prepareScans, so no
 * callbacks arrive before the first startDalronorScanning. Shared preferences written here are
 * also read by the settings fragment and start screen to know whether the user enabled scanning.
 */
package com.meldavo.dalronor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.MegMessage;
import com.meldavo.message.MegMessageManager;
import com.meldavo.receiver.DalronorNotificationReceiver;
import com.meldavo.utils.Utils;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.cluster.NetmaskBeaconCluster;
import com.dalronor.sdk.resolver.BeaconEvent;
import com.dalronor.sdk.resolver.Resolution;
import com.dalronor.sdk.resolver.ResolutionConfiguration;
import com.dalronor.sdk.resolver.Resolver;
import com.dalronor.sdk.resolver.ResolverListener;
import com.dalronor.sdk.scanner.Scan;
import com.dalronor.sdk.scanner.ScanConfiguration;
import com.dalronor.sdk.scanner.ScanEvent;
import com.dalronor.sdk.scanner.ScanEventType;
import com.dalronor.sdk.scanner.Scanner;
import com.dalronor.sdk.scanner.ScannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dalronor Manager
 *
 */
public class DalronorManager implements ScannerListener, ResolverListener {

    Context context;
     

    /**
     * Single shared instance; getInstance keeps the Context from its first call, and the contexts
     * of later callers are ignored.
     */
    static DalronorManager instance = null;

    private File beaconJsonDirectory;

    /**
     * Maps a "beaconId_major_minor" key to the time in milliseconds when an event from that beacon
     * was last let through to resolution; clearCache empties it.
     */
    private Hashtable<String, Long> resolvedBeaconEvents = new Hashtable<String, Long>();

    /**
     * Holds one cluster per entry in beacons.json and is filled once, from the constructor.
     */
    private ArrayList<NetmaskBeaconCluster> beaconCluster = new ArrayList<NetmaskBeaconCluster>();

    /**
     * Holds one Scan per cluster, built by prepareScans only while the list is empty, so later
     * starts reuse the same scans.
     */
    private ArrayList<Scan> scans = new ArrayList<Scan>();

    public DalronorManager(Context context) {
        this.context = context;
        createScanConfiguration();
    }


    public static DalronorManager getInstance(Context context) {
        if (instance == null) {
            instance = new DalronorManager(context);
        }

        return instance;
    }

    private void createScanConfiguration() {
        try {
            // Any exception here, such as a missing file, a missing key, an invalid UUID or a
            // non-integer major, is printed and ends the loop, so entries before the failing one
            // stay in beaconCluster and the rest are skipped.
            beaconJsonDirectory = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
            File beaconsConfigFile = new File(beaconJsonDirectory, "android_app_config/beacons.json");
            JSONArray json = Utils.getJSONObjectFromJSONFile(beaconsConfigFile)
                    .getJSONArray(DalronorConstants.BEACONS_JSON_ARRAY);


            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);

                String major = object.getString(DalronorConstants.BEACONS_JSON_MAJOR_KEY);
                String minor = object.getString(DalronorConstants.BEACONS_JSON_MINOR_KEY);
                String uuid = object.getString(DalronorConstants.BEACONS_JSON_UUID_KEY);
                System.out.println("uuid......" + uuid);
                // Major and minor are read as strings and parsed to int; for example
                // "major":"1","minor":"2" gives a BeaconId with major 1 and minor 2.
                BeaconId id = new BeaconId(UUID.fromString(uuid), Integer.parseInt(major), Integer.parseInt(minor));
                NetmaskBeaconCluster cluster = new NetmaskBeaconCluster(id, 128);
                beaconCluster.add(cluster);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A failed SDK initialisation is only printed, so the three preference flags are still set to
     * true and scanning still starts.
     */
    public void startDalronor() {
        try {
            MultiEventsApplication.getInstance().initialializeDalronor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean(DalronorConstants.DALRONOR_START_SCREEN_DISPLAYED, true).commit();
        EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean(DalronorConstants.DALRONOR_SETTINGS_SELECTION_ENABLED, true).commit();
        EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean(DalronorConstants.DALRONOR_SCANNING_STARTED, true).commit();

        startDalronorScanning();
    }

    /**
     * BluetoothAdapter.enable only requests the change and returns before the adapter is on, so
     * the scans below can start while Bluetooth is still switching on.
     */
    public void startDalronorScanning() {
        if (!isBluetoothEnabled()) {
            enableBluetooth();
        }

        // The list is never null because the field is initialised; if beaconCluster is empty,
        // scans stays empty and prepareScans runs again on every start.
        if(scans==null || scans.size()==0){
            prepareScans();
        }

        enableBeaconsScan();
    }

    /**
     * Clears only the settings flag; DALRONOR_SCANNING_STARTED stays true.
     */
    public void stopDalronorScanning() {

        EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean(DalronorConstants.DALRONOR_SETTINGS_SELECTION_ENABLED, false).commit();
          // stopAllScans stops every scan on the Scanner singleton, not only the ones in the scans
          // list.
          disableBeaconsScan();

    }

    /**
     * Each scan reports ENTRY events only and is given Long.MAX_VALUE as its duration; this also
     * registers the listeners that later deliver onScanEventDetected and onResolutionFinished.
     */
    private void prepareScans() {
        Scanner.getInstance().addScannerListener(this);
        Resolver.getInstance().addResolverListener(this);

        for (NetmaskBeaconCluster cluster : beaconCluster) {
            ScanConfiguration scanConfiguration = new ScanConfiguration();
            scanConfiguration.setBeaconCluster(cluster);
            scanConfiguration.setEventMask(ScanEventType.ENTRY.getMask());
            scanConfiguration.setScanDuration(Long.MAX_VALUE);
            Scan scan = Scanner.getInstance().createScan(scanConfiguration);
            scans.add(scan);
        }
    }

    private void enableBeaconsScan() {
        for (Scan scan : scans) {
            scan.start();
        }
    }

    public void disableBeaconsScan() {
        Scanner.getInstance().stopAllScans();
    }

    /**
     * Clears the SDK caches and the per-beacon throttle, so the next event from any beacon passes
     * resolveBeaconScan at once.
     */
    protected void clearCache() {
        System.out.println("Clear cache");
        Scanner.getInstance().clearCache();
        Resolver.getInstance().clearCache();
        resolvedBeaconEvents.clear();
    }


    /**
     * Same checks as isSDKAvailable plus the user's settings flag, which defaults to true when
     * never stored, so a fresh install counts as enabled if beacons are on, BLE exists and an API
     * key is set.
     */
    public boolean isSDKEnabled() {
        if (EventsManager.getInstance().isBeaconsEnabled()
                && isLEBluetoothAvailable()
                && !TextUtils.isEmpty(EventsManager.getInstance().getBeaconsApiKey())
                && EventsManager.getEventSharedPreferences(context.getApplicationContext()).getBoolean(DalronorConstants.DALRONOR_SETTINGS_SELECTION_ENABLED, true))
            return true;

        return false;
    }

    public boolean isSDKAvailable() {
        if (EventsManager.getInstance().isBeaconsEnabled()
                && isLEBluetoothAvailable()
                && !TextUtils.isEmpty(EventsManager.getInstance().getBeaconsApiKey()))
            return true;

        return false;
    }

    /**
     * Returns false on a device with no Bluetooth adapter.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else
            return false;
    }


    private boolean isLEBluetoothAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        }
    }


    @Override
    public void onResolutionFailed(Resolution resolution,
                                   Throwable resolutionFailedException) {
        System.out.println("Dalronor Resolution Failed");
    }

    @Override
    public void onResolutionFinished(Resolution resolution,
                                     BeaconEvent beaconEvent) {
        System.out.println("Dalronor Resolution Finished");

        sendDalronorBroadcastNotification(context, beaconEvent);

    }

    @Override
    public void onScanEventDetected(Scan scan, ScanEvent scanEvent) {
        System.out.println("Dalronor Scan Event Detected");
        // Only events that pass the per-beacon time throttle reach the Resolver; the rest are
        // dropped.
        if (resolveBeaconScan(scanEvent)) {
            resolveScanEvent(scanEvent);
        }
    }

    @Override
    public void onScanFailed(Scan scan, Throwable scanFailedException) {
        System.out.println("Dalronor Scan Failed");
    }

    @Override
    public void onScanFinished(Scan scan) {
        System.out.println("Dalronor Scan Finished");
    }

    @Override
    public void onScanStarted(Scan scan) {
        System.out.println("Dalronor Scan Started");
    }

    private void resolveScanEvent(ScanEvent scanEvent) {
        ResolutionConfiguration resolutionConfiguration = new ResolutionConfiguration();
        resolutionConfiguration.setScanEvent(scanEvent);
        Resolution resolution = Resolver.getInstance().createResolution(resolutionConfiguration);
        Resolver.getInstance().startResolution(resolution);
    }

    /**
     * The setting is in seconds and becomes milliseconds; with 300 it is 300000 ms: first sighting
     * at t=0 is stored and allowed, one at t=200000 is refused without updating the time, one at
     * t=300001 is allowed and stored. The interval therefore counts from the last allowed event,
     * not the last sighting.
     */
    private boolean resolveBeaconScan(ScanEvent scanEvent) {

        long timeInterval = Long.valueOf(EventsManager.getInstance().getBeaconsMessagesExpirationTimeInterval()) * 1000;

        boolean response;
        long now = Calendar.getInstance().getTimeInMillis();

        // The key joins the BeaconId text with its major and minor ids.
        String beaconFullIdentifier = scanEvent.getBeaconId().toString() + "_" + scanEvent.getBeaconId().getMajorId() + "_" + scanEvent.getBeaconId().getMinorId();

        if (!resolvedBeaconEvents.containsKey(beaconFullIdentifier)) {
            resolvedBeaconEvents.put(beaconFullIdentifier, now);
            response = true;
        } else {
            long beaconLastSeenTime = resolvedBeaconEvents.get(beaconFullIdentifier);
            long timePassed = now - beaconLastSeenTime;
            if (timeInterval < timePassed) {
                resolvedBeaconEvents.put(beaconFullIdentifier, now);
                response = true;
            } else {
                response = false;
            }
        }
        return response;
    }


    private void sendDalronorBroadcastNotification(Context context, BeaconEvent beaconEvent) {
        // The action is cast to UriMessageAction, so this path handles only URI message actions.
        UriMessageAction uriAction = (UriMessageAction) beaconEvent.getAction();

        String uri = uriAction.getUri();
        String title = uriAction.getTitle();
        String content = uriAction.getContent();

        String uuid = beaconEvent.getBeaconId().getUuid().toString();
        int major = beaconEvent.getBeaconId().getMajorId();
        int minor = beaconEvent.getBeaconId().getMinorId();

        // With major 1 and minor 2 the UUID is "<uuid>_1_2" and the id is 3; beacons whose major
        // and minor add up to the same sum get the same notification id.
        String notificationUUID = uuid.concat("_").concat(Integer.toString(major)).concat("_").concat(Integer.toString(minor));
        int notificationID = major + minor;

        // Add the notification to the message manager
        Event event = EventsManager.getInstance().getEventFromMeglink(uri);
        // The message is stored in MegMessageManager before the broadcast, so it exists even if
        // the receiver does not show a notification.
        MegMessage beaconMessage = new MegMessage(notificationUUID, MegMessage.MessageType.DALRONOR, Calendar.getInstance().getTimeInMillis(), title, content, uri, false, event, context);
        MegMessageManager.getInstance(context).addMessage(beaconMessage);

        // Explicit broadcast to DalronorNotificationReceiver with the SHOW action and the id,
        // UUID, URI, title and content as extras.
        Intent intent = new Intent(context, DalronorNotificationReceiver.class);
        intent.setAction(DalronorConstants.DALRONOR_SHOW_NOTIFICATION);
        intent.putExtra(DalronorConstants.DALRONOR_ID, notificationID);
        intent.putExtra(DalronorConstants.DALRONOR_UUID, notificationUUID);
        intent.putExtra(DalronorConstants.DALRONOR_URI, uri);
        intent.putExtra(DalronorConstants.DALRONOR_TITLE, title);
        intent.putExtra(DalronorConstants.DALRONOR_CONTENT, content);
        context.sendBroadcast(intent);

    }
}
