/*
 * Holds the shared string constants for the event app: broadcast action names and their extra
 * keys, database column names, JSON keys read from the unpacked app configuration, and file and
 * package names. Interface fields are implicitly public static final, so any class that implements
 * the interface can use them unqualified. Values built by concatenating other constants, such as
 * the config and beacons file paths, are still compile-time constants and get inlined into the
 * classes that use them. Many keys repeat the same short text ("enabled", "link", "title") under
 * different constants, one per screen or section, so call sites stay distinct even where the
 * strings match.
 */
package com.meldavo.eventsmanager;

/**
 * Constants manager.
 */
public interface EventsManagerConstants {
    // Global
    String ANDROID_PREFIX = "android_";
    /**
     * The trailing dot lets a simple class name be appended to form a fully qualified name inside
     * this package hierarchy. For example, this value plus "Foo" gives
     * "com.meldavo.eventsmanager.configurations.Foo". Removing the dot would fuse the
     * package and class names.
     */
    String CONFIGURATION_PACKAGES_HIERARCHY = "com.meldavo.eventsmanager.configurations.";
    /**
     * Starts with a slash and has no trailing one, so appending it to a base that does not end in
     * a slash gives, for example, base + "/v1". A base that already ends in a slash would produce
     * a double slash.
     */
    String FIS_API_VERSION = "/v1";

    // Database file
    String DATABASE_NAME = "database.sqlite";

    // Configuration package files
    String APP_CONFIGURATION_PACKAGE_FILENAME = "android_app_config.tar";
    /**
     * Both archive names begin with the same text as ANDROID_PREFIX but are written as literals,
     * so changing ANDROID_PREFIX leaves them unchanged.
     */
    String EVENTS_CONTENT_PACKAGE_FILENAME = "android_events_content.tar";

    // Broadcasts
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED";
    /**
     * Each broadcast action value is spelled exactly like its constant name, so two actions can
     * only share a value if two names match. The compiler rejects duplicate field names inside
     * this interface.
     */
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED = "BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED = "BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED";
    String BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED = "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED";
    /**
     * Progress broadcasts sit alongside the STARTED/FINISHED pairs of the same stage and carry
     * their own action strings, separate from those pairs.
     */
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_STARTED";
    String BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_EXTRACT_EVENT_CONTENT_STARTED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO";
    /**
     * Belongs to the prebundled-events extraction group above, although it is declared here.
     */
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO";
    String BROADCAST_EVENT_UPDATE_CHECKED = "BROADCAST_EVENT_UPDATE_CHECKED";
    String BROADCAST_EVENT_UPDATE_FINISHED = "BROADCAST_EVENT_UPDATE_FINISHED";
    String BROADCAST_EVENT_UPDATE_ERROR = "BROADCAST_EVENT_UPDATE_ERROR";
    String BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL = "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL";
    String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";
    String BROADCAST_EVENT_NO_UPDATES = "BROADCAST_EVENT_NO_UPDATES";
    String BROADCAST_EVENT_STATUS_UPDATED = "BROADCAST_EVENT_STATUS_UPDATED";

    // Broadcast params
    String BROADCAST_PARAM_PROGRESS = "BROADCAST_PARAM_PROGRESS";
    /**
     * These are extra keys, not actions, and also equal their constant names. A sender and
     * receiver must use the same constant for a value to be found.
     */
    String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";
    String BROADCAST_PARAM_EVENT_IDENTIFIER = "BROADCAST_PARAM_EVENT_IDENTIFIER";
    String BROADCAST_PARAM_ACTION_UPDATE_EXISTS = "BROADCAST_PARAM_ACTION_UPDATE_EXISTS";
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER";

    // Database columns
    String DATABASE_FILES = "files";
    /**
     * Has the same text as I18N_DEFAULT_LANGUAGE but is a separate constant, so editing one does
     * not change the other.
     */
    String DATABASE_DEFAULT_LANGUAGE = "default_language";
    String DATABASE_AVAILABLE_LANGUAGES = "available_languages";

