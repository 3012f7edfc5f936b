/*
 * Static read-only facade over the current event's settings. Each method asks the EventsManager
 * singleton for the current event, fetches a configuration section by its string key, casts it to
 * the matching configuration type and returns one field. This class stores nothing, so every call
 * repeats the lookup and reflects whichever event is current at that moment. A null section throws
 * NullPointerException and a section of another type throws ClassCastException; neither case falls
 * back to a default. Callers such as AuthenticationDialog combine several getters from one
 * section, e.g. the event password's enabled flag, value and case flag.
 */
package com.meldavo.eventsmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meldavo.eventsmanager.configurations.AnalyticsConfiguration;
import com.meldavo.eventsmanager.configurations.PelvatixConfiguration;
import com.meldavo.eventsmanager.configurations.BottomBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.DetailScreensConfiguration;
import com.meldavo.eventsmanager.configurations.EulaScreenConfiguration;
import com.meldavo.eventsmanager.configurations.GeneralConfiguration;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.LoadingScreenConfiguration;
import com.meldavo.eventsmanager.configurations.MapsConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.eventsmanager.configurations.PasswordsConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SplashScreenConfiguration;
import com.meldavo.eventsmanager.configurations.TableBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.eventsmanager.configurations.WelcomeVideoConfiguration;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * Every member is static, so callers use it without an instance and reach event data only through
 * EventsManager.getInstance().
 */
public class CurrentEventConfigurationProvider {

	/**
	 * Reads the "android_analytics" section; the Localytics and Google Analytics keys come from
	 * the same AnalyticsConfiguration type.
	 */
	public static String getLocalyticsKey() {
		return ((AnalyticsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_analytics")).getLocalyticsKey();
	}
	
	public static String getGoogleAnalyticsKey() {
		return ((AnalyticsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_analytics")).getGoogleAnalyticsKey();
	}
	
	/**
	 * The four Pelvatix getters all read the "android_pelvatix" section key and differ only in the
	 * field returned: customer id, secret, release id or backend URL.
	 */
	public static String getPelvatixCustomerID() {
		return ((PelvatixConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_pelvatix")).getCustomerId();
	}
	
	public static String getPelvatixCustomerSecret() {
		return ((PelvatixConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_pelvatix")).getCustomerSecret();
	}
	
	public static String getPelvatixUAReleaseID() {
		return ((PelvatixConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_pelvatix")).getUaReleaseId();
	}
	
	public static String getPelvatixBackendURL() {
		return ((PelvatixConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_pelvatix")).getBackendUrl();
	}
	
	/**
	 * Bottom banner image, link and enabled flag all come from "android_bottom_banner_ads"; the
	 * image is returned as a Bitmap.
	 */
	public static Bitmap getBottomBannerAdsImage() {
		return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getImage();
	}
	
	public static String getBottomBannerAdsLink() {
		return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getLink();
	}
	
	public static boolean isBottomBannerAdsEnabled() {
		return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).isEnabled();
	}
	
	/**
	 * Header shading flag from the "android_detail_screens" section, the same section that
	 * supplies the tab lists below.
	 */
	public static boolean isSectionHeaderShadingEnabled() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isSectionHeaderShadingEnabled();
	}
	
	/**
	 * Unlike the other tab getters, this one does not consult the current event: it passes the
	 * fixed text "contact_details, description" to Utils.toSegmentsArray, so every event gets the
	 * same More tabs.
	 */
	public static String[] getDetailScreensMoreTabs() {
		return Utils.toSegmentsArray("contact_details, description");
	}
	
	/**
	 * Location, session, product, person and exhibitor tab lists all come from the
	 * "android_detail_screens" section as string arrays, returned as the section gives them.
	 */
	public static String[] getDetailScreensLocationTabs() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationTabs();
	}
	
	public static String[] getDetailScreensSessionTabs() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionTabs();
	}
	
	public static String[] getDetailScreensProductTabs() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductTabs();
	}
	
	public static String[] getDetailScreensPersonTabs() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonTabs();
	}
	
	public static String[] getDetailScreensExhibitorTabs() {
		return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorTabs();
	}
	
	/**
	 * Chains getFile().getPath(), so a section whose getFile() returns null throws
	 * NullPointerException here instead of returning null.
	 */
	public static String getEulaFilePath() {
		return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile().getPath();
	}
	
	/**
	 * EULA enabled flag from the same "android_eula_screen" section as the file path.
	 */
	public static boolean isEulaEnabled() {
		return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).isEnabled();
	}
	
	/**
	 * Falls back to the current event's list-item title when the general section's display name is
	 * null or empty. For example, display name "" with list title "Trade Fair" yields "Trade
	 * Fair"; a non-empty display name is returned unchanged.
	 */
	public static String getEventDisplayName() {
		String eventTitle = ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getDisplayName();
		if (TextUtils.isEmpty(eventTitle)) {
			eventTitle = EventsManager.getInstance().getCurrentEvent().getListItemTitleText();
		}
		return eventTitle;
	}
	
	/**
	 * The event icon is available both as a Bitmap and as a file path, each read from the
	 * "android_general" section.
	 */
	public static Bitmap getEventIcon() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIcon();
	}
	
	public static String getEventIconFilePath() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIconFilePath();
	}
	
	/**
	 * Font, background, secondary and primary colors are returned as int values;
	 * getEventPrimaryColorString below gives the primary color in the string form the section
	 * holds.
	 */
	public static int getEventFontColor() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFontColor();
	}
	
	public static int getEventBackgroundColor() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getBackgroundColor();
	}
	
	public static int getEventSecondaryColor() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSecondaryColor();
	}
	
