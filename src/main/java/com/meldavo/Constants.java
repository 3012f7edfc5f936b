/*
 * Collects the string keys, labels and link forms that other classes pass between each other, so
 * the side that writes a value and the side that reads it share one spelling. These cover flag and
 * counter keys, screen, category and action labels, intent actions and extras, notification
 * payload keys and in-app links. As an interface, every field is implicitly public, static and
 * final, whatever modifiers its line spells out. Several constants hold identical text, so code
 * comparing by value cannot tell those pairs apart.
 */
package com.meldavo;

public interface Constants {

    public static final String KM_APP_TYPE = "KMnew";

    /**
     * Holds scheme and host with no trailing slash, so any path joined to it must supply its own
     * leading slash.
     */
    public static final String CMS_HOST = "https://cms.event.gd";

    public static final String APP_CODE_VERSION = "application_code_version";

    public static final String AMIANDO_TICKET_RESPONSE = "amiando_ticket_response";
    public static final String STARTUP_PASSWORD = "startupAuthenticate";
    public static final String DATA_VERSION = "dataVersion";
    public static final String DOCUMENTS_AUTHENTICATED = "documentsAuthenticated";
    public static final String EULA_ACCEPTED = "eulaAccepted";
    public static final String EMAIL_ADD = "emailAdd";
    /**
     * Application-level and main-activity counters and first-launch flags use distinct keys, so
     * each scope counts on its own; if a key's text changes, values written under the old text are
     * no longer found.
     */
    public static final String APPLICATION_RATE_APP_LAUNCH_COUNTER = "application_rate_app_launch_counter";
    public static final String APP_OPENED_FOR_FIRST_TIME = "app_opened_for_first_time";
    public static final String APPLICATION_LAUNCHED_FIRST_TIME = "application_launched_for_first_time";
    public static final String MAIN_ACTIVITY_RATE_APP_LAUNCH_COUNTER = "main_activity_rate_app_launch_counter";
    public static final String MAIN_ACTIVITY_LAUNCH_COUNTER = "main_activity_launch_counter";
    public static final String MAIN_ACTIVITY_LAUNCHED_FIRST_TIME = "main_activity_launched_for_first_time";
    public static final String DONT_SHOW_RATE_DIALOG = "dont_show_rate_dialog_again";
    public static final String APPLICATION_LAUNCH_COUNTER = "application_launch_counter";
    /**
     * The broadcast action text equals the constant's own name, so a sender and a receiver must
     * both use this constant or the identical literal.
     */
    public static final String BROADCAST_UPDATE_MENU_ADAPTER = "BROADCAST_UPDATE_MENU_ADAPTER";
    public static final String EVENTS_LIST_SCREEN = "Events List Screen";
    public static final String SAVE_ACTION = "Save";
    public static final String UPDATE_ACTION = "Update";
    public static final String EXPORT_ALL_ACTION = "Export all";
    public static final String DELETE_ACTION = "Delete";
    public static final String HALLS_LIST_ACTION = "Halls list";
    public static final String ALL_EVENTS_ACTION = "All Events";
    public static final String SHOW_DOCUMENT_ACTION = "Show document";
    public static final String SETTINGS_ACTION = "Settings";
    public static final String OMNI_SEARCH_ACTION = "Omni search";
    public static final String EXIT_ACTION = "Exit";
    public static final String HOME_ITEM_ACTION = "Home Item";
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST = "MULTI_EVENT_LAUNCH_EVENTS_LIST";
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK = "MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK";
    /**
     * Has no final modifier, but as an interface field it is still implicitly final and cannot be
     * reassigned.
     */
    public static String SESSION_NOTIFICATION_INTENT_ACTION = "sessionReminderMessageReceived";
    // Session reminder
    public static final String NOTIFICATION_SESSION_SHOW = "com.meldavo.NOTIFICATION_SESSION_SHOW";
    /**
     * Like the show action above, the close and open actions carry a package-style prefix, while
     * the payload keys that follow are bare text equal to their constant names.
     */
    public static final String NOTIFICATION_CLOSE_SESSION = "com.meldavo.NOTIFICATION_CLOSE_SESSION";
    public static final String NOTIFICATION_OPEN_SESSION = "com.meldavo.NOTIFICATION_OPEN_SESSION";
    public static final String NOTIFICATION_SESSION_NAME = "NOTIFICATION_SESSION_NAME";
    public static final String NOTIFICATION_SESSION_ID = "NOTIFICATION_SESSION_ID";
    public static final String NOTIFICATION_SESSION_UUID = "NOTIFICATION_SESSION_UUID";
    public static final String NOTIFICATION_SESSION_EVENT_IDENTIFIER = "NOTIFICATION_SESSION_EVENT_IDENTIFIER";
    public static final String NOTIFICATION_SESSION_EVENT_ICON = "NOTIFICATION_SESSION_EVENT_ICON";
    /**
     * Declared without static, yet as an interface field it is still static and final and is read
     * as Constants.NOTIFICATION_SESSION_EVENT_NAME like its neighbours.
     */
    public final String NOTIFICATION_SESSION_EVENT_NAME = "NOTIFICATION_SESSION_EVENT_NAME";
    public static final String UPDATE_MANUAL_ENABLED = "update_manual_enabled";