    // Common
    String SERVER_URL_CONFIG_KEY = "server_url";
    /**
     * The "Common" keys are plain JSON field names. Matching is by exact string, so a case or
     * spelling change here stops the value being read.
     */
    String PRIMARY_COLOR_CONFIG_KEY = "primary_color";
    String SHOW_EVENTS_LIST_CONFIG_KEY = "show_events_list";
    String APP_TITLEBAR_COLOR_CONFIG_KEY = "titlebar_color";
    String APP_FONT_STYLE_CONFIG_KEY = "font_style";
    String APP_PUSH_SERVICE_PROVIDER_CONFIG_KEY = "push_service_provider";
    String APP_TYPE_CONFIG_KEY = "app_type";
    String APP_RATING_FREQUENCY_CONFIG_KEY = "app_rating_frequency";
    String APP_RATING_ENABLED_CONFIG_KEY = "app_rating_enabled";

    // App configuration archive (UNPACKED)
    String APP_CONFIGURATION_DIRECTORY = "android_app_config";
    /**
     * Resolves to "android_app_config/config.json". Changing APP_CONFIGURATION_DIRECTORY moves
     * this path and BEACONS_CONFIG_FILE_PATH together.
     */
    String APP_CONFIGURATION_CONFIG_FILE_PATH = APP_CONFIGURATION_DIRECTORY + "/config.json";
    String MENU_ARRAY_KEY = "menu";
    String MENU_SECTION_KEY_TITLE = "title";
    String MENU_KEY_ITEMS = "items";
    /**
     * Shares the text "entity_uuid" with MENU_ITEM_KEY_ENTITY_UUID.
     */
    String HOME_SCREEN_ENTITY_UUID = "entity_uuid";
    /**
     * A filename inside the unpacked configuration, not a JSON key, like the other ".png", ".html"
     * and ".mp4" constants in this interface.
     */
    String HOME_SCREEN_EVENT_LOGO_FILE = "home_screen.png";
    String TITLEBAR_ADS_SECTION = "ads";
    String TITLEBAR_ADS_KEY_LINK = "link";
    String TITLEBAR_ADS_KEY_FILENAME = "filename";
    String TITLEBAR_ADS_KEY_DURATION = "duration";
    String TITLEBAR_ADS_KEY_ID = "id";
    /**
     * Same text as MENU_SECTION_KEY_TITLE and HOME_SCREEN_SHORTCUTS_KEY_TITLE. The separate names
     * only say which JSON object the lookup is made in.
     */
    String MENU_ITEM_KEY_TITLE = "title";
    String MENU_ITEM_KEY_STYLE = "style";
    String MENU_ITEM_KEY_IMAGE_NORMAL = "image_normal";
    String MENU_ITEM_KEY_IMAGE_HIGHLIGHTED = "image_highlighted";
    String MENU_ITEM_KEY_ENTITY_UUID = "entity_uuid";
    String MENU_ITEM_KEY_LOCATION = "location";
    String HOME_SCREEN_SHORTCUTS_ARRAY_KEY = "shortcuts";
    /**
     * A color key for the shortcuts block, different from HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY
     * below, which uses the plain "background_color".
     */
    String HOME_SCREEN_SHORTCUTS_BACKGROUND_COLOR_CONFIG_KEY = "shortcuts_background_color";
    String HOME_SCREEN_SHORTCUTS_KEY_TITLE = "title";
    String HOME_SCREEN_SHORTCUTS_KEY_STYLE = "style";
    String HOME_SCREEN_SHORTCUTS_KEY_IMAGE_NORMAL = "image_normal";
    String HOME_SCREEN_SHORTCUTS_KEY_IMAGE_HIGHLIGHTED = "image_highlighted";
    String HOME_SCREEN_SHORTCUTS_KEY_LOCATION = "location";
    String HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY = "background_color";
    String GENERAL_PRIMARY_EVENT_COLOR_CONFIG_KEY = "primary_event_color";
    String GENERAL_SECONDARY_EVENT_COLOR_CONFIG_KEY = "secondary_event_color";
    String GENERAL_NEWS_LIST_ICONS_ENABLED_CONFIG_KEY = "news_list_icons_enabled";
    String GENERAL_DOCUMENTS_LIST_ICONS_ENABLED_CONFIG_KEY = "documents_list_icons_enabled";
    String GENERAL_DEFAULT_FONT_COLOR_CONFIG_KEY = "default_font_color";
    String GENERAL_DEFAULT_BACKGROUND_COLOR_CONFIG_KEY = "default_background_color";
    String GENERAL_FAVORITES_FILTER_ENABLED_CONFIG_KEY = "favorites_filter_enabled";
    /**
     * The constant name says "descriptions" but the value is the singular
     * "search_in_description_enabled". Only the value is matched.
     */
    String GENERAL_SEARCH_IN_DESCRIPTIONS_ENABLED_CONFIG_KEY = "search_in_description_enabled";
    /**
     * Has no _CONFIG_KEY suffix but is used the same way, as a plain key string.
     */
    String GENERAL_DISPLAY_NAME = "display_name";
    String GENERAL_NGN_SYNC_ENABLED_CONFIG_KEY = "ngn_sync_enabled";
    String GENERAL_ACTION_BAR_ICON_ENABLED_CONFIG_KEY = "action_bar_icon_enabled";
    String GENERAL_FAVORITES_LIST_TAB_ORDER_CONFIG_KEY = "favorites_list_tab_order";
    /**
     * The value "favorites_notes_deletion_enabled" does not follow the constant name. Callers rely
     * on the name, and the JSON relies on the value.
     */
    String GENERAL_DELETE_MY_FAVORITES_ENABLED_CONFIG_KEY = "favorites_notes_deletion_enabled";
    String GENERAL_AMIANDO_API_KEY_CONFIG_KEY = "amiando_api_key";
    String GENERAL_SEROKI_LINK_CONFIG_KEY = "seroki_link";
    /**
     * Sits in the app configuration group although its name marks it as a detail-screen setting.
     */
    String DETAIL_SCREEN_SECTION_HEADER_SHADING_ENABLED = "section_header_shading_enabled";

