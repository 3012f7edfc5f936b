/*
 * A lazily created singleton that installs and reads the app configuration package, builds the
 * event lists from its config.json, and turns lower-level package extraction broadcasts into
 * app-level ones. The setters for the context, the directories and the asset paths must be called
 * before any extract or load method, because those methods read these fields directly.
 * extractAppConfigurationPackage must succeed before loadDynamicAppConfiguration and prepareEvents
 * can read android_app_config/config.json. prepareEvents must run before any method that loops
 * over the events list. checkAndDownloadAppConfigurationUpdates compares the server's version with
 * the one loadDynamicAppConfiguration stored, and reports progress only through broadcasts.
 */
package com.meldavo.eventsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsManager
{
	private File		appConfigurationDirectory;		// Directory on the device where the app configuration package should be extracted
	private File		eventsContentDirectory;			// Directory on the device where the events content packages should be extracted

	// App configuration
	private int							appConfigurationVersion;				// This value comes from the config JSON (config.json file within the app configuration bundle)
	/**
	 * Asset path of the configuration package, used only when extractAppConfigurationPackage is
	 * called with copyFromBundle set to true.
	 */
	private String						eventsConfigurationPackageFilePathInAssets;
	/**
	 * Stays null until prepareEvents first succeeds, so updateEventsContentStatusFlag,
	 * getEventWithIdentifier and eventContentIsBeingDownloadedOrExtracted need that call to have
	 * happened first.
	 */
	private ArrayList<Event>			events;									// The actual up coming and past events to be used by the application
	private String						serverUrl;								// This value comes from the config JSON (config.json file within the app configuration bundle)
	private String 						appType;								// This value comes from the config JSON (config.json file within the app configuration bundle)
	private boolean 					showEventsList;							// This value comes from the config JSON (config.json file within the app configuration bundle)
	/**
	 * Set to false when config.json has no app_rating_enabled key.
	 */
	private boolean						appRatingEnabled;
	private int							appRatingNoOfUses;						// This value comes from the config JSON (config.json file within the app configuration bundle)
	private int							primaryColor;							// This value comes from the config JSON (config.json file within the app configuration bundle)
	private boolean						beaconsEnabled;							// This value comes from the config JSON (config.json file within the app configuration bundle)
	private int							beaconsMessagesExpirationTimeInterval;	// This value comes from the config JSON (config.json file within the app configuration bundle)
	private String						beaconsApiKey;							// This value comes from the config JSON (config.json file within the app configuration bundle)
	private String						beaconsResolverUrl;						// This value comes from the config JSON (config.json file within the app configuration bundle)
	private boolean 					beaconsShowClearCacheButton; 			// This value comes from the config JSON (config.json file within the app configuration bundle)
	private boolean 					beaconsShowInfoScreen;					// This value comes from the config JSON (config.json file within the app configuration bundle)

	// Events content
	private String			eventsContentBundleFilePathInAssets;

	private Context         	context;			// Context is needed in order to run and use Android functionality in SDK objects
	/**
	 * Reassigned by the asset copy failure path and by the background download task, so it holds
	 * whichever intent was sent last.
	 */
	private Intent          	broadcastIntent;	// Holds the intents used to broadcast information from within the SDK

	/**
	 * Filled by prepareEvents with events whose end time has already passed, then sorted with
	 * PastEventsComparator.
	 */
	private ArrayList<Event>	pastEvents;
	private ArrayList<Event>	upComingEvents;
	/**
	 * Upcoming events in their sorted order, followed by the past events, rebuilt by each
	 * successful prepareEvents call.
	 */
	private ArrayList<Event>	upcomingAndPastEvents;

	/**
	 * Must be set before getEventSharedPreferences or getEventNotesSharedPreferences is called,
	 * because both read its identifier.
	 */
	private Event				currentEvent;

	/**
	 * Only stored and returned here; nothing in this class fills these lists itself.
	 */
	private ArrayList<Event>	tempUpComingEvents;
	private ArrayList<Event>	tempPastEvents;

	/**
	 * Creates the shared instance on the first call; every later call returns that same object and
	 * its loaded state.
	 */
	public static EventsManager getInstance()
	{
		if (instance == null)
		{
			instance = new EventsManager();
		}

		return instance;
	}

	
	private static EventsManager	instance = null;


	/**
	 * Returns false if the asset copy or the extraction throws, and true otherwise. With
	 * copyFromBundle true, the bundled asset is copied into appConfigurationDirectory. With false,
	 * it expects a package named android_app_config.tar.gz to already be in that directory.
	 */
	public boolean extractAppConfigurationPackage(boolean copyFromBundle)
	{
		boolean result = false;

		long startTime = System.currentTimeMillis();
		System.out.println("********** extractAppConfigurationPackage STARTED EXECUTION **********");

		File appConfigurationPackageFile = null;
		if (copyFromBundle)
		{
			// copyAsset writes into this directory, so it has to exist before the copy.
			if (!appConfigurationDirectory.exists())
			{
				appConfigurationDirectory.mkdirs();
			}

			try
			{
				appConfigurationPackageFile = Utils.copyAsset(context, eventsConfigurationPackageFilePathInAssets, appConfigurationDirectory);
			}
			catch (IOException exception)
			{
				LoggingUtils.logMessage("Error copying asset while extracting app configuration package", exception);

				return result;
			}
		}
		else
		{
			appConfigurationPackageFile = new File(appConfigurationDirectory, "android_app_config.tar.gz");
		}

		if (!copyFromBundle)
		{
			// If the new app configuration package is downloaded and installed, then the old app config files
			// for the current installed configuration must be deleted, to ensure that we always have a fresh
			// install process

			File appConfigurationData = new File(appConfigurationDirectory, "android_app_config");
			// Clearing the old extracted folder first keeps files that the new package dropped
			// from surviving next to the new ones.
			Utils.deleteRecursive(appConfigurationData);
		}

		try 
		{
			PackageManager.getInstance().extractPackageToDirectory(appConfigurationPackageFile, appConfigurationDirectory, false);
		}
		catch (Exception exception)
		{
			LoggingUtils.logMessage("Error extracting the contents of the app configuration package", exception);

			exception.printStackTrace();

			return result;
		}

		long endTime = System.currentTimeMillis();
		// Elapsed milliseconds divided by 1000 give seconds, so 1530 ms is logged as 1.530000.
		System.out.println(String.format( "********** extractAppConfigurationPackage FINISHED EXECUTION (%f) **********", (float) (endTime - startTime) / 1000));

		return true;
	}
   
	/**
	 * Reads android_app_config/config.json into the fields. The keys version, config, server_url,
	 * app_type, show_events_list, primary_color and beacons_enabled are required: if one is
	 * missing, a JSONException is thrown, the method logs it and returns false, and fields
	 * assigned before the failure keep their new values. The optional keys fall back to false, 0
	 * or the empty string when absent.
	 */
	public boolean loadDynamicAppConfiguration()
	{
		boolean result = false;

		try 
		{
			JSONObject jsonConfiguration = Utils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));

			// checkForUpdatedAppConfigurationPackage compares the server's version against this
			// value to decide whether to download.
			appConfigurationVersion = jsonConfiguration.getInt("version");
			
			JSONObject jsonDynamicConfig = jsonConfiguration.getJSONObject("config");
			
			serverUrl = jsonDynamicConfig.getString("server_url");
			appType = jsonDynamicConfig.getString("app_type");
			showEventsList = jsonDynamicConfig.getBoolean("show_events_list");

			String primaryColorHexCode = jsonDynamicConfig.getString("primary_color");
			// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
			// for anything else, which the generic catch turns into a false result.
			primaryColor = Color.parseColor(primaryColorHexCode);
			
			if (jsonDynamicConfig.has("app_rating_enabled"))
			{
				appRatingEnabled = jsonDynamicConfig.getBoolean("app_rating_enabled");	
			}
			else{
				appRatingEnabled = false;
			}
			
			if (jsonDynamicConfig.has("app_rating_frequency"))
			{
				appRatingNoOfUses = jsonDynamicConfig.getInt("app_rating_frequency");	
			}
			else{
				appRatingNoOfUses = 0;
			}
						
			beaconsEnabled = jsonDynamicConfig.getBoolean("beacons_enabled");
			
			if (jsonDynamicConfig.has("beacons_api_key"))
			{
				beaconsApiKey = jsonDynamicConfig.getString("beacons_api_key");
			}
			else
			{
				beaconsApiKey = "";
			}
			
			if (jsonDynamicConfig.has("beacons_resolver_url"))
			{
				beaconsResolverUrl = jsonDynamicConfig.getString("beacons_resolver_url");
			}
			else
			{
				beaconsResolverUrl = "";
			}
			
			if (jsonDynamicConfig.has("beacons_message_expiration_time_interval"))
			{
				beaconsMessagesExpirationTimeInterval = jsonDynamicConfig.getInt("beacons_message_expiration_time_interval");
			}
			else
			{
				beaconsMessagesExpirationTimeInterval = 0;
			}
			
			if(jsonDynamicConfig.has("beacons_show_clear_cache_button"))
			{
				beaconsShowClearCacheButton = jsonDynamicConfig.getBoolean("beacons_show_clear_cache_button");
			}
			else
			{
				beaconsShowClearCacheButton = false;
			}
			
			
			if(jsonDynamicConfig.has("beacons_show_info_screen"))
			{
				beaconsShowInfoScreen = jsonDynamicConfig.getBoolean("beacons_show_info_screen");
			}
			else
			{
				beaconsShowInfoScreen = false;
			}
			

			result = true;
		} 
		catch (Exception exception)
		{
			LoggingUtils.logMessage("Error loading dynamic app configuration ", exception);
		}

		return result;
	}
	
	/**
	 * Re-reads config.json on its own rather than reusing loadDynamicAppConfiguration's parse. It
	 * replaces events, pastEvents and upComingEvents with new lists on each call. Any event with a
	 * missing key or a non-numeric date aborts the loop and returns false, leaving those lists
	 * partly filled and upcomingAndPastEvents as it was before.
	 */
	public boolean prepareEvents()
	{
		boolean result = false;

		try 
		{
			JSONObject jsonConfiguration = Utils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));
			
			JSONObject jsonDynamicConfig = jsonConfiguration.getJSONObject("config");
			JSONArray jsonEventsArray = jsonDynamicConfig.getJSONArray("events");

			events = new ArrayList<Event>();
			pastEvents = new ArrayList<Event>();
			upComingEvents = new ArrayList<Event>();

			for (int i = 0; i < jsonEventsArray.length(); i++)
			{
				JSONObject jsonEventInfo = jsonEventsArray.getJSONObject(i);

				String eventIdentifier = jsonEventInfo.getString("identifier");
				String eventApiKey = jsonEventInfo.getString("api_key");
				String eventListItemTimezone = jsonEventInfo.getString("timezone");
				// start_date is a string of whole seconds, so it is parsed and multiplied by 1000
				// to get milliseconds; for example, "90" becomes 90000.
				long eventStartDateMillis = Long.parseLong(jsonEventInfo.getString("start_date")) * 1000;
				String eventStartDate = Utils.getFormattedDate(context, eventStartDateMillis, eventListItemTimezone);
				long eventEndDateMillis = Long.parseLong(jsonEventInfo.getString("end_date")) * 1000;
				String eventEndDate = Utils.getFormattedDate(context, eventEndDateMillis, eventListItemTimezone);
				String eventListItemImageFilename = jsonEventInfo.getString("list_image_filename");
				String eventListItemTitleText = jsonEventInfo.getString("title_text");
				String eventListItemLocationText = jsonEventInfo.getString("location_text");

				// The end date is passed both as formatted text and as milliseconds; only the
				// milliseconds are used below to classify the event.
				Event event = new Event(eventIdentifier, eventApiKey, eventStartDate, eventEndDate, eventEndDateMillis, eventListItemImageFilename, eventListItemTitleText, eventListItemLocationText, eventListItemTimezone);
				events.add(event);
				// The clock is read again for each event. An event stays upcoming until its end
				// time is reached: with an end of 90000 ms, a now of 89999 counts as upcoming and
				// a now of 90000 counts as past.
				long currentTime = System.currentTimeMillis();
				
				
				// Calculate if the event has ended based on time and date
				if (currentTime < event.getEndDateMillis())
				{
					upComingEvents.add(event);
				}
				else
				{
					pastEvents.add(event);
				}
			}

			Collections.sort(upComingEvents, new UpcomingEventsComparator());

			Collections.sort(pastEvents, new PastEventsComparator());

			// Copies the upcoming list so that appending the past events does not change
			// upComingEvents itself.
			upcomingAndPastEvents = new ArrayList<Event>(getUpComingEvents());
			upcomingAndPastEvents.addAll(getPastEvents());
			
			result = true;
		} 
		catch (Exception exception)
		{
			LoggingUtils.logMessage("Error preparing events", exception);
		}

		return result;
	}

	/**
	 * Copies the bundled events content archive into eventsContentDirectory and extracts it
	 * through PackageManager. If the copy fails, it sends
	 * BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED and skips the extraction, but still logs all
	 * three timings. It reports nothing back to the caller.
	 */
	public void extractBundledEventsContentPackages()
	{
		long startTime = System.currentTimeMillis();
		System.out.println("********** extractBundledEventsContentPackages STARTED EXECUTION **********");

		boolean success = true;

		long copyStartTime = System.currentTimeMillis();

		// The directory is created before the copy because copyAsset writes into it.
		if (!eventsContentDirectory.exists())
		{
			eventsContentDirectory.mkdirs();
		}

		File eventsContentBundleFile = null;
		try 
		{
			eventsContentBundleFile = Utils.copyAsset(context, eventsContentBundleFilePathInAssets, eventsContentDirectory);
		}
		catch (IOException exception)
		{
			LoggingUtils.logMessage("Error copying asset while extracting bundle events content packages", exception);

			success = false;
			
			broadcastIntent = new Intent("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
			context.sendBroadcast(broadcastIntent);
		}

		long copyEndTime = System.currentTimeMillis();

		System.out.println(String.format( "PERFORMANCE_LOG: Copy events bundle ZIP from Android bundle time: %f sec **********", (float) (copyEndTime - copyStartTime) / 1000));
		
		long extractStartTime = System.currentTimeMillis();
		
		// Extraction runs only when the copy succeeded; otherwise eventsContentBundleFile would
		// still be null here.
		if (success)
		{
			PackageManager.getInstance().extractPackagesBundleToDirectory(eventsContentBundleFile, eventsContentDirectory);
		}

		long extractEndTime = System.currentTimeMillis();
		System.out.println(String.format( "PERFORMANCE_LOG: Total events bundle ZIP extraction time: %f sec **********", (float) (extractEndTime - extractStartTime) / 1000));
		
		long endTime = System.currentTimeMillis();
		System.out.println(String.format( "********** extractBundledEventsContentPackages FINISHED EXECUTION (%f) **********", (float) (endTime - startTime) / 1000));
	}

	/**
	 * Returns at once. The outcome arrives only as a STARTED broadcast followed by either FINISHED
	 * or FAILED from the background task.
	 */
	public void checkAndDownloadAppConfigurationUpdates(boolean updateRequestedByUser)
	{
		DownloadAppConfigurationPackageTask downloadAppConfigurationPackageTask = new DownloadAppConfigurationPackageTask(context);
		downloadAppConfigurationPackageTask.execute(updateRequestedByUser);
	}

	/**
	 * For each loaded event, it checks whether a folder named after the event identifier exists
	 * under the external event content storage path, sets the status to match, and sends one
	 * status broadcast per event.
	 */
	public void updateEventsContentStatusFlag()
	{
		for (Event event : events)
		{
			File eventFolder = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + File.separator + event.getIdentifier());

			if (eventFolder.exists())
			{
				event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
			}
			else
			{
				event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
			}

			Intent broadcastIntent = new Intent("BROADCAST_EVENT_STATUS_UPDATED");
			broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
			context.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * This broadcast and the next three carry no extras, only their action name.
	 */
	public void sendEventPackagesUpdateErrorBroadcast()
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_ERROR");
		context.sendBroadcast(broadcastIntent);
	}

	public void sendEventPackagesUpdateFinishedBroadcast()
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_FINISHED");
		context.sendBroadcast(broadcastIntent);
	}

	public void sendEventPackagesNoUpdatesFoundBroadcast()
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_NO_UPDATES");
		context.sendBroadcast(broadcastIntent);
	}

	public void sendEventUpdateCheckedBroadcast()
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_UPDATE_CHECKED");
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Carries the event identifier and the package name so receivers can tell which package is
	 * ready.
	 */
	public void sendEventPackageUpdateReadyToInstallBroadcast(String eventIdentifier, String packageName)
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
		broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
		broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
		context.sendBroadcast(broadcastIntent);
	}

	public void sendEventPackageUpdateInstalledBroadcast(String eventIdentifier, String packageName)
	{
		Intent broadcastIntent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED");
		broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
		broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns true as soon as any event is Downloading or Extracting, and false for an empty list
	 * or when none are.
	 */
	public boolean eventContentIsBeingDownloadedOrExtracted()
	{
		boolean result;
		
		for (Event event : events)
		{
			if (event.getContentStatus() == Event.EventContentStatus.Downloading || event.getContentStatus() == Event.EventContentStatus.Extracting)
			{
				result = true;
				return result;
			}
		}
		
		result = false;
		return result;
	}

	/**
	 * Runs the check-then-download sequence off the calling thread. The fields hold the server's
	 * answer from checkForUpdatedAppConfigurationPackage for use by
	 * downloadAppConfigurationPackage in the same run. Its own context field hides the outer one,
	 * but broadcastIntent still refers to the outer manager's field.
	 */
	private class DownloadAppConfigurationPackageTask extends AsyncTask<Object, Void, Void>
	{
		String packageDownloadUrl = null;
		File packageDownloadPath = null;

		Context context;

		boolean updatedAppConfigurationPackageExists = false;
		boolean configurationUpdateRequestedByUser = false;

		public DownloadAppConfigurationPackageTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected Void doInBackground(Object ... params) 
		{
			// The first parameter must be a Boolean; unboxing a null value here would throw a
			// NullPointerException.
			configurationUpdateRequestedByUser = (Boolean) params[0];

			broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED");
			broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
			context.sendBroadcast(broadcastIntent);

			// There are four outcomes. A failed check sends FAILED. A successful check with no
			// newer version sends FINISHED with UPDATE_EXISTS false. A newer version that
			// downloads successfully sends FINISHED with UPDATE_EXISTS true. A failed download
			// sends FAILED.
			boolean success = checkForUpdatedAppConfigurationPackage();
			
			if(success)
			{
				if (updatedAppConfigurationPackageExists) 
				{
					success = downloadAppConfigurationPackage();
				}
			}

			if (success) 
			{
				broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
				broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
				broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", updatedAppConfigurationPackageExists);
				context.sendBroadcast(broadcastIntent);
			} 
			else
			{
				broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
				broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
				context.sendBroadcast(broadcastIntent);
			}

			return null;
		}
		
		/**
		 * Asks the server for the latest configuration package. For a server URL S and an API key
		 * K, the request goes to S/v1/apps/K/files/android_app_config. It returns true for a 200
		 * response that parses and for a 404 response, and false for any other status or any
		 * exception.
		 */
		private boolean checkForUpdatedAppConfigurationPackage()
		{
			boolean result = false;
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpsNetworkManager.CONNECTION_TIMEOUT);
			
			String applicationApiKey = ApplicationManager.getInstance(context).getApiKey();
			
			String urlString = String.format("%s%s/apps/%s/files/android_app_config", EventsManager.getInstance().getServerUrl(), "/v1", applicationApiKey);

			try
			{
				HttpGet request = new HttpGet();
				request.setURI(new URI(urlString));

				HttpResponse response = httpClient.execute(request);

				if (response != null)
				{
					// A 404 counts as a successful check with no update, so a missing
					// configuration on the server is not reported as a failure.
					int statusCode = response.getStatusLine().getStatusCode();

					if (statusCode == HttpURLConnection.HTTP_OK)
					{
						// Reads the body line by line with an 8-character buffer, adding a newline
						// after each line so the JSON text keeps its line breaks.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
						StringBuilder stringBuilder = new StringBuilder();

						String line = null;
						while ((line = bufferedReader.readLine()) != null)
						{
							stringBuilder.append(line + "\n");
						}

						// Create a new JSONObject from the response
						JSONObject responseJSON = new JSONObject(stringBuilder.toString());

						int newAppConfigurationVersion = responseJSON.getInt("version");

						// If the version of the app configuration returned from the server is greater that the current version of the installed app configuration
						// then a new app config must be downloaded
						if (newAppConfigurationVersion > appConfigurationVersion)
						{
							updatedAppConfigurationPackageExists = true;
							packageDownloadUrl = responseJSON.getString("url");
						}

						result = true;
					}
					else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
					{
						result = true;
					}
				}
			}
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Saves the file from packageDownloadUrl into the external app configuration storage path.
		 * The file name is the last path segment of the URL, so a URL ending in
		 * pkg/android_app_config.tar.gz is saved as android_app_config.tar.gz. It returns false if
		 * any exception is thrown.
		 */
		private boolean downloadAppConfigurationPackage()
		{
			boolean result = false;

			String filename = FilenameUtils.getName(packageDownloadUrl);

			File appConfigDirectory = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
			packageDownloadPath = new File(appConfigDirectory, filename);

			try 
			{
				URL url = new URL(packageDownloadUrl);

				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

				// For an error status, getInputStream throws an IOException, which the catch below
				// turns into a false result.
				httpURLConnection.connect();

				// Input stream to read file
				InputStream input = httpURLConnection.getInputStream();

				// Output stream to write file
				OutputStream output = new FileOutputStream(packageDownloadPath);

				// Copies the response in chunks of up to 1024 bytes, checking after each write
				// whether the task was cancelled.
				byte data[] = new byte[1024];
				int count;

				while ((count = input.read(data)) != -1) 
				{
					output.write(data, 0, count);

					if (isCancelled()) 
					{
						break;
					}
				}

				// Flushing output
				output.flush();

				// Closing streams
				output.close();
				input.close();

				result = true;
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Listens for the package extraction actions that the receiver below translates. It is called
	 * from setContext, so it registers the receiver once per setContext call.
	 */
	private void registerBroadcastReceivers()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_STARTED");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FINISHED");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FAILED");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_STARTED");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_FINISHED");

		context.registerReceiver(broadcastReceiver, intentFilter);		
	}

	/**
	 * Identifies the app configuration package by the identifier android_app_config. Every other
	 * identifier is looked up as an event; identifiers that match no loaded event are ignored. For
	 * event packages, the receiver also updates the Event's status and extraction progress before
	 * rebroadcasting.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// BROADCAST_EXTRACT_BUNDLE_STARTED -> BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED
			// BROADCAST_EXTRACT_BUNDLE_FINISHED -> BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED
			// BROADCAST_EXTRACT_PACKAGE_STARTED -> BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED OR BROADCAST_EXTRACT_EVENT_CONTENT_STARTED
			// BROADCAST_EXTRACT_PACKAGE_FINISHED -> BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED OR BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED
			// BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO -> BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO (we don't send progress while extracting the app config)

			// Rebroadcast the messages with new keys
			if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_STARTED"))
			{
				Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED");
				context.sendBroadcast(broadcastIntent);
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FINISHED"))
			{
				Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
				context.sendBroadcast(broadcastIntent);
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO"))
			{
				float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0);
				Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO");
				broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
				context.sendBroadcast(broadcastIntent);
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FAILED"))
			{
				Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
				context.sendBroadcast(broadcastIntent);
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_STARTED"))
			{
				// Expects the package identifier extra to be present, because equals is called on
				// it directly.
				String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");

				if (packageIdentifier.equals("android_app_config"))
				{
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED");
					context.sendBroadcast(broadcastIntent);
				}
				else
				{
					Event event = getEventWithIdentifier(packageIdentifier);

					if (event != null)
					{
						// Progress is reset to 0 when extraction starts, so a value left over from
						// an earlier run is not shown.
						event.setContentStatus(Event.EventContentStatus.Extracting);
						event.setContentExtractionProgress(0);

						Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
						broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
						context.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_FINISHED"))
			{
				String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");

				if (packageIdentifier.equals("android_app_config"))
				{
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED");
					context.sendBroadcast(broadcastIntent);
				}
				else
				{
					Event event = getEventWithIdentifier(packageIdentifier);

					if (event != null)
					{
						event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
						// Marks the content as on the device and clears the progress back to 0
						// once extraction is done.
						event.setContentExtractionProgress(0);

						Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
						broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
						context.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO"))
			{
				String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");

				// We will receive progress updates for all packages, but we will only care about the progress of events content packages
				if (!packageIdentifier.equals("android_app_config"))
				{
					float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0);

					Event event = getEventWithIdentifier(packageIdentifier);

					if (event != null)
					{
						event.setContentExtractionProgress(progress);

						Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
						broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
						broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
						context.sendBroadcast(broadcastIntent);
					}
				}
			}
		}
	};
	
	/**
	 * Linear search that returns the first event whose identifier matches exactly, or null if none
	 * does. It requires prepareEvents to have filled events.
	 */
	public Event getEventWithIdentifier(String eventIdentifier)
	{
		Event foundEvent = null;

		for (Event event : events)
		{
			if (event.getIdentifier().equals(eventIdentifier))
			{
				foundEvent = event;
				break;
			}
		}

		return foundEvent;
	}

	public Event getEventFromMeglink(String meglinkUrl) {

		String eventName = null;
		Event event = null;
		if(meglinkUrl.contains("events")){
			// Removes every occurrence of the prefix, and the contains check above matches
			// "events" anywhere in the string, not only after the scheme.
			meglinkUrl = meglinkUrl.replace("meglink://events/","");
			if(TextUtils.isEmpty(meglinkUrl)){
				eventName = EventsManager.getInstance().getEvents().get(0).getIdentifier();
			}else{
				// The event identifier may be the whole remainder when no further path follows
				int slashIndex = meglinkUrl.indexOf("/");
				eventName = slashIndex >= 0 ? meglinkUrl.substring(0, slashIndex) : meglinkUrl;
			}
		}else{
			Event singleEvent = EventsManager.getInstance().getEvents().get(0);
			eventName = singleEvent.getIdentifier();
		}

		event = getEventWithIdentifier(eventName);

		return event;
	}
	
	/**
	 * Also passes the context to PackageManager and registers the extraction receiver, so it must
	 * be called before any extraction starts.
	 */
	public void setContext(Context context)
	{
		this.context = context;
		PackageManager.getInstance().setContext(this.context);
		registerBroadcastReceivers();
	}
	
	public void setAppConfigurationDirectory(File appConfigurationDirectory)
	{
		this.appConfigurationDirectory = appConfigurationDirectory;
	}
	
	public void setEventsContentDirectory(File eventsContentDirectory)
	{
		this.eventsContentDirectory = eventsContentDirectory;
		// Keeps PackageManager's root directory in step with this one, so extracted packages land
		// where this class looks for them.
		PackageManager.getInstance().setPackagesRootDirectory(this.eventsContentDirectory);
	}
	
	public void setEventsConfigurationPackageFilePathInAssets(String eventsConfigurationPackageFilePathInAssets)
	{
		this.eventsConfigurationPackageFilePathInAssets = eventsConfigurationPackageFilePathInAssets;
	}
	
	public void setEventsContentBundleFilePathInAssets(String eventsContentBundleFilePathInAssets)
	{
		this.eventsContentBundleFilePathInAssets = eventsContentBundleFilePathInAssets;
	}
	
	public void setCurrentEvent(Event event)
	{
		this.currentEvent = event;
	}
	
	public void setTempUpComingEvents(ArrayList<Event> tempUpComingEvents)
	{
		this.tempUpComingEvents = tempUpComingEvents;
	}
	
	public void setTempPastEvents(ArrayList<Event> tempPastEvents)
	{
		this.tempPastEvents = tempPastEvents;
	}
	
	public File getAppConfigurationDirectory()
	{
		return appConfigurationDirectory;
	}
	
	public ArrayList<Event> getEvents()
	{
		return events;
	}

	public ArrayList<Event> getUpcomingAndPastEvents(){
		return upcomingAndPastEvents;
	}

	public ArrayList<Event> getPastEvents()
	{
		return pastEvents;
	}
	
	public ArrayList<Event> getUpComingEvents()
	{
		return upComingEvents;
	}
	
	public Event getCurrentEvent()
	{
		return currentEvent;
	}
	
	public String getServerUrl()
	{
		return serverUrl;
	}
	
	public ArrayList<Event> getTempUpComingEvents()
	{
		return tempUpComingEvents;
	}
	
	public ArrayList<Event> getTempPastEvents()
	{
		return tempPastEvents;
	}
	
	public String getAppType()
	{
		return appType;
	}
	
	
	public int getAppRatingNoOfUses()
	{
		return appRatingNoOfUses;
	}

	public boolean isAppRatingEnabled()
	{
		return appRatingEnabled;
	}	
    
	public int getPrimaryColor()
	{
		return primaryColor;
	}

	/**
	 * Returns false only when the config flag is off and exactly one event is loaded. With the
	 * flag off, one event gives false, three events give true, and a null events list gives true.
	 */
	public boolean isEventsListEnabled()
	{
		if(isAppEventsListEnabled() || getEvents() == null || getEvents().size() != 1){
			return true;
		}
		return false;
	}

	public boolean isAppEventsListEnabled()
	{
		return showEventsList;
	}

	public boolean isBeaconsEnabled()
	{
		return beaconsEnabled;
	}
	
	public String getBeaconsApiKey()
	{
		return beaconsApiKey;
	}
	
	public String getBeaconsResolverUrl()
	{
		return beaconsResolverUrl;
	}
	
	public int getBeaconsMessagesExpirationTimeInterval()
	{
		return beaconsMessagesExpirationTimeInterval;
	}
	
	public boolean isBeaconsShowClearCacheButton()
	{
		return beaconsShowClearCacheButton;
	}
	
	public boolean isBeaconsShowInfoScreen()
	{
		return beaconsShowInfoScreen;
	}

	/**
	 * Opens a private preferences file for each event, named eventPreferences plus the current
	 * event identifier; for example, identifier abc gives eventPreferencesabc. currentEvent must
	 * not be null.
	 */
	public static SharedPreferences getEventSharedPreferences(Context context){
		String currentEventIdentifier = EventsManager.getInstance().getCurrentEvent().getIdentifier();
		String eventSharedPreferences = "eventPreferences".concat(currentEventIdentifier);
		SharedPreferences  sharedPreferences =  context.getSharedPreferences(eventSharedPreferences, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	/**
	 * Works like getEventSharedPreferences but uses the eventNotes prefix, so an event's notes
	 * live in a separate file from its other preferences.
	 */
	public static SharedPreferences getEventNotesSharedPreferences(Context context){
		String currentEventIdentifier = EventsManager.getInstance().getCurrentEvent().getIdentifier();
		String eventNotesSharedPreferences = "eventNotes".concat(currentEventIdentifier);
		SharedPreferences  sharedPreferences =  context.getSharedPreferences(eventNotesSharedPreferences, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
}
