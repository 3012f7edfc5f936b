/*
 * Switches the app between events and opens event content. launchEvent marks an event as current,
 * stores its identifier in the event preferences, and closes and reopens the content provider
 * database for it. It then starts MainActivity. The other helpers open the events list, the home
 * screen meglink or a document download screen, and test whether a meglink belongs to the current
 * event.
 */
package com.meldavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.provider.MultiEventContentProvider;

public class FragmentUtils {

    public static void launchEvent(Event event, Context context) {
        EventsManager.getInstance().setCurrentEvent(event);

        String id = event.getIdentifier();
        System.out.println("id: " + id);

        // save the event id to know which event to launch on application launch
        SharedPreferences pref = EventsManager.getEventSharedPreferences(context);
        // commit writes synchronously, so the identifier is stored before the database switch and
        // activity start that follow. The identifier is read back from getCurrentEvent, which
        // setCurrentEvent has just updated.
        pref.edit().putString("database_identifier", EventsManager.getInstance().getCurrentEvent().getIdentifier()).commit();

        // override database with current event config
        MultiEventContentProvider.closeDatabase(context);
        // The close comes before the open so that a fresh connection is made after the current
        // event has changed.
        MultiEventContentProvider.openDatabase(context);

        Intent mainActivity = new Intent(context, MainActivity.class);
        // Activities above an existing MainActivity are cleared only when the events list is
        // disabled.
        if (!EventsManager.getInstance().isEventsListEnabled()) {
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(mainActivity);
    }

    public static void launchEvent(Event event, Context context, String meglinkToLoad) {
        EventsManager.getInstance().setCurrentEvent(event);

        String id = event.getIdentifier();
        System.out.println("id: " + id);

        // save the event id to know which event to launch on application launch
        SharedPreferences pref = EventsManager.getEventSharedPreferences(context);
        pref.edit().putString("database_identifier", EventsManager.getInstance().getCurrentEvent().getIdentifier()).commit();

        // override database with current event config
        MultiEventContentProvider.closeDatabase(context);
        MultiEventContentProvider.openDatabase(context);

        Intent mainActivity = new Intent(context, MainActivity.class);

        // Unlike the two-argument launch, this passes the meglink for MainActivity to open and
        // never sets CLEAR_TOP.
        mainActivity.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
        mainActivity.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglinkToLoad);
        context.startActivity(mainActivity);

    }

    public static void sendBroadcastToLaunchEventsList(Context context, String meglinkToLoad) {
        // The request is broadcast instead of starting an activity, so a receiver registered for
        // this action decides how to open the list.
        Intent localIntent = new Intent("MULTI_EVENT_LAUNCH_EVENTS_LIST");
        localIntent.putExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK", meglinkToLoad);
        context.sendBroadcast(localIntent);
    }

    public static void launchEventsList(Context context, String meglinkToLoad) {
        ((MainActivity) context).finish();
        Intent eventListIntent = new Intent(context, EventsListActivity.class);
        eventListIntent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
        eventListIntent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglinkToLoad);
        context.startActivity(eventListIntent);
    }

    public static void homeButtonAction(FragmentActivity activity) {
        FragmentLauncher.handleMeglink(activity, CurrentEventConfigurationProvider.getEventDisplayName(), "meglink://home_screen/collection", 0, null);
    }

    public static void downloadDocument(FragmentActivity context, String documentUUID) {
        downloadDocumentAndAttachToEmail(context, documentUUID, false);
    }

    public static void downloadDocument(FragmentActivity context, String title, String cacheName, String fileUrl, boolean attachFileToEmail) {
        // This overload always uses the PDF MIME type, whatever the URL's extension is.
        DocumentDownloadProgressFragment.openDocument(context, title, cacheName, fileUrl, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"), attachFileToEmail);
    }

    public static void downloadDocumentAndAttachToEmail(FragmentActivity context, String documentUUID, boolean attachToEmail) {

        ContentValues cv = DatabaseUtils.getFirstRowValues(context, DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, documentUUID);

        String title = cv.getAsString(EntityColumns.TITLE);
        // The cache name and the download URL both come from the document's full file URL. Only
        // fileUrl is rewritten below.
        String cacheName = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
        String fileUrl = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);

        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl).toLowerCase();

        fileUrl = fileUrl.replace("?", "");
        fileUrl = fileUrl.replace("%", "");
        fileUrl = fileUrl.replace(":", "");
        fileUrl = fileUrl + "." + extension.toLowerCase();

        DocumentDownloadProgressFragment.openDocument(context, title, cacheName, fileUrl, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), attachToEmail);
    }

    public static boolean isMeglinkFromCurrentEvent(String meglink) {

        if (meglink == null) return true;

        if (
                !meglink.contains("events") ||
                        meglink.contains(EventsManager.getInstance().getCurrentEvent().getIdentifier()) ||
                        meglink.equals("meglink://events") ||
                        meglink.equals("meglink://events/")) {

            return true;
        }

        return false;
    }
}
