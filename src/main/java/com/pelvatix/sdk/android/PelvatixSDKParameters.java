package com.pelvatix.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;

/**
 * Central class to collect service configuration, settings and shared parameters stored in the Android shared preferences.
 * 
 */
class PelvatixSDKParameters
{
	/**
	 * The reference is static, so every instance shares the context set by the most recently
	 * constructed one.
	 */
	private static final Logger LOG = PelvatixSDK.getLogger(PelvatixSDKParameters.class);

	/**
	 * Filename to delimit the shared preferences instance of this package
	 */
	private static final String SHARED_PREFERENCES_FILENAME = "BP_SHARED_PREFERENCES";

	/**
	 * The UA instance id of this installation.
	 */
	private static final String UA_INSTANCE_ID_PREFS_KEY = "BP_UA_INSTANCE_ID";

	/**
	 * The customerId for which the SDK has been last registered.
	 */
	private static final String LAST_REGISTERED_CUSTOMER_ID_PREFS_KEY = "LAST_REGISTERED_CUSTOMER_ID";

	/**
	 * The UA API releaseId for which the SDK has been last registered.
	 */
	private static final String LAST_REGISTERED_UA_RELEASE_ID_PREFS_KEY = "BP_LAST_REGISTERED_UA_RELEASE_ID";

	private static final String LAST_PROVIDED_CUSTOMER_ID_KEY = "BP_LAST_PROVIDED_CUSTOMER_ID";
	private static final String LAST_PROVIDED_CUSTOMER_SECRET_KEY = "BP_LAST_PROVIDED_CUSTOMER_SECRET";
	private static final String LAST_PROVIDED_UA_RELEASE_ID_KEY = "BP_LAST_PROVIDED_UA_RELEASE_ID";

	/**
	 * The session access token.
	 */
	private static final String SESSION_ACCESS_TOKEN_PREFS_KEY = "BP_SESSION_ACCESS_TOKEN";

	/**
	 * The SDK version releaseId
	 */
	static final String SDK_RELEASE_ID = "1.007";

	/**
	 * Whether location tracking is active.
	 */
	private static final String IS_LOCATION_TRACKING_ACTIVE_KEY = "BP_IS_LOCATION_TRACKING_ACTIVE";

	/**
	 * The UI notification settings for push messages: enabled flag, icon resource id, on click action,
	 * title and text resource ids.
	 */
	private static final String UI_NOTIFICATION_PUSH_MESSAGE_ENABLED_KEY = "UI_NOTIFICATION_PUSH_MESSAGE_ENABLED_KEY";
	private static final String UI_NOTIFICATION_PUSH_MESSAGE_ICON_KEY = "UI_NOTIFICATION_PUSH_MESSAGE_ICON_KEY";
	private static final String UI_NOTIFICATION_PUSH_MESSAGE_ON_CLICK_ACTION_KEY = "UI_NOTIFICATION_PUSH_MESSAGE_ON_CLICK_ACTION_KEY";
	private static final String UI_NOTIFICATION_PUSH_MESSAGE_TITLE_KEY = "UI_NOTIFICATION_PUSH_MESSAGE_TITLE_KEY";
	private static final String UI_NOTIFICATION_PUSH_MESSAGE_TEXT_KEY = "UI_NOTIFICATION_PUSH_MESSAGE_TEXT_KEY";

	/**
	 * The number of push messages received by this installation of the SDK.
	 */
	private static final String RECEIVED_PUSH_MESSAGES_COUNTER_KEY = "BP_RECEIVED_PUSH_MESSAGES_COUNTER";

	/**
	 * The GCM sender id.
	 */
	static final String PELVATIX_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Weak reference to the application context.
	 */
	private static WeakReference<Context> appContextReference;

	/**
	 * Default constructor, that must be called with the application context as a parameter.
	 * Context references passed to the class are stored in weak references to avoid memory leaks.
	 * @param appContext The application context to construct the weak reference from.
	 */
	PelvatixSDKParameters(Context appContext)
	{
		// Assigns the shared static field, so constructing a second instance replaces the context
		// used by any earlier one.
		appContextReference = new WeakReference<Context>(appContext.getApplicationContext());
	}

	/**
	 * The UA instance identifies the origin of this installation
	 * @return the stored UA instance id
	 */
	String getUAInstanceId()
	{
		return this.getFromPersistentStorage(UA_INSTANCE_ID_PREFS_KEY);
	}