	public static int getEventPrimaryColor() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColor();
	}
	
	public static String getEventPrimaryColorString() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColorString();
	}
	
	/**
	 * Returns the section's Seroki URL as it stands.
	 */
	public static String getSerokiLink() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSerokiUrl();
	}
	
	/**
	 * Returns the general section's NGN my-plan sync flag.
	 */
	public static boolean isNGNSyncEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNgnMyplanSyncEnabled();
	}
	
	/**
	 * Returns the general section's Amiando key.
	 */
	public static String getAmiandoApiKey() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getAmiandoKey();
	}
	
	/**
	 * Reads the RSS images flag, exposed here under the news list name.
	 */
	public static boolean isNewsListIconsEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRssImagesEnabled();
	}
	
	public static boolean isSearchInDescriptionsEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSearchInDescriptionsEnabled();
	}
	
	/**
	 * Reads the documents list icons flag from the general section.
	 */
	public static boolean isDocumentListIconsEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDocumentsListIconsEnabled();
	}
	
	public static boolean isDeleteMyFavoritesEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDeleteMyFavoritesEnabled();
	}
	
	public static boolean isActionBarIconEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isActionBarIconEnabled();
	}
	
	/**
	 * Favorites filter flag; the tab order for the favorites list is read separately as a string
	 * array below.
	 */
	public static boolean isFavoritesFilterEnabled() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isFavoritesFilterEnabled();
	}
	
	public static String[] getFavoritesListTabsOrderArray() {
		return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoritesListTabsOrderArray();
	}
	
	/**
	 * Returns the shortcut list from "android_home_screen" through
	 * getShortcutsList().getShortcuts(); the declared Exception passes through to callers, which
	 * must handle it.
	 */
	public static ArrayList<HomeScreenConfiguration.Shortcut> getHomeJson() throws Exception {
		return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsList().getShortcuts();
	}
	
	/**
	 * Shortcut background, screen background and event logo come from the same home screen
	 * section.
	 */
	public static int getHomeScreenShortcutsBackgroundColor() {
		return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsBackgroundColor();
	}
	
	public static int getHomeScreenBackgroundColor() {
		return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColor();
	}
	
	public static Bitmap getHomeScreenEventImage() {
		return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getEventLogoImage();
	}
	
	/**
	 * The bottom text color maps to the section's exhibitor-info location color and the top text
	 * color to its title color.
	 */
	public static int getMapExhibitorInfoBottomTextColor() {
		return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoLocationColor();
	}
	
	public static int getMapExhibitorInfoTopTextColor() {
		return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoTitleColor();
	}
	
	/**
	 * Exhibitor info, favorites and navigation flags all come from the "android_maps" section.
	 */
	public static boolean isMapExhibitorInfoEnabled() {
		return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorInfoEnabled();
	}
	
	public static boolean isMapFavoritesEnabled() {
		return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isFavoritesEnabled();
	}
	
	public static boolean isMapNavigationEnabled() {
		return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isNavigationEnabled();
	}
	
	/**
	 * Returns the menu sections from "android_menu" through getMenu().getMenuSections(); it
	 * declares Exception just as getHomeJson does.
	 */
	public static ArrayList<MenuConfiguration.MenuSection> getMenuJson() throws Exception {
		return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getMenu().getMenuSections();
	}
	
	/**
	 * Documents password case flag, value and enabled flag come from "android_passwords", the same
	 * section as the event password getters.
	 */
	public static boolean isDocumentsPasswordCaseSensitiveEnabled() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordCaseSensitive();
	}
	
	public static String getDocumentsPasswordValue() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getDocumentsPasswordValue();
	}
	
	public static boolean isDocumentsPasswordEnabled() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordEnabled();
	}
	
	/**
	 * The event password value, case flag and enabled flag are read by separate calls, each
	 * repeating the section lookup; AuthenticationDialog combines all three.
	 */
	public static String getEventPasswordValue() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getEventPasswordValue();
	}
	
	public static boolean isEventPasswordCaseSensitiveEnabled() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordCaseSensitive();
	}
	
	public static boolean isEventPasswordEnabled() {
		return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordEnabled();
	}
	
	/**
	 * Title ordering, reminders, subsessions and list display flags all come from
	 * "android_sessions_screen".
	 */
	public static boolean isSessionOrderByTitleEnabled() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isOrderByTitleEnabled();
	}
	
	/**
	 * Named an interval here, but returns the section's getReminderDuration value unchanged.
	 */
	public static int getSessionReminderInterval() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).getReminderDuration();
	}
	
	public static boolean isSessionRemindersEnabled() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isReminderEnabled();
	}
	
	public static boolean isShowSubsessionsInLocationEnabled() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSubsessionsInLocationEnabled();
	}
	
	public static boolean isShowStarInListEnabled() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowStarInListEnabled();
	}
	
	public static boolean isShowSpeakersInListEnabled() {
		return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSpeakersInListEnabled();
	}
	
	/**
	 * Returns the timetable section's location Y-axis flag under this method's name.
	 */
	public static boolean isSessionsTimetableLocationDisplayedHorizontallyEnabled() {
		return ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isLocationYAxisEnabled();
	}
	
	public static boolean isSessionsTimetableScreenEnabled() {
		return ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isEnabled();
	}
	
	/**
	 * Loading screen enabled flag, duration and image all come from "android_loading_screen".
	 */
	public static boolean isLoadingScreenEnabled() {
		return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).isEnabled();
	}
	
	public static int getLoadingScreenDuration() {
		return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getDuration();
	}
	
	public static Bitmap getLoadingScreenImage() {
		return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getImage();
	}
	
	/**
	 * Splash screen duration, link, image and enabled flag all come from "android_splash_screen".
	 */
	public static int getSplashScreenDuration() {
		return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getDuration();
	}
	
	public static String getSplashScreenLink() {
		return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getLink();
	}
	
	public static Bitmap getSplashScreenImage() {
		return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getImage();
	}
	
	public static boolean isSplashScreenEnabled() {
		return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isEnabled();
	}
	
	/**
	 * Table banner image, link and enabled flag come from "android_table_banner_ads", separate
	 * from the bottom banner section.
	 */
	public static Bitmap getTableBannerAdsImage() {
		return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getImage();
	}
	
	public static String getTableBannerAdsLink() {
		return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getLink();
	}
	
	public static boolean isTableBannerAdsEnabled() {
		return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isEnabled();
	}
	
	/**
	 * Uses the same getFile().getPath() chain as getEulaFilePath, so a null file throws
	 * NullPointerException in the same way.
	 */
	public static String getWelcomeVideoFilePath() {
		return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).getFile().getPath();
	}
	
	public static boolean isWelcomeVideoEnabled() {
		return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).isEnabled();
	}
	
	/**
	 * Unwraps the ad items through getTitlebarAdsList().getTitleBarAdItems(); the display order
	 * and the enabled flag are read by the two getters that follow.
	 */
	public static ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdsList() {
		return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getTitlebarAdsList().getTitleBarAdItems();
	}
	
	public static String[] getTitleBarAdsDisplayOrder() {
		return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getDisplayOrder();
	}
	
	public static boolean isTitleBarAdsEnabled() {
		return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isEnabled();
	}
	
}
