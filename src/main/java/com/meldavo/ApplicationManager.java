package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.utils.Utils;

import org.json.JSONObject;

import java.io.File;

/**
 * Application-wide settings that do not belong to any event: keys of the outside services, the
 * font style from the app configuration, the app preferences and the default images.
 */
public class ApplicationManager {

	/** Name of the app-wide SharedPreferences file (event prefs are "eventPreferences" + id). */
	public static final String APP_SHARED_PREFERENCES = "appPreferences";

	public static final String DEFAULT_FONT_STYLE = "Default";

	/** Key of this app on the content server (path segment of the app-config update URL). */
	private static final String API_KEY = "orgatec2014km";
	/** Empty: Flurry is not started. */
	private static final String FLURRY_KEY = "";
	/** Push goes through Urban Airship unless the app configuration names another provider; only "pelvatix" turns the Pelvatix path on. */
	public static final String DEFAULT_PUSH_SERVICE_PROVIDER = "urbanairship";

	private static ApplicationManager instance;

	private Context context;
	private String fontStyle;
	private String pushServiceProvider;

	private ApplicationManager(Context context) {
		// Keeps the application context, so the singleton holds no activity alive after that
		// activity is destroyed.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context builds the instance; contexts passed on later calls are ignored.
	 */
	public static synchronized ApplicationManager getInstance(Context context) {
		if (instance == null) {
			instance = new ApplicationManager(context);
		}
		return instance;
	}

	/**
	 * "font_style" of the app configuration (config.json "config" block), "Default" when the
	 * configuration is not extracted yet or has no such key. Never null.
	 */
	public String getFontStyle() {
		// While the configuration is not extracted the read gives null, nothing is cached, and the
		// next call tries again; any non-null result is kept for the life of the instance.
		if (fontStyle == null) {
			fontStyle = readAppConfigurationValue(EventsManagerConstants.APP_FONT_STYLE_CONFIG_KEY, DEFAULT_FONT_STYLE);
		}
		return fontStyle != null ? fontStyle : DEFAULT_FONT_STYLE;
	}

	/**
	 * "push_service_provider" of the app configuration, read like the font style; "urbanairship"
	 * when the configuration is not extracted yet or has no such key. Never null.
	 */
	public String getPushServiceProvider() {
		// Cached the same way as the font style: a null read is retried on the next call.
		if (pushServiceProvider == null) {
			pushServiceProvider = readAppConfigurationValue(EventsManagerConstants.APP_PUSH_SERVICE_PROVIDER_CONFIG_KEY, DEFAULT_PUSH_SERVICE_PROVIDER);
		}
		return pushServiceProvider != null ? pushServiceProvider : DEFAULT_PUSH_SERVICE_PROVIDER;
	}

	/** The key's value in config.json's "config" block; null when the configuration is not extracted yet. */
	private String readAppConfigurationValue(String key, String defaultValue) {
		File appConfigurationDirectory = EventsManager.getInstance().getAppConfigurationDirectory();
		if (appConfigurationDirectory != null) {
			File configFile = new File(appConfigurationDirectory, EventsManagerConstants.APP_CONFIGURATION_CONFIG_FILE_PATH);
			if (configFile.exists()) {
				try {
					// A missing "config" block throws here and falls to the default below, which
					// the caller then caches like a read value.
					JSONObject config = Utils.getJSONObjectFromJSONFile(configFile).getJSONObject("config");
					return config.optString(key, defaultValue);
				} catch (Exception e) {
					e.printStackTrace();
					return defaultValue;
				}
			}
		}
		// Null, not the default, so the getters know to retry instead of caching.
		return null;
	}

	public String getApiKey() {
		return API_KEY;
	}

	public String getFlurryKey() {
		return FLURRY_KEY;
	}

	public static SharedPreferences getAppSharedPreferences(Context context) {
		// The same file on every call; private mode keeps it to this app.
		return context.getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Shown on the loading screen when the event configures no loading or splash image.
	 */
	public static Bitmap getLoadingBackgroundImage(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_loading_background);
	}

	public static int getApplicationIconInt() {
		return R.drawable.icon;
	}

	public static String getApplicationName(Context context) {
		return context.getString(R.string.app_name);
	}
}
