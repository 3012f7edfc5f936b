/*
 * Keeps one event's metadata and runs its content lifecycle: a first-time download and extraction
 * of the whole event bundle, and later per-package update checks. checkForUpdates chooses, from
 * connectivity and preferences, whether found updates download automatically.
 * checkForAndDownloadUpdates then loads every package configuration and starts a
 * CheckForUpdatesTask. That task posts the installed package versions to the server and starts one
 * DownloadAndExtractPackageUpdateTask per returned package, tracked in packageUpdatesInProgress
 * until it finishes. contentStatus and the two progress fields are written by the bundle task on a
 * background thread and read through getTotalProgress, and each stage is announced by a broadcast.
 */
package com.meldavo.eventsmanager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.artifex.mupdf.AsyncTask;
import com.google.analytics.tracking.android.Log;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are handed out by EventsManager, which several methods here also ask for the current
 * event instead of using this instance.
 */
public class Event {
    // -------------------------------------------------------------------------
    // class constants
    // -------------------------------------------------------------------------
    static String[] packageNames = new String[] {
            "android_analytics",
            "android_pelvatix",
            "android_bottom_banner_ads",
            "android_data",
            "android_detail_screens",
            "android_eula_screen",
            "android_general",
            "android_home_screen",
            "android_i18n",
            "android_loading_screen",
            "android_maps",
            "android_menu",
            "android_passwords",
            "android_sessions_screen",
            "android_sessions_timetable_screen",
            "android_splash_screen",
            "android_table_banner_ads",
            "android_titlebar_ads",
            "android_welcome_video"
    };

    // -------------------------------------------------------------------------
    // instance fields
    // -------------------------------------------------------------------------
    private String identifier;
    /**
     * Inserted as a path segment into both server URLs, the bundle request and the update check.
     */
    private String apiKey;
    private String startDate;
	private String endDate;
    /**
     * Epoch milliseconds compared against the wall clock in isPastEvent; the string dates are only
     * returned by getters.
     */
    private long endDateMillis;
    private String listItemImageFilename;
    private String listItemTitleText;
    private String listItemLocationText;
    /**
     * Moved to Downloading by the bundle task's download step, then to ContentOnDevice or
     * ContentNotOnDevice when that task ends; other states must be set through setContentStatus.
     */
    private EventContentStatus contentStatus;
    /**
     * Fraction of bytes received, computed per chunk as received over content length, and reset to
     * 0 once the bundle task ends.
     */
    private float contentDownloadProgress;
    private float contentExtractionProgress;
    /**
     * Cache holding at most one configuration per concrete class, filled lazily by
     * getConfiguration. Its contents are exactly the package list sent in the update-check
     * request.
     */
    private ArrayList<EventConfiguration> eventConfigurations = new ArrayList<EventConfiguration>();
    /**
     * Shared by every broadcast the bundle task sends; it is replaced with a fresh Intent before
     * each send, so no extras carry over.
     */
    private Intent broadcastIntent;
    /**
     * Package name to running update download. CheckForUpdatesTask adds entries and removes
     * superseded ones, and DownloadAndExtractPackageUpdateTask.onPostExecute removes its own. A
     * new check starts only while it is empty.
     */
    private Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();
    /**
     * Null until the first check; replaced only after the previous task has reached FINISHED.
     */
    CheckForUpdatesTask checkForUpdatesTask;

    /**
     * May be null or empty, in which case getTimeZone falls back to a fixed zone.
     */
    private String timezone;
    
    /**
     * 0 means not yet resolved; getSelectedDay fills it lazily and setSelectedDay overwrites it.
     */
    private long selectedDay;

    /**
     * Starts in Undefined with both progress fractions at 0 and no configurations loaded; nothing
     * touches disk or network until a download or check is requested.
     */
    @SuppressWarnings("deprecation")
	public Event(String identifier, String apiKey, String startDate, String endDate, long endDateMillis,
            String listItemImageFilename, String listItemTitleText, String listItemLocationText, String timezone) {
        this.identifier = identifier;
        this.apiKey = apiKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.endDateMillis = endDateMillis;
        this.listItemImageFilename = listItemImageFilename;
        this.listItemTitleText = listItemTitleText;
        this.listItemLocationText = listItemLocationText;
        this.eventConfigurations = new ArrayList<EventConfiguration>();
        this.timezone = timezone;

        this.contentStatus = EventContentStatus.Undefined;
        this.contentDownloadProgress = 0;
        this.contentExtractionProgress = 0;
    }

