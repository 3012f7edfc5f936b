/*
 * Resolves display text for a key, taking it from the current event's "android_i18n" configuration
 * when an event is loaded and otherwise from the app's string resources looked up by name. Any
 * failure along either path returns the key itself.
 */
package com.meldavo;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.I18nConfiguration;

import java.util.Locale;

import org.json.JSONObject;

public class LocalizationManager {

    public static String getString(String key) {

        // Starting from the key means any exception below leaves the key as the answer; for
        // example, a missing "save" entry returns "save".
        String result = key;

        try {
            // retrieve from event cms if not null
            if (EventsManager.getInstance().getCurrentEvent() == null) {
                result = getStringResourceByName(result);
            } else {
                I18nConfiguration i18nConfiguration = (I18nConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_i18n");

                String lang = Locale.getDefault().getLanguage();
                JSONObject jsonObject = (JSONObject) i18nConfiguration.getLocalizations().get(lang);
                if (jsonObject == null) {
                    jsonObject = (JSONObject) i18nConfiguration.getLocalizations().get(i18nConfiguration.getDefaultLanguageId());
                }

                result = jsonObject.getString(key);
            }
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }

    private static String getStringResourceByName(String aString) {
        String packageName = MultiEventsApplication.getAppContext().getPackageName();
        // For an unknown name getIdentifier returns 0, and getString(0) then throws, which the
        // caller's catch turns back into the key.
        int resId = MultiEventsApplication.getAppContext().getResources().getIdentifier(aString, "string", packageName);

        return MultiEventsApplication.getAppContext().getString(resId);
    }
}