	/**
	 * Stores the UA Instance Id in the shared preferences
	 * @param uaInstanceId the UA instance id of this distribution of the app
	 */
	void setUAInstanceId(String uaInstanceId)
	{
		this.setInPersistentStorage(UA_INSTANCE_ID_PREFS_KEY, uaInstanceId);
	}

	/**
	 * The last registered UA API releaseId.
	 * It's an empty string if not set.
	 * @return the last UA releaseId associated with this installation
	 */
	String getLastRegisteredUAReleaseId()
	{
		return this.getFromPersistentStorage(LAST_REGISTERED_UA_RELEASE_ID_PREFS_KEY);
	}

	/**
	 * The last customerId registered for this installation
	 * @return the last registered customer identifier
	 */
	String getLastRegisteredCustomerId()
	{
		return this.getFromPersistentStorage(LAST_REGISTERED_CUSTOMER_ID_PREFS_KEY);
	}

	/**
	 * Stores the last registered credentials
	 * @param uaReleaseId the UA releaseId identifying the containers application.
	 * @param customerId the customerId used to identify the client to pelvatix
	 */
	void setLastRegisteredCredentials(String uaReleaseId, String customerId)
	{
		this.setInPersistentStorage(LAST_REGISTERED_UA_RELEASE_ID_PREFS_KEY, uaReleaseId);
		this.setInPersistentStorage(LAST_REGISTERED_CUSTOMER_ID_PREFS_KEY, customerId);
	}

	String getSessionAccessToken()
	{
		return this.getFromPersistentStorage(SESSION_ACCESS_TOKEN_PREFS_KEY);
	}

	void setSessionAccessToken(String accessSession)
	{
		this.setInPersistentStorage(SESSION_ACCESS_TOKEN_PREFS_KEY, accessSession);
	}

	String getLastProvidedCustomerId()
	{
		return this.getFromPersistentStorage(LAST_PROVIDED_CUSTOMER_ID_KEY);
	}

	String getLastProvidedCustomerSecret()
	{
		return this.getFromPersistentStorage(LAST_PROVIDED_CUSTOMER_SECRET_KEY);
	}

	String getLastProvidedUAReleaseId()
	{
		return this.getFromPersistentStorage(LAST_PROVIDED_UA_RELEASE_ID_KEY);
	}

	void setLocationTrackingActive(boolean isActive)
	{
		SharedPreferences preferences = this.getPreferences();
		if (preferences != null)
		{
			// commit() writes synchronously; if the context has been cleared the value is dropped
			// without an error being returned.
			preferences.edit().putBoolean(IS_LOCATION_TRACKING_ACTIVE_KEY, isActive).commit();
		}
	}

	boolean getLocationTrackingActive()
	{
		boolean trackingActive = false;
		SharedPreferences preferences = this.getPreferences();
		if (preferences != null)
		{
			// Falls back to false both when the key is missing and when the context has been
			// cleared.
			trackingActive = preferences.getBoolean(IS_LOCATION_TRACKING_ACTIVE_KEY, trackingActive);
		}
		return trackingActive;
	}

	/**
	 * Determines whether the UA needs to be (re)registered: nothing has been registered yet, or the last registered
	 * UA releaseId or customerId differ from the last provided ones.
	 * @return true if you need to update the registration, false otherwise.
	 */
	boolean needsToRegisterUA()
	{
		// Registration is required when either registered value is empty or differs from the last
		// provided value. For example, registered "r1" with provided "r2" gives true. The provided
		// secret is not compared, so changing only the secret does not force a new registration.
		return this.getLastRegisteredUAReleaseId().equals("") ||
				this.getLastRegisteredCustomerId().equals("") ||
				!this.getLastRegisteredUAReleaseId().equals(this.getLastProvidedUAReleaseId()) ||
				!this.getLastRegisteredCustomerId().equals(this.getLastProvidedCustomerId());
	}

	void setPushMessageUINotificationSettings(PushMessageUINotificationSettings pushUINotificationParameters)
	{
		// Unlike the other accessors this does not check for null, so it throws
		// NullPointerException once the context reference has been cleared; the getter below does
		// the same.
		final SharedPreferences prefs = this.getPreferences();
		prefs.edit()
				.putBoolean(UI_NOTIFICATION_PUSH_MESSAGE_ENABLED_KEY, pushUINotificationParameters.enabled)
				.putInt(UI_NOTIFICATION_PUSH_MESSAGE_ICON_KEY, pushUINotificationParameters.icon)
				.putString(UI_NOTIFICATION_PUSH_MESSAGE_ON_CLICK_ACTION_KEY, pushUINotificationParameters.onClickAction)
				.putInt(UI_NOTIFICATION_PUSH_MESSAGE_TITLE_KEY, pushUINotificationParameters.title)
				.putInt(UI_NOTIFICATION_PUSH_MESSAGE_TEXT_KEY, pushUINotificationParameters.text)
				.commit();
	}