    // Actions
    public static final String PHONE_GERMANY_ACTION = "Phone Germany";
    public static final String PHONE_USA_ACTION = "Phone USA";
    public static final String HOME_ACTION = "Home";
    public static final String ADD_A_NOTE_ACTION = "Add a note";
    public static final String ADD_TO_CALENDAR_ACTION = "Add to calendar";
    public static final String ADD_TO_FAVORITES_ACTION = "Add to favorites";
    public static final String REMOVE_FROM_FAVORITES_ACTION = "Remove from favorites";
    public static final String ADD_TO_CONTACTS_ACTION = "Add to contacts";
    public static final String NAVIGATION_ACTION = "Navigation";
    public static final String SHOW_IN_MAPS_ACTION = "Show in map";
    public static final String SHOW_IN_GOOGLE_MAPS_ACTION = "Show in Google maps";
    public static final String SWITCH_FLOOR_ACTION = "Switch floor";
    public static final String CALL_ACTION = "Call";
    public static final String SEND_EMAIL_ACTION = "Send email";
    public static final String OPEN_WEBSITE_ACTION = "Open website";
    public static final String DETAIL_IMAGE_ACTION = "Detail image";
    public static final String STREAMING_URL_ACTION = "Streaming Url";
    public static final String QUESTION_LINK_ACTION = "Question Link";
    public static final String VOTING_LINK_ACTION = "Voting Link";
    public static final String SURVEY_LINK_ACTION = "Survey Link";
    public static final String SHARE_ACTION = "Share";
    public static final String SEARCH_ACTION = "Search";

    // Screens
    public static final String TIMETABLE_SCREEN = "Timetable screen";
    /**
     * MENU_SCREEN, MAP_SCREEN, FAVORITES_SCREEN, HOME_SCREEN and NOTE_SCREEN hold the same text as
     * their _CATEGORY counterparts below, so a received label cannot reveal which of the two
     * constants produced it.
     */
    public static final String MENU_SCREEN = "Menu screen";
    public static final String INBOX_SCREEN = "Inbox screen";
    public static final String MAP_SCREEN = "Map screen";
    public static final String DETAIL_VIEW_SCREEN = "Detail view";
    public static final String FAVORITES_SCREEN = "Favorites screen";
    public static final String SETTINGS_SCREEN = "Settings screen";
    public static final String HOME_SCREEN = "Home screen";
    public static final String NOTE_SCREEN = "Note screen";
    public static final String CONTACT_MEG_SCREEN = "Contact MEG screen";

