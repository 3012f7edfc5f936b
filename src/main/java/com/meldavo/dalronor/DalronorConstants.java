package com.meldavo.dalronor;

/**
 * Dalronor Constants
 *
 */
public class DalronorConstants {

    public static final String DALRONOR_NOTIFICATION_INTENT_ACTION = "DALRONOR_NOTIFICATION_INTENT_ACTION";
    public static final String DALRONOR_OPEN_NOTIFICATION = "DALRONOR_OPEN_NOTIFICATION";
    public static final String DALRONOR_CLOSE_NOTIFICATION = "DALRONOR_CLOSE_NOTIFICATION";
    public static final String DALRONOR_SHOW_NOTIFICATION = "DALRONOR_SHOW_NOTIFICATION";
    public static final String DALRONOR_ID = "DALRONOR_ID";
    public static final String DALRONOR_UUID = "DALRONOR_UUID";
    public static final String DALRONOR_URI = "DALRONOR_URI";
    public static final String DALRONOR_TITLE = "DALRONOR_TITLE";
    public static final String DALRONOR_CONTENT = "DALRONOR_CONTENT";

    /**
     * Preference key for whether the start screen was shown; startDalronor sets it true. The
     * stored text is spelled "diplayed", so changing it to the correct spelling would lose values
     * already saved.
     */
    public static final String DALRONOR_START_SCREEN_DISPLAYED = "dalronor_start_screen_diplayed";
    public static final String DALRONOR_SCANNING_STARTED = "DALRONOR_SCANNING_STARTED";
    /**
     * Preference key for the user's beacon toggle. The manager reads it with default true while
     * the settings screen reads it with default false, so an unset value gives different answers.
     */
    public static final String DALRONOR_SETTINGS_SELECTION_ENABLED = "dalronor_settings_selection_enabled";


    /**
     * Keys expected in beacons.json: a "beacons" array whose objects each hold major, minor and
     * uuid strings.
     */
    public static final String BEACONS_JSON_ARRAY="beacons";
    public static final String BEACONS_JSON_MAJOR_KEY="major";
    public static final String BEACONS_JSON_MINOR_KEY="minor";
    public static final String BEACONS_JSON_UUID_KEY="uuid";

    
    }