    // Password
    String PASSWORD_EVENT_ENABLED_CONFIG_KEY = "event_password_enabled";
    /**
     * The event and document passwords each have their own three keys: enabled, case-sensitive and
     * value. The two sets differ only in their "event_" or "documents_" prefix.
     */
    String PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY = "event_password_case_sensitive";
    String PASSWORD_EVENT_VALUE_CONFIG_KEY = "event_password_value";
    String PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY = "documents_password_enabled";
    String PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY = "documents_password_case_sensitive";
    String PASSWORD_DOCUMENT_VALUE_CONFIG_KEY = "documents_password_value";

    // Session timetable screen
    String SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    /**
     * "enabled" here is the same text used by several other screens' enabled keys. It only
     * identifies this screen's flag when read from this screen's package.
     */
    String SESSION_TIMETABLE_SCREEN_LOCATION_DISPLAYED_HORIZONTALLY_ENABLED_CONFIG_KEY = "location_displayed_horizontally";

    // Sessions screen
    String SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY = "reminders_enabled";
    /**
     * The interval is read under this key. Its unit is not defined in this interface.
     */
    String SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY = "reminders_interval";
    String SESSIONS_SCREEN_SHOW_SPEAKERS_IN_LIST_CONFIG_KEY = "show_speakers_in_list";
    String SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY = "show_star_in_list";
    String SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY = "show_subsessions_in_locations";
    String SESSIONS_SCREEN_TRACK_TEXT_COLOR_CONFIG_KEY = "track_text_color";
    String SESSIONS_SCREEN_SELECTED_DAY_TEXT_COLOR_CONFIG_KEY = "selected_day_text_color";
    String SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY = "sessions_ordered_by_title";

    // Bottom banner ads
    String BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    /**
     * "link" repeats in the table banner, splash and titlebar ad groups.
     */
    String BOTTOM_BANNER_ADS_LINK_CONFIG_KEY = "link";

    // Table banner ads
    String TABLE_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TABLE_BANNER_ADS_LINK_CONFIG_KEY = "link";