    // Categories
    public static final String MENU_SCREEN_CATEGORY = "Menu screen";
    /**
     * This is an action label, not a category, despite where it sits.
     */
    public static final String MENU_ITEM_ACTION = "Menu Item";

    public static final String MAP_SCREEN_CATEGORY = "Map screen";

    public static final String FAVORITES_SCREEN_CATEGORY = "Favorites screen";
    public static final String HOME_SCREEN_CATEGORY = "Home screen";
    public static final String NOTE_SCREEN_CATEGORY = "Note screen";
    /**
     * Unlike the menu, map, favorites, home and note pairs, this category differs from its screen
     * label: it lacks the trailing " screen" that CONTACT_MEG_SCREEN has.
     */
    public static final String CONTACT_MEG_CATEGORY = "Contact MEG";

    public static final String SHORTCUT_CATEGORY = "Shortcut";
    public static final String SHORTCUT_ITEM_ACTION = "Shortcut Item";

    public static final String SELECTED_DAY = "selectedDay";
    /**
     * This is a separate key from SELECTED_DAY with different text, so a value stored under one is
     * not read through the other.
     */
    public static final String SELECTED_DAY_POSITION = "SELECTED_DAY_POSITION";

    // Intent extras
    public static final String EXTRA_URL = "url";
    /**
     * Extra names are short plain words, so another extra named "url" or "uuid" in the same intent
     * would overwrite these.
     */
    public static final String EXTRA_EVENT_UUID = "uuid";

    /**
     * DETAIL_VIEW_CATEGORY equals DETAIL_VIEW_SCREEN, and LIST_VIEW_CATEGORY equals
     * LIST_VIEW_SCREEN, so these pairs are interchangeable wherever only the text is used.
     */
    public static final String DETAIL_VIEW_CATEGORY = "Detail view";
    public static final String LIST_VIEW_CATEGORY = "List view";
    public static final String LIST_VIEW_SCREEN = "List view";
    public static final String MENU_FOOTER_ACTION = "Menu Footer";

    // Notifications
    public static final String SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    /**
     * Single-event and multi-event push actions are separate strings, so a receiver filtering on
     * one ignores the other.
     */
    public static final String MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    public static final String PELVATIX_NOTIFICATION_SHOW_DIALOG = "pelvatix_notification_show_dialog";
    public static final String BITPLACE_NOTIFICATION_SHOW_PUSH = "bitplace_notification_show_push";
    public static final String BITPLACE_NOTIFICATION_CANCEL = "bitplace_notification_cancel";
    public static final String BITPLACE_NOTIFICATION_OPEN = "bitplace_notification_open";
    public static final String BITPLACE_NOTIFICATION_CONTENT = "bitplace_notification_content";
    public static final String BITPLACE_NOTIFICATION_FOREIGN_ID = "bitplace_notification_foreign_id";
    public static final String BITPLACE_NOTIFICATION_MESSAGE_ID = "bitplace_notification_message_id";

    public static final int DETAIL_VIEW_SEND_EMAIL_RESULT = 12345;

    public static final String LOADING_SCREEN_DISPLAYED = "loading_screen_displayed";

    public static final String KEY_PARAMETER_LAYOUT = "layout";
    public static final String KEY_PARAMETER_TITLE = "title";

    // meglinks
    public static final String NO_LINK_MEGLINK = "http://nolink";
    /**
     * The events-list link comes in two forms that differ only by a trailing slash; an exact
     * equals check against one misses the other, so matching either form needs both constants.
     */
    public static final String MEGLINK_TO_EVENTS_LIST_1 = "meglink://events";
    public static final String MEGLINK_TO_EVENTS_LIST_2 = "meglink://events/";

    public static final String BASE_FRAGMENT_MEGLINK = "base_fragment_meglink";
    public static final String BASE_FRAGMENT_MEGLINK_LIST = "base_fragment_meglink_list";

    public static final String BASE_SCREEN_CATEGORY = "Base screen";


}