    /**
     * Decides whether a check runs and whether its results download automatically. Without the
     * manual flag: on wifi, auto-download; on 3G, a wifi-only preference means no check at all,
     * otherwise a check that only reports. With the manual flag, wifi auto-downloads and 3G
     * auto-downloads unless wifi-only is set, which downloads nothing and only reports. With
     * neither connection nothing happens.
     */
    public void checkForUpdates(Context context) {
        // check connectivity
        boolean onlyWifi = EventsManager.getEventSharedPreferences(context).getBoolean("onlyWifi", false);
        boolean updateRequestedByUser = EventsManager.getEventSharedPreferences(context).getBoolean("update_manual_enabled", false);

        if (!updateRequestedByUser) {
            if (onlyWifi) {
                if (Utils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true);
                }
                else if (Utils.is3GConnected(context)) {
                    // Only logged; no request is sent in this case.
                    String message = String.format("UPDATES LOG: The user requested update, but preferences are in only wifi and he is on 3g.");
                    LoggingUtils.logMessage(message, null);
                }
            }
            else {
                if (Utils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true);
                }
                else if (Utils.is3GConnected(context)) {
                    checkForAndDownloadUpdates(context, false);
                }
            }
        } else {
            if (onlyWifi) {
                if (Utils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true);
                }
                else if (Utils.is3GConnected(context)) {
                    checkForAndDownloadUpdates(context, false);
                }
            }
            else {
                if (Utils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true);
                }
                else if (Utils.is3GConnected(context)) {
                    checkForAndDownloadUpdates(context, true);
                }
            }
        }
    }

    /**
     * Each call creates a new task, so two calls run two downloads at once. From API 11 on it goes
     * to the thread-pool executor; older platforms use execute.
     */
    public void downloadContent(Context context) {
        DownloadAndExtractEventContentTask downloadAndExtractEventContentTask = new DownloadAndExtractEventContentTask(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadAndExtractEventContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            downloadAndExtractEventContentTask.execute();
        }
    }

    /**
     * Synchronized so two callers cannot both see a finished or absent task and start two checks.
     * The configurations are loaded first so the request lists every package. A call that arrives
     * while a check is running, or while package downloads are pending, is dropped; only the
     * pending-count log shows it.
     */
    public synchronized void checkForAndDownloadUpdates(Context context, boolean automaticallyDownload) {
        // load all event configurations (if not already loaded)
        loadAllConfigurations();

        if (checkForUpdatesTask != null) {
            if (checkForUpdatesTask.getStatus() == AsyncTask.Status.FINISHED) {
                // Logged before the size test, so it appears even when the call is dropped.
                Log.e("Number of package updates in progress: " + this.packageUpdatesInProgress.size());
                if (this.packageUpdatesInProgress.size() == 0) {
                    checkForUpdatesTask = new CheckForUpdatesTask(context, automaticallyDownload);
                    checkForUpdatesTask.execute();
                }
            }
        }
        else {
            checkForUpdatesTask = new CheckForUpdatesTask(context, automaticallyDownload);
            checkForUpdatesTask.execute();
        }
    }

    /**
     * Applies a previously downloaded update.<br/>
     * The following actions are performed:<br/>
     *    1. creates a copy of the existing package in a _tmp folder<br/>
     *    2. copies the update (from the update folder) over the existing package folder<br/>
     *    3. updates the package version for its configuration<br/>
     *    4. sends a package update installed broadcast
     * @param packageName package name
     * @param context application context
     * @return true if the update was applied successfully, false otherwise
     */
    public boolean applyDownloadedUpdateForPackage(String packageName, Context context) {
        // Returns false on any failed step. For android_data a failed user-data merge ends the
        // call before any folder is touched.
        boolean updated = false;
        File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
        File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);
        File eventContentDirectory = PackageManager.getInstance().getPackageDirectory(identifier);
        boolean success;

        // Only the data package carries user values that must be moved into the incoming database
        // before it replaces the installed one.
        if (packageName.equals("android_data")) {
            if(!(success = copyUserDataOnNewDatabase(context))) {
                String message = "APPLY LOG: Failed to copy user data on new database !";
                LoggingUtils.logMessage(message, null);
                return updated;
            }
        }

        // copy current package to a folder denoted with a _tmp suffix
        success = Utils.copyFolder(eventPackageDirectory, new File(eventPackageDirectory + "_tmp"));
        if (!success) {
            String message = String.format("APPLY LOG: Failed to copy current package to tmp for package '%s'.", packageName);
            LoggingUtils.logMessage(message, null);
        }
        else {
            // copy update over current
            success = Utils.copyFolder(eventPackageUpdateDirectory, eventContentDirectory);
            if (!success) {
                String message = String.format("APPLY LOG: Failed to copy update to current for package '%s'.", packageName);
                LoggingUtils.logMessage(message, null);
            }
            else {
                // getConfiguration returns the cached instance, so update() runs on the same
                // object whose version the next check will report.
                EventConfiguration configuration = this.getConfiguration(packageName);
                configuration.update();
                EventsManager.getInstance().sendEventPackageUpdateInstalledBroadcast(this.identifier, packageName);
                updated = true;
            }
        }

        // The _tmp backup and update folder stay on disk here; deleteTmpAndUpdatePackageFiles
        // removes them.
        return updated;
    }

    /**
     * Deletes the _tmp folder and the update folder for the package with the given name of the current event
     * @param packageName package name
     */
    public void deleteTmpAndUpdatePackageFiles(String packageName) {
        // Reads the identifier of EventsManager's current event, not this instance's field, so it
        // always works on the current event's folders.
        String identifier = EventsManager.getInstance().getCurrentEvent().getIdentifier();
        File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
        File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);
        File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");
        if (eventPackageTmpDirectory.exists()) {
            Utils.deleteRecursive(eventPackageTmpDirectory);
        }
        if (eventPackageUpdateDirectory.exists()) {
            Utils.deleteRecursive(eventPackageUpdateDirectory);
        }
    }

    /**
     * Maps the package name to a configuration class name and returns the cached instance of
     * exactly that class. Otherwise it builds one through its (String identifier) constructor,
     * calls update() and caches it. Returns null on a missing class or a failed construction;
     * nothing is cached then, so the next call tries again.
     */
    public EventConfiguration getConfiguration(String packageName) {
        String configurationClassName = this.getConfigurationClassNameByPackageName(packageName);
        Class configurationClass;
        try {
            configurationClass = Class.forName(configurationClassName);
        }
        catch (ClassNotFoundException e) {
            String message = String.format("Cannot find appropriate configuration class for package with name '%s' ", packageName);
            LoggingUtils.logMessage(message, e);
            return null;
        }

        EventConfiguration configuration = null;

        for (EventConfiguration c : eventConfigurations) {
            // Exact class comparison, so a subclass instance never satisfies a lookup for its
            // parent class.
            if (c.getClass() == configurationClass) {
                configuration = c;
                break;
            }
        }

        if (configuration == null) {
            try {
                Constructor constructor = configurationClass.getConstructor(String.class);
                configuration = (EventConfiguration)constructor.newInstance(this.identifier);
            }
            catch (Exception e) {
                String message = String.format("Cannot find appropriate constructor or cannot instantiate configuration class for package with name '%s' ", configurationClass.getSimpleName());
                LoggingUtils.logMessage(message, e);
                return null;
            }

            // update() runs once at creation, before the instance is shared; later refreshes come
            // from applyDownloadedUpdateForPackage.
            configuration.update();
            eventConfigurations.add(configuration);
        }

        return configuration;
    }

    /**
     * The end bound is inclusive: a current time equal to endDateMillis already counts as past.
     */
    public boolean isPastEvent()
    {
        long currentTime = System.currentTimeMillis();
        return currentTime >= this.endDateMillis;
    }

    /**
     * Download fills the first 75% and extraction the last 25%. Downloading at 0.5 gives 0.375.
     * Extracting at 0.5 after a download gives 0.75 + 0.25 × 0.5 = 0.875. Extracting with download
     * progress 0 maps the extraction fraction straight onto 0..1. Any other status gives 0.
     */
    public float getTotalProgress() {
        float progress = 0.0f;
        float contentDownloadProgressProportion = 0.75f;
        float contentExtractionProgressProportion = 1.0f - contentDownloadProgressProportion;

        if (this.contentStatus == EventContentStatus.Downloading) {
            progress = contentDownloadProgressProportion * this.contentDownloadProgress;
        }
        else if (this.contentStatus == EventContentStatus.Extracting) {
            if (this.contentDownloadProgress != 0) {
                progress = contentDownloadProgressProportion + contentExtractionProgressProportion * this.contentExtractionProgress;
            }
            else {
                progress = this.contentExtractionProgress;
            }
        }

        return progress;
    }

    /**
     * Because getConfiguration caches, repeated calls only construct the configurations still
     * missing; a package whose class fails to load is retried each time.
     */
    private void loadAllConfigurations() {
        for (String nextPackageName : Event.packageNames) {
            getConfiguration(nextPackageName);
        }
    }

    /**
     * Builds the class name by title-casing each underscore token.
     * "android_sessions_timetable_screen" becomes "sessions_timetable_screen", then Sessions +
     * Timetable + Screen, giving ...configurations.SessionsTimetableScreenConfiguration. replace
     * removes every "android_" occurrence, not only the prefix. StringTokenizer skips empty
     * tokens, so doubled underscores add nothing.
     */
    private String getConfigurationClassNameByPackageName(String packageName) {
        StringBuilder configurationClassName = new StringBuilder();
        configurationClassName.append("com.meldavo.eventsmanager.configurations.");

        // remove android_ prefix from package name
        String name = packageName.replace("android_", "");

        StringTokenizer tokenizer = new StringTokenizer(name, "_");
        while (tokenizer.hasMoreElements()) {
            StringBuilder nextToken = new StringBuilder(tokenizer.nextToken());
            nextToken.setCharAt(0, Character.toUpperCase(nextToken.charAt(0)));
            configurationClassName.append(nextToken);
        }

        configurationClassName.append("Configuration");

        return configurationClassName.toString();
    }

    /**
     * Merges the user's values from the installed database into each update file whose name starts
     * with "database". It returns true even when no such file exists, and false on any exception.
     */
    private boolean copyUserDataOnNewDatabase(Context context) {
        boolean success;

        try {
            // Get Update and Current Directory
            File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, "android_data");
            File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, "android_data");

            //Get database name
            DataConfiguration configuration = (DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data");
            String databaseName = configuration.getDatabaseName();

            // Need to close database
            MultiEventContentProvider.closeDatabase(context);

            // Get update database
            String dataUpdatesDirectory = eventPackageUpdateDirectory.getPath() + File.separator + "android_data";
            ArrayList<String> availableDatabaseUpdateFiles = Utils.getListOfFilesInDirectory(dataUpdatesDirectory);

            for (String fileName : availableDatabaseUpdateFiles) {
                if (fileName.startsWith("database")) {
                    // fill the new database with values from the old database
                    DatabaseUtils.copyUserValues(new File(eventPackageDirectory.getPath() + File.separator + databaseName),
                            new File(dataUpdatesDirectory + File.separator + fileName));
                }
            }

            // Reached only when every copyUserValues call returned without throwing.
            success = true;

        } catch (Exception e) {
            String message = "Copy user data on new database failed";
            LoggingUtils.logMessage(message, e);
            success = false;
        }

        return success;
    }
    // -------------------------------------------------------------------------
    // getters / setters
    // -------------------------------------------------------------------------
    public String getIdentifier() {
        return identifier;
    }

    public String getApiKey() {
        return apiKey;
    }

	public long getEndDateMillis() {
		return endDateMillis;
	}
	
	public String getStartDate() {
		return this.startDate;
	}
	
	public String getEndDate() {
		return this.endDate;
	}

    /**
     * Decoded from disk on every call with no caching. Returns null when the file is missing, and
     * BitmapFactory also returns null for a file it cannot decode.
     */
    public Bitmap getListItemImage() {
        File imageFile = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/" + listItemImageFilename);
        if (!imageFile.exists())
            return null;

        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    public String getListItemTitleText() {
        return this.listItemTitleText;
    }

    public String getListItemLocationText() {
        return this.listItemLocationText;
    }

	public EventContentStatus getContentStatus() {
		return contentStatus;
	}

    public void setContentExtractionProgress(float progress) {
        this.contentExtractionProgress = progress;
    }

    public void setContentStatus(EventContentStatus status) {
        this.contentStatus = status;
    }

    /**
     * Returns the first row of the EVENT entity from whatever database the provider currently
     * serves; nothing in the query depends on this instance.
     */
    public ContentValues getSelectedEvent(Context context) {
        return DatabaseUtils.getFirstRowValues(context, DatabaseEntityHelper.DatabaseEntityAliases.EVENT, null);
    }

    /**
     * Null when the VERSION entity has no row.
     */
    public static String getVersion(Context context) {
        ContentValues values = DatabaseUtils.getFirstRowValues(context, null, DatabaseEntityHelper.DatabaseEntityAliases.VERSION);
        return (values != null) ? values.getAsString(EntityColumns.VERSION) : null;
    }
    
    public TimeZone getTimeZone() {
    	// A null or empty zone falls back to "Europe/Berlin". TimeZone.getTimeZone turns an
    	// unknown ID into GMT rather than failing.
    	String timeZoneId = !TextUtils.isEmpty(this.timezone) ? this.timezone : "Europe/Berlin";
    	return TimeZone.getTimeZone(timeZoneId);    	
    }

    /**
     * A stored 0 counts as unset. If the current event's row is absent the field stays 0 and the
     * query repeats on the next call.
     */
    public long getSelectedDay(Context context) {
        if (selectedDay != 0) {
            return selectedDay;
        }

        Event event = EventsManager.getInstance().getCurrentEvent();

        ContentValues event_selected = event.getSelectedEvent(context);

        if (event_selected != null) {
            // The start time is read from the current event's row, not this instance, and
            // converted to epoch milliseconds.
            selectedDay = Utils.parseDatabaseTimeToCalendar(event_selected.getAsString(EntityColumns.START_TIME_EPOCH)).getTimeInMillis();
        }

        return selectedDay;
    }

    /**
     * The field keeps the raw milliseconds, while preferences get a yyyyMMdd string built with the
     * device's default zone, not getTimeZone. Month 3 and day 7 append "0307" after the year,
     * because values under 10 get a leading zero.
     */
    public void setSelectedDay(long selectedDay, Context context) {
        this.selectedDay = selectedDay;
        SharedPreferences.Editor editor = EventsManager.getEventSharedPreferences(context).edit();

        // getting time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedDay);

        StringBuilder timeReference = new StringBuilder();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        timeReference.append(cal.get(Calendar.YEAR)).append(month >= 10 ? String.valueOf(month) : "0" + month)
                .append(day >= 10 ? String.valueOf(day) : "0" + day);
        editor.putString("selectedDay", timeReference.toString());
        // commit writes synchronously, so the string is stored before the method returns.
        editor.commit();
    }

    // -------------------------------------------------------------------------
    // nested  classes
    // -------------------------------------------------------------------------
    public enum EventContentStatus {
        /**
         * Set by the constructor until a caller or the bundle task assigns a real state.
         */
        Undefined,
        ComingSoon,
        ContentNotOnDevice,         // => the event content has not been downloaded and extracted
        Downloading,                // => the event is being downloaded
        Extracting,                 // => the event content is being extracted
        ContentOnDevice             // => the event content is on the device
    }

    /**
     * The three steps share state through fields: retrieveContentDownloadUrl fills
     * contentDownloadUrl, downloadContent derives contentDownloadPath from it, and extractContent
     * consumes that path. They must run in that order.
     */
    private class DownloadAndExtractEventContentTask extends AsyncTask<Void, Void, Void> {
        String contentDownloadUrl;
        File contentDownloadPath;
        Context context;

        public DownloadAndExtractEventContentTask(Context context) {
            super();
            contentDownloadUrl = null;
            contentDownloadPath = null;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean success;

            // start
            broadcastIntent = new Intent("BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_STARTED");
            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", identifier);
            context.sendBroadcast(broadcastIntent);

            // retrieve content download url
            success = this.retrieveContentDownloadUrl();
            if (success) {
                // download content
                success = this.downloadContent();
                if (success) {
                    // extract
                    success = this.extractContent();
                }
            }

            // handle unsuccessful download / extraction
            if (!success) {
                contentStatus = EventContentStatus.ContentNotOnDevice;
            }
            else {
                contentStatus = EventContentStatus.ContentOnDevice;
            }

            contentDownloadProgress = 0;
            contentExtractionProgress = 0;

            // finished
            broadcastIntent = new Intent("BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED");
            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", identifier);
            context.sendBroadcast(broadcastIntent);

            return null;
        }

        /**
         * GETs serverUrl + "/v1/events/{apiKey}/files/android_event_bundle" and expects a JSON
         * object whose "url" field holds the bundle location. A null response, a non-200 status or
         * any exception shows the error toast and returns false.
         */
        private boolean retrieveContentDownloadUrl() {
            boolean success;

            // download event content
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpsNetworkManager.CONNECTION_TIMEOUT);

            String urlString = String.format("%s%s/events/%s/files/android_event_bundle", EventsManager.getInstance().getServerUrl(), "/v1", apiKey);

            try {
                // prepare request
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(new URI(urlString));

                HttpResponse response = httpClient.execute(httpGet);

                if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // Lines are re-joined with "\n" only to rebuild the body text for the JSON
                    // parser.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder responseStringBuilder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseStringBuilder.append(line + "\n");
                    }

                    JSONObject responseJSON = new JSONObject(responseStringBuilder.toString());
                    contentDownloadUrl = responseJSON.getString("url");
                    success = true;
                }
                else {
                    this.errorMessage();
                    success = false;
                }
            }
            catch (Exception e) {
                this.errorMessage();
                e.printStackTrace();
                success = false;
            }

            return success;
        }
        
        /**
         * Saves the bundle under its URL's file name in the external event content directory. A
         * progress broadcast is sent after every 1024-byte read.
         */
        private boolean downloadContent() {
            boolean success;

            // start downloading
            contentStatus = EventContentStatus.Downloading;
            contentDownloadProgress = 0;

            broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", identifier);
            context.sendBroadcast(broadcastIntent);

            // extract content filename
            String filename = FilenameUtils.getName(contentDownloadUrl);

            File eventsContentDirectory = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath());
            contentDownloadPath = new File(eventsContentDirectory, filename);

            try {
                URL url = new URL(contentDownloadUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                // Used as the denominator of the progress fraction: 2048 of 8192 bytes gives 0.25.
                int lengthOfFile = urlConnection.getContentLength();

                InputStream input = urlConnection.getInputStream();
                OutputStream output = new FileOutputStream(contentDownloadPath);

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // progress
                    contentDownloadProgress = total / (float)lengthOfFile;
                    broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
                    broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", identifier);
                    broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", contentDownloadProgress);
                    context.sendBroadcast(broadcastIntent);

                    // write file
                    output.write(data, 0, count);

                    // The cancel check comes after the chunk is written, so the last chunk read is
                    // always kept.
                    if (isCancelled())
                        break;
                }

                output.flush();
                output.close();
                input.close();

                broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
                broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", identifier);
                context.sendBroadcast(broadcastIntent);

                success = true;
            }
            catch (Exception e) {
                this.errorMessage();
                e.printStackTrace();
                success = false;
            }
            
            return success;
        }

        /**
         * Unpacks the archive into the directory that already holds it; any exception shows the
         * toast, logs the localized error and returns false.
         */
        private boolean extractContent() {
            boolean success;

            try {
                PackageManager.getInstance().extractPackageToDirectory(contentDownloadPath, contentDownloadPath.getParentFile(), true);
                success = true;
            } catch (Exception e) {
                this.errorMessage();
                String errorMessage = LocalizationManager.getString("event_content_download_error");
                LoggingUtils.logMessage(errorMessage, e);
                success = false;
            }

            return success;
        }

        /**
         * Called from the background thread, so the Toast is posted to the main looper, the thread
         * a Toast must be shown from.
         */
        private void errorMessage(){
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @SuppressLint("UseValueOf")
    private class CheckForUpdatesTask extends AsyncTask<Void, Void, Void> {
        JSONArray responseJSON = null;
        Context mContext;
        boolean automaticallyDownload;
        boolean finishUpdating;

        public CheckForUpdatesTask(Context context, boolean automaticallyDownload) {
            this.automaticallyDownload = automaticallyDownload;
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            finishUpdating = false;

            // check for updates request and response
            this.performCheckForUpdatesRequest();
            this.handleCheckForUpdatesResponse();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread; the finished broadcast means downloads were started, not
            // completed.
            if(finishUpdating){
                // broadcast updates finished
                EventsManager.getInstance().sendEventPackagesUpdateFinishedBroadcast();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Posts {"event_file_info":[{"key":name,"version":"n"},...]} to serverUrl +
         * "/v1/events/{apiKey}/files/check_status" and stores the reply, which must parse as a
         * JSON array.
         */
        private void performCheckForUpdatesRequest() {
            JSONObject jsonObject = this.getCheckForUpdatesRequestContent();
            String message = String.format("UPDATES LOG: Checking for package updates using JSON string: %s", jsonObject.toString());
            LoggingUtils.logMessage(message, null);

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpsNetworkManager.CONNECTION_TIMEOUT);
            String urlString = String.format("%s%s/events/%s/files/check_status", EventsManager.getInstance().getServerUrl(), "/v1", apiKey);

            try {
                HttpPost httpPost = new HttpPost(urlString);

                StringEntity entity = new StringEntity(jsonObject.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);

                if( null != response && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder responseStringBuilder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        responseStringBuilder.append(line + "\n");
                    }

                    responseJSON = new JSONArray(responseStringBuilder.toString());

                    String message1 = String.format("UPDATES LOG: Received response JSON string: %s", responseJSON.toString());
                    LoggingUtils.logMessage(message1, null);
                }
                else
                {
                    this.errorMessage();
                }
            }
            catch(Exception e) {
                this.errorMessage();
                e.printStackTrace();
            }
        }
        /**
         * Sends the error broadcast and clears responseJSON, so handleCheckForUpdatesResponse
         * skips all of its work.
         */
        private void errorMessage(){
            // broadcast update error
            EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
            responseJSON = null;
        }

        /**
         * An empty array logs and broadcasts "no updates" only when the user's manual flag is set.
         * A non-empty array only broadcasts "checked" unless automaticallyDownload is set. In that
         * case each entry with a known package name starts a download task.
         */
        private void handleCheckForUpdatesResponse() {
            if (responseJSON != null) {
                if (responseJSON.length() == 0) {
                    String message = "UPDATES LOG: No updates found";
                    LoggingUtils.logMessage(message, null);
                    boolean updateRequestedByUser = EventsManager.getEventSharedPreferences(this.mContext).getBoolean("update_manual_enabled", false);
                    if (updateRequestedByUser) {
                        EventsManager.getInstance().sendEventPackagesNoUpdatesFoundBroadcast();
                    }
                } else {
                    if (!automaticallyDownload) {
                        EventsManager.getInstance().sendEventUpdateCheckedBroadcast();
                    } else {
                        try {
                            String message1 = String.format("UPDATES LOG: %d package updates found.", responseJSON.length());
                            LoggingUtils.logMessage(message1, null);
                            for (int i = 0; i < responseJSON.length(); i++) {
                                JSONObject nextUpdateInfo = responseJSON.getJSONObject(i);
                                String packageName = nextUpdateInfo.getString("key");
                                Integer packageVersion = nextUpdateInfo.getInt("version");
                                String packageUrl = nextUpdateInfo.getString("url");

                                // Only names in packageNames are accepted, which keeps
                                // getConfiguration able to map every package that is later
                                // applied.
                                if (!Arrays.asList(Event.packageNames).contains(packageName)) {
                                    String unknownMessage = String.format("UPDATES LOG: Unknown package '%s' ignored.", packageName);
                                    LoggingUtils.logMessage(unknownMessage, null);
                                    continue;
                                }

                                String message2 = String.format("UPDATES LOG: Attempting to start an update for package '%s' (version: %d)", packageName, packageVersion);
                                LoggingUtils.logMessage(message2, null);

                                // check if there is already an update in progress for this package
                                if (packageUpdatesInProgress.containsKey(packageName)) {
                                    String message3 = String.format("UPDATES LOG: An update for package '%s' is already in progress.", packageName);
                                    LoggingUtils.logMessage(message3, null);

                                    int versionOfPackageUpdateInProgress = packageUpdatesInProgress.get(packageName).packageVersion;
                                    if (packageVersion <= versionOfPackageUpdateInProgress) {
                                        // ignore -> let the package update in progress finish execution
                                        String message4 = String.format("UPDATES LOG: The new package update for package '%s' has a same version (%d) with the package update in progress (%d). Letting the package update in progress to complete execution.", packageName, packageVersion, versionOfPackageUpdateInProgress);
                                        LoggingUtils.logMessage(message4, null);

                                        continue;
                                    } else {
                                        // cancel the package update in progress
                                        String message5 = String.format("UPDATES LOG: The new package update for package '%s' has a greater version (%d) than the package update in progress (%d). Cancelling the package update in progress (in order to start the new one).", packageName, packageVersion, versionOfPackageUpdateInProgress);
                                        LoggingUtils.logMessage(message5, null);
                                        // A cancelled AsyncTask gets onCancelled instead of
                                        // onPostExecute, which never removes the entry, so it is
                                        // removed here before the new task is stored.
                                        packageUpdatesInProgress.get(packageName).downloadAndExtractPackageUpdateTask.cancel(true);
                                        packageUpdatesInProgress.remove(packageName);
                                    }
                                }

                                String message6 = String.format("UPDATES LOG: Package '%s' update started.", packageName);
                                LoggingUtils.logMessage(message6, null);

                                DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask = new DownloadAndExtractPackageUpdateTask(this.mContext);
                                // The argument order is a contract with doInBackground: name at
                                // index 0, version at 1, url at 2.
                                downloadAndExtractPackageUpdateTask.execute(packageName, packageVersion, packageUrl);
                                packageUpdatesInProgress.put(packageName, new PackageUpdateInfo(packageVersion, downloadAndExtractPackageUpdateTask));
                            }

                            finishUpdating = true;
                        } catch (org.json.JSONException e) {
                            String message = "UPDATES LOG: Invalid server response JSON";
                            LoggingUtils.logMessage(message, e);
                        }
                    }
                }
            }
        }

        /**
         * Built from the eventConfigurations cache, which checkForAndDownloadUpdates fills first.
         * Versions are sent as strings, and a JSONException leaves whatever was built so far.
         */
        private JSONObject getCheckForUpdatesRequestContent() {
            JSONObject jsonObject = new JSONObject();

            JSONArray versionInfos = new JSONArray();
            try
            {
                for (EventConfiguration configuration : eventConfigurations) {
                    JSONObject versionInfo = new JSONObject();
                    versionInfo.put("key", configuration.packageName);
                    versionInfo.put("version", new Integer(configuration.version).toString());

                    versionInfos.put(versionInfo);
                }

                jsonObject.put("event_file_info", versionInfos);
            }
            catch(JSONException ex) {
                String message = "UPDATES LOG: Check for Updates Request Content error";
                LoggingUtils.logMessage(message, ex);
            }

            return jsonObject;
        }
    }

    /**
     * Downloads one package update into its update directory and extracts it there. Every package
     * except android_data is then applied and its leftover folders removed at once.
     */
    private class DownloadAndExtractPackageUpdateTask extends AsyncTask<Object, Void, Void> {
        String packageName;
        String packageUrl;
        File packageUpdateDownloadPath;

        Context mContext;

        public DownloadAndExtractPackageUpdateTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Object... params) {
            this.packageName = (String)params[0];
            this.packageUrl = (String)params[2];

            boolean success = this.downloadPackageUpdate();
            if(success){
                if(this.extractPackageUpdate()){
                    // send broadcast - package update ready to install
                    EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast(identifier, this.packageName);

                    // android_data is only announced as ready to install. Its files stay in the
                    // update directory for a later applyDownloadedUpdateForPackage call, which
                    // also merges user data.
                    if(!this.packageName.equals("android_data")) {
                        // automatically apply the update
                        applyDownloadedUpdateForPackage(this.packageName, mContext);
                        // Runs whatever applyDownloadedUpdateForPackage returned, so a failed
                        // apply also loses the downloaded files and backup.
                        deleteTmpAndUpdatePackageFiles(this.packageName);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (packageUpdatesInProgress.containsKey(this.packageName)) {
                packageUpdatesInProgress.remove(this.packageName);
            }

            String message = String.format("UPDATES LOG: Package '%s' update finished.", this.packageName);
            LoggingUtils.logMessage(message, null);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            String message = String.format("UPDATES LOG: Package '%s' update cancelled.", this.packageName);
            LoggingUtils.logMessage(message, null);
        }

        /**
         * The file name comes from the URL's last segment, and spaces are encoded as %20 before
         * opening. On any exception the whole update directory is deleted and false is returned.
         */
        private boolean downloadPackageUpdate() {
            boolean success;

            String filename = FilenameUtils.getName(packageUrl);
            File packageUpdateDownloadDirectory = PackageManager.getInstance().createSubpackageUpdateDirectory(identifier, packageName);
            packageUpdateDownloadPath = new File(packageUpdateDownloadDirectory, filename);

            try {
                URL url = new URL(packageUrl.replaceAll(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestProperty("User-agent", "Mozilla/4.0");

                connection.connect();
                InputStream is = connection.getInputStream();
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(packageUpdateDownloadPath));

                int read;
                byte[] b = new byte[1024];
                // Stops on a 0 or -1 read; the cancel check follows the write, as in the bundle
                // download.
                while ((read = is.read(b)) > 0) {
                    dos.write(b, 0, read);
                    if (isCancelled())
                        break;
                }

                dos.flush();
                dos.close();
                is.close();

                success = true;
            }
            catch (Exception e) {
                String message = String.format("UPDATES LOG: Package '%s' download failed!", this.packageName);
                LoggingUtils.logMessage(message, e);
                // delete download
                if (packageUpdateDownloadPath.getParentFile().exists()) {
                    Utils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
                }
                success = false;
            }

            if (success){
                String message = String.format("UPDATES LOG: Package '%s' downloaded.", this.packageName);
                LoggingUtils.logMessage(message, null);
            }

            return success;
        }

        /**
         * Unpacks next to the archive inside the update directory, the folder
         * applyDownloadedUpdateForPackage later copies from. On failure that folder is deleted.
         */
        private boolean extractPackageUpdate() {
            boolean success;

            try {
                PackageManager.getInstance().extractPackageToDirectory(packageUpdateDownloadPath, packageUpdateDownloadPath.getParentFile(), false);
                success = true;
            } catch (Exception e) {
                String message = String.format("UPDATES LOG: Package '%s' extraction failed!", this.packageName);
                LoggingUtils.logMessage(message, e);

                // delete download
                if (packageUpdateDownloadPath.getParentFile().exists()) {
                    Utils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
                }
                success = false;
            }

            if (success){
                String message = String.format("UPDATES LOG: Package '%s' extracted.", this.packageName);
                LoggingUtils.logMessage(message, null);
            }

            return success;
        }
    }

    /**
     * Pairs the version being downloaded, which newer check responses are compared with, with the
     * task handle that is cancelled when a newer version supersedes it.
     */
    private class PackageUpdateInfo {
        int packageVersion;
        DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask;

        private PackageUpdateInfo(int packageVersion, DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask) {
            this.packageVersion = packageVersion;
            this.downloadAndExtractPackageUpdateTask = downloadAndExtractPackageUpdateTask;
        }
    }
}