    // Titlebar animated ads
    String TITLEBAR_ADS_ENABLED_CONFIG_KEY = "enabled";
    /**
     * Titlebar ad entries themselves use the TITLEBAR_ADS_KEY_* keys declared in the app
     * configuration group.
     */
    String TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY = "display_order";

    // Detail screens
    String DETAIL_SCREEN_SESSION_TABS_CONFIG_KEY = "session_tabs";
    String DETAIL_SCREEN_ENABLE_SCROLLING_CONFIG_KEY = "enable_scrolling";
    String DETAIL_SCREEN_PERSON_TABS_CONFIG_KEY = "person_tabs";
    /**
     * The exhibitor constant maps to the key "company_tabs".
     */
    String DETAIL_SCREEN_EXHIBITOR_TABS_CONFIG_KEY = "company_tabs";
    String DETAIL_SCREEN_PRODUCT_TABS_CONFIG_KEY = "product_tabs";
    String DETAIL_SCREEN_LOCATION_TABS_CONFIG_KEY = "location_tabs";

    // Splash screen
    String SPLASH_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SPLASH_SCREEN_LINK_CONFIG_KEY = "link";
    String SPLASH_SCREEN_DURATION_CONFIG_KEY = "duration";
    /**
     * Image filename read alongside the splash keys above. LOADING_SCREEN_IMAGE follows the same
     * pattern.
     */
    String SPLASH_SCREEN_IMAGE = "splash_screen.png";

    // Loading screen
    String LOADING_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    /**
     * "duration" matches SPLASH_SCREEN_DURATION_CONFIG_KEY and TITLEBAR_ADS_KEY_DURATION. No unit
     * is given here.
     */
    String LOADING_SCREEN_DURATION_CONFIG_KEY = "duration";
    String LOADING_SCREEN_IMAGE = "loading_screen.png";

    // EULA
    String EULA_ENABLED_CONFIG_KEY = "enabled";
    /**
     * A filename, read next to EULA_ENABLED_CONFIG_KEY, which is again the shared "enabled".
     */
    String EULA_FILE = "eula.html";

    // I18N
    String I18N_DEFAULT_LANGUAGE = "default_language";
    /**
     * I18N_DEFAULT_LANGUAGE, the line above, has the same text as DATABASE_DEFAULT_LANGUAGE. This
     * key is "languages", while the database column is "available_languages".
     */
    String I18N_LANGUAGES = "languages";

    // Welcome video
    String WELCOME_VIDEO_FILE = "welcome_video.mp4";
    String WELCOME_VIDEO_ENABLED_CONFIG_KEY = "enabled";

    // Events API
    String EVENTS_API_KEY_CONFIG_KEY = "api_key";
    /**
     * Unlike the surrounding JSON keys, these two values equal their constant names, following the
     * broadcast naming style.
     */
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT";
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK";
    /**
     * Names the events array. The keys below are read from each entry of that array.
     */
    String EVENTS_CONFIG_ARRAY_KEY = "events";
    String EVENTS_NAME_CONFIG_KEY = "name";
    String EVENTS_IDENTIFIER_CONFIG_KEY = "identifier";
    String EVENTS_LIST_IMAGE_FILENAME_CONFIG_KEY = "list_image_filename";
    /**
     * The title and location values carry a "_text" suffix that the constant names drop.
     */
    String EVENTS_TITLE_CONFIG_KEY = "title_text";
    String EVENTS_LOCATION_CONFIG_KEY = "location_text";
    String EVENTS_TIMEZONE_CONFIG_KEY = "timezone";
    /**
     * Only the key names for the dates are fixed here. Their format is not.
     */
    String EVENTS_START_DATE_CONFIG_KEY = "start_date";
    String EVENTS_END_DATE_CONFIG_KEY = "end_date";

    // Analytics
    String ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY = "google_analytics_key";
    /**
     * Each analytics service has its own key in the analytics package.
     */
    String ANALYTICS_LOCALYTICS_CONFIG_KEY = "localytics_key";

