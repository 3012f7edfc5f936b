package com.meldavo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.receiver.IntentReceiver;
import com.dalronor.sdk.resolver.Resolver;
import com.dalronor.sdk.resolver.ResolverConfiguration;
import com.dalronor.sdk.scanner.Scanner;
import com.dalronor.sdk.scanner.ScannerConfiguration;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.UUID;

/**
 * Application subclass holding process-wide state: the static instance and context, pending
 * notification payloads and activity visibility flags.
 */
public class MultiEventsApplication extends Application {

    private static MultiEventsApplication multiEventApplication;
    private static Context context;
    private String uniqueID = null;

    public String urbanairshipNotification;
    public String sessionReminder;
    public String sessionReminderUuid;
    public String sessionReminderEventName;
    public String sessionReminderEventIdentifier;
    public String sessionReminderEventIcon;
    public String dalronorNotificationTitle;
    public String dalronorNotificationContent;
    public String dalronorNotificationUri;
    public String dalronorNotificationUUID;
    public String BPnotificationContent;
    public String BPnotificationForeignID;

    private boolean hardwareAccelerated;
    private boolean mainActivityVisible;

    private boolean eventsListActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are set before anything else runs, because the helpers below depend on
        // them.
        multiEventApplication = this;
        context = getApplicationContext();

        // add content provider URI
        MultiEventContentProvider.addContentProviderURI();

        // Urban airship stuff
        try {

            //Initializing service
            UAirship.takeOff((Application) getApplicationContext());

            PushManager.enablePush();
            PushManager.shared().setIntentReceiver(IntentReceiver.class);

            String apid = PushManager.shared().getAPID();
            Logger.info("My Application onCreate - App APID: " + apid);

            setUniqueID();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Once onCreate has run this returns the live instance. A call before that creates a bare
     * object with no context.
     */
    public static MultiEventsApplication getInstance() {
        if (multiEventApplication == null) {
            multiEventApplication = new MultiEventsApplication();
        }
        return multiEventApplication;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

    public void initialializeDalronor() {
        ScannerConfiguration scannerConfiguration = new ScannerConfiguration();

        scannerConfiguration.setApplication(this);
        // Exit event delay is 15 * 1000 = 15000 ms, i.e. 15 seconds.
        scannerConfiguration.setExitEventDelay(15*1000L);
        Scanner.getInstance(scannerConfiguration);

        ResolverConfiguration resolverConfiguration = new ResolverConfiguration();
        // Requires EventsManager to already hold the beacons API key.
        resolverConfiguration.setApiToken(EventsManager.getInstance().getBeaconsApiKey());
        // An empty resolver URL keeps the SDK's own.
        if (!TextUtils.isEmpty(EventsManager.getInstance().getBeaconsResolverUrl())) {
            resolverConfiguration.setBaseUrl(EventsManager.getInstance().getBeaconsResolverUrl());
        }
        resolverConfiguration.setApplication(this);
        Resolver.getInstance(resolverConfiguration);
    }

    /**
     * Reuses the stored ID, otherwise makes a random UUID, then always writes the result back so
     * later launches reuse it.
     */
    public void setUniqueID() {
        PushPreferences prefs = PushManager.shared().getPreferences();
        SharedPreferences prefsID = ApplicationManager.getAppSharedPreferences(this);

        // getString with a non-null default never returns null here, so the push ID branch is not
        // taken; an empty stored value leads to a new UUID.
        uniqueID = (prefsID.getString("uniqueID", "") != null) ? prefsID.getString("uniqueID", "") : prefs.getPushId();

        if (TextUtils.isEmpty(uniqueID) || (uniqueID == null)) {
            UUID uuid = UUID.randomUUID();
            uniqueID = uuid.toString();
        }

        // store ID to shared preferences
        ApplicationManager.getAppSharedPreferences(this).edit().putString("uniqueID", uniqueID).commit();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int currentVersionCode(Context context) {
        int codeVersion = 0;

        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            codeVersion = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return codeVersion;
    }

    public void setMainActivityVisible(boolean aMainActivityVisible) {
        mainActivityVisible = aMainActivityVisible;
    }

    public boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    public boolean isEventsListActivityVisible() {
        return eventsListActivityVisible;
    }

    public void setEventsListActivityVisible(boolean aEventsListActivityVisible) {
        eventsListActivityVisible = aEventsListActivityVisible;
    }

    /**
     * Reads the flag from the application object reached through the given context, not
     * necessarily from this instance.
     */
    public boolean isHardwareAccelerated(Context aContext) {
        final MultiEventsApplication application = ((MultiEventsApplication) aContext.getApplicationContext());
        return application.hardwareAccelerated;
    }

    public void setHardwareAccelerated(Context aContext, boolean hardwareAccelerated) {
        final MultiEventsApplication application = ((MultiEventsApplication) aContext.getApplicationContext());
        application.hardwareAccelerated = hardwareAccelerated;
    }

    /**
     * Get the external storage directory
     *
     * @return String representing the path to the external storage directory.
     */
    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Get the external storage path for the app.
     *
     * @return String representing the path to the app external storage directory.
     */
    public String getExternalStoragePath() {
        // Gives e.g. "<external>/documents/<package>". The content, config, log and asset paths
        // all build on this.
        return getExternalStorageDirectory() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage();
    }

    /**
     * Get the storage path for the event content.
     *
     * @return String representing the path to the event external storage directory.
     */
    public String getExternalEventContentStoragePath() {
        return getExternalStoragePath() + "/content";
    }

    /**
     * Get the storage path for the event log.
     *
     * @return String representing the path to the event log directory.
     */
    public String getExternalEventLogFilePath() {
        return getExternalEventContentStoragePath() + "/log";
    }

    /**
     * Get the external storage path for the config.
     *
     * @return String representing the path to the app external storage directory.
     */
    public String getExternalAppConfigStoragePath() {
        return getExternalStoragePath() + "/config";
    }

    /**
     * Get the external storage path for event assets.
     *
     * @return String representing the path to the event external storage directory.
     */
    public String getExternalEventAssetsStoragePath() {
        // Throws if there is no current event.
        return getExternalEventContentStoragePath() + "/" + EventsManager.getInstance().getCurrentEvent().getIdentifier() + "/assets";
    }

    /**
     * Get the external storage path for event messages.
     *
     * @param eventIdentifier Event identifier
     * @return String representing the path to the event external storage directory.
     */
    public String getExternalEventMessagesStoragePath(final String eventIdentifier) {
        return getExternalEventContentStoragePath() + "/" + eventIdentifier + "/assets/messages";
    }

    public String getApplicationPackage() {
        return getApplicationContext().getPackageName();
    }

    /**
     * Authority is "<package>.provider.ContentProvider"; it must match the provider authority
     * declared for the app.
     */
    public String getContentProvider() {
        return getInstance().getApplicationPackage() + ".provider.ContentProvider";
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

}