	PushMessageUINotificationSettings getPushMessageUINotificationSettings()
	{
		final PushMessageUINotificationSettings pushUINotificationParameters = new PushMessageUINotificationSettings();
		final SharedPreferences prefs = this.getPreferences();
		pushUINotificationParameters.enabled = prefs.getBoolean(UI_NOTIFICATION_PUSH_MESSAGE_ENABLED_KEY, false);
		pushUINotificationParameters.icon = prefs.getInt(UI_NOTIFICATION_PUSH_MESSAGE_ICON_KEY, 0);
		// A missing action reads back as null, not an empty string; only the string getters below
		// use "" as their default.
		pushUINotificationParameters.onClickAction = prefs.getString(UI_NOTIFICATION_PUSH_MESSAGE_ON_CLICK_ACTION_KEY, null);
		pushUINotificationParameters.title = prefs.getInt(UI_NOTIFICATION_PUSH_MESSAGE_TITLE_KEY, 0);
		pushUINotificationParameters.text = prefs.getInt(UI_NOTIFICATION_PUSH_MESSAGE_TEXT_KEY, 0);
		return pushUINotificationParameters;
	}

	/**
	 * Writes a string to the (persistent) android map
	 *
	 * @param key The key to set.
	 * @param value The value to use
	 */
	private void setInPersistentStorage(String key, String value)
	{
		SharedPreferences preferences = this.getPreferences();
		if (preferences != null)
		{
			preferences.edit().putString(key, value).commit();
		}
	}

	/**
	 * Fetches a string from the (persistent) android map
	 *
	 * @param key The key to fetch.
	 * @return The stored value, or an empty string if not available.
	 */
	private String getFromPersistentStorage(String key)
	{
		SharedPreferences preferences = this.getPreferences();
		// Callers cannot tell a stored empty string from a missing key or a cleared context;
		// needsToRegisterUA relies on "" meaning not registered.
		String value = "";
		if (preferences != null)
		{
			value = preferences.getString(key, "");
		}
		return value;
	}

	private SharedPreferences getPreferences()
	{
		final Context context = appContextReference.get();
		SharedPreferences preferences;
		if (context != null)
		{
			preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		}
		else
		{
			LOG.error("Application context weak reference has been found cleared when trying to access shared preferences");
			preferences = null;
		}
		return preferences;
	}

	void persistProvidedInitializationData(CustomerCredentials customerCredentials, String uaReleaseId)
	{
		// The secret is written to private shared preferences in plain form alongside the id and
		// release id.
		this.setInPersistentStorage(LAST_PROVIDED_CUSTOMER_ID_KEY, customerCredentials.getCustomerId());
		this.setInPersistentStorage(LAST_PROVIDED_CUSTOMER_SECRET_KEY, customerCredentials.getCustomerSecret());
		this.setInPersistentStorage(LAST_PROVIDED_UA_RELEASE_ID_KEY, uaReleaseId);
	}

	PelvatixSDK.SessionState getSessionState()
	{
		return this.needsToRegisterUA() ? PelvatixSDK.SessionState.NOT_ESTABLISHED : PelvatixSDK.SessionState.ESTABLISHED;
	}

	void incrementReceivedPushMessagesCounter()
	{
		final SharedPreferences preferences = this.getPreferences();
		if (preferences != null)
		{
			// Read-then-write with no locking, so two concurrent increments can both store the
			// same value and lose a count.
			preferences.edit().putInt(RECEIVED_PUSH_MESSAGES_COUNTER_KEY, this.getReceivedPushMessagesCount() + 1).commit();
		}
	}

	int getReceivedPushMessagesCount()
	{
		final SharedPreferences preferences = this.getPreferences();
		return preferences != null ? preferences.getInt(RECEIVED_PUSH_MESSAGES_COUNTER_KEY, 0) : 0;
	}

	/**
	 * The field defaults describe the disabled state and are also used when disabling.
	 */
	static class PushMessageUINotificationSettings
	{
		boolean enabled = false;
		int icon = 0;
		String onClickAction = null;
		int title = 0;
		int text = 0;
	}
}