    // Pelvatix
    String PELVATIX_CUSTOMER_ID_CONFIG_KEY = "customer_id";
    /**
     * These constants hold only the JSON key names, never the values stored under them.
     */
    String PELVATIX_CUSTOMER_SECRET_CONFIG_KEY = "customer_secret";
    String PELVATIX_UA_RELEASE_ID_CONFIG_KEY = "ua_release_id";

    // Beacons
    String BEACONS_API_KEY_CONFIG_KEY = "beacons_api_key";
    /**
     * The beacon keys carry a "beacons_" prefix, so they stay distinct from the generic "enabled"
     * keys used elsewhere.
     */
    String BEACONS_RESOLVER_URL_CONFIG_KEY = "beacons_resolver_url";
    String BEACONS_ENABLED_CONFIG_KEY = "beacons_enabled";
    String BEACONS_SHOW_CLEAR_CACHE_BUTTON_CONFIG_KEY = "beacons_show_clear_cache_button";
    String BEACONS_SHOW_INFO_SCREEN_CONFIG_KEY = "beacons_show_info_screen";
    String BEACONS_MESSAGES_EXPIRATION_TIME_INTERVAL_CONFIG_KEY = "beacons_message_expiration_time_interval";
    /**
     * Resolves to "android_app_config/beacons.json", next to config.json in the same directory.
     */
    String BEACONS_CONFIG_FILE_PATH = APP_CONFIGURATION_DIRECTORY + "/beacons.json";

    // Maps
    String MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY = "booth_info_enabled";
    /**
     * The maps exhibitor constants map to keys with a "booth_info_" prefix.
     */
    String MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY = "booth_info_top_text_color";
    String MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY = "booth_info_bottom_text_color";
    String MAPS_FAVORITES_ENABLED_CONFIG_KEY = "favorites_enabled";
    /**
     * The maps keys are read from the maps package, PACKAGE_NAME_MAPS.
     */
    String MAPS_NAVIGATION_ENABLED_CONFIG_KEY = "navigation_enabled";

    // General package filenames
    String GENERAL_ICON = "icon.png";

    // Package names
    String PACKAGE_NAME_HOME_SCREEN = "android_home_screen";
    /**
     * Every package name starts with the text of ANDROID_PREFIX, but each is written as a literal
     * rather than built from that constant.
     */
    String PACKAGE_NAME_MENU = "android_menu";
    String PACKAGE_NAME_SPLASH_SCREEN = "android_splash_screen";
    String PACKAGE_NAME_LOADING_SCREEN = "android_loading_screen";
    String PACKAGE_NAME_PASSWORDS = "android_passwords";
    String PACKAGE_NAME_DETAIL_SCREENS = "android_detail_screens";
    String PACKAGE_NAME_EULA_SCREEN = "android_eula_screen";
    String PACKAGE_NAME_SESSIONS_SCREEN = "android_sessions_screen";
    String PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN = "android_sessions_timetable_screen";
    String PACKAGE_NAME_TABLE_BANNER_ADS = "android_table_banner_ads";
    String PACKAGE_NAME_BOTTOM_BANNER_ADS = "android_bottom_banner_ads";
    String PACKAGE_NAME_TITLEBAR_ADS = "android_titlebar_ads";
    String PACKAGE_NAME_GENERAL = "android_general";
    String PACKAGE_NAME_MAPS = "android_maps";
    String PACKAGE_NAME_PELVATIX = "android_pelvatix";
    String PACKAGE_NAME_ANALYTICS = "android_analytics";
    String PACKAGE_NAME_WELCOME_VIDEO = "android_welcome_video";
    String PACKAGE_NAME_I18N = "android_i18n";
    /**
     * The package names here have no matching broadcast or archive constants.
     */
    String PACKAGE_NAME_DATA = "android_data";
    /**
     * Holds the same text as APP_CONFIGURATION_DIRECTORY and the app config archive name without
     * ".tar". They are separate literals, so editing one leaves the others unchanged.
     */
    String PACKAGE_NAME_APP_CONFIGURATION = "android_app_config";

    // Bottom banner ad image
    String BOTTOM_BANNER_IMAGE = "bottom_banner_ad.png";

    // Table banner ad image
    String TABLE_BANNER_ADS_IMAGE = "table_banner_ad.png";
}
