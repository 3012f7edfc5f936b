package com.meldavo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.meldavo.ApplicationManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Gives a device id that stays the same for this installation. It is made once, from ANDROID_ID
 * when the device has a usable one, otherwise at random, and kept in the app preferences under
 * "device_uuid".
 */
public class DeviceUuidFactory {

	public static final String PREFS_DEVICE_UUID = "device_uuid";

	/** ANDROID_ID that a whole series of old devices share, so it says nothing about the device. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Synchronized, so two concurrent first calls cannot create and store two different ids.
	 */
	public static synchronized String getDeviceUuid(Context context) {
		SharedPreferences prefs = ApplicationManager.getAppSharedPreferences(context);
		String deviceUuid = prefs.getString(PREFS_DEVICE_UUID, null);

		if (deviceUuid == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID uuid;
			try {
				if (androidId != null && !BROKEN_ANDROID_ID.equals(androidId)) {
					// A name-based UUID, so the same ANDROID_ID always gives the same id.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					uuid = UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
				uuid = UUID.randomUUID();
			}
			deviceUuid = uuid.toString();
			// commit() writes synchronously, so the id is stored before it is returned and later
			// calls read it back.
			prefs.edit().putString(PREFS_DEVICE_UUID, deviceUuid).commit();
		}

		return deviceUuid;
	}

}
