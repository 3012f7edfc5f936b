/*
 * Collects static helpers for an event app: session reminder alarms, intents for mail, dialing,
 * maps, sharing, contacts and calendar, SQL selections for CursorLoader queries, fonts, colors,
 * and file, archive and network copying. Reminders follow one path: addReminders records a request
 * code per session uuid in sessionReminderIDs, createScheduledNotification reads the session row
 * and passes that code to startAlarm, and removeReminders recomputes the same code so its cancel
 * matches. Many helpers read the current event from EventsManager for its time zone, colors or
 * name, so they expect an event to be selected first. The reminder map, the typeface cache and the
 * last alarm PendingIntent are the only shared state.
 */
package com.meldavo.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.receiver.SessionNotificationReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat that getFormattedDate builds from the system
 * date pattern without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

    /**
     * Always returns false, so every caller that branches on it takes the no-map-image path.
     */
    public static boolean showMapsImages() {
        return false;
    }

    // code to generate html string for rss feeds
    public static String getRssNewsDescriptionInHtml(Context context, String description) {
        // Looks up, through getResourcesInteger's reflection, the integer resource named "xsmall"
        // followed by the current font style suffix from ApplicationManager; that value becomes
        // the CSS body font size in points.
        int size = context.getResources().getInteger(getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
        String megDescriptionString = "<!doctype html><html><head><meta charset='utf-8'><style>@font-face { font-family: MEG-FONT; src: url(\"file:///android_asset/meg_font.ttf\") }body{font-size:" + size + "pt;font-family: \"MEG-FONT\", \"Verdana\", Helvetica, Arial, sans-serif;}div#meg_content {width: 95%;}div#meg_content body {word-wrap: break-word;}div#meg_content table {zoom: 0.8;}</style></head><body> " + description + " </body></html>";

        return megDescriptionString;
    }

    /**
     * Returns only the language part of the default locale, e.g. "en" on an English-US device,
     * without the country.
     */
    public static String getDeviceDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Typefaces are cached by asset path, so each font file is parsed once per process.
     */
    public static Typeface getTypeFaceForPath(String path, Context context) {
        Typeface tf = typeFaceTable.get(path);
        if (tf == null) {
            try {
                // On failure the exception is swallowed and nothing is cached, so null is returned
                // and the next call with this path tries again.
                tf = Typeface.createFromAsset(context.getAssets(), path);
                typeFaceTable.put(path, tf);
            } catch (Exception e) {
                // do nothing
            }
        }
        return tf;
    }

    /**
     * Expects a comma-separated list whose items each carry one wrapping character on each side,
     * e.g. 'a1','b2'; an empty string or disabled reminders make it a no-op.
     */
    public static void addReminders(String uuids, Context context) {
        boolean sessionReminderEnabled = CurrentEventConfigurationProvider.isSessionRemindersEnabled();
        if (uuids.length() > 0 && sessionReminderEnabled) {
            String[] uuid = uuids.split(",");

            for (String id : uuid) {
                // Strips the first and last character of each item, so 'a1' becomes a1.
                String sessionUuid = id.substring(1, id.length() - 1);
                // The code must be in the map before createScheduledNotification runs, because
                // that method reads it back to build the alarm.
                sessionReminderIDs.put(sessionUuid, subStringUuid(sessionUuid));
                createScheduledNotification(sessionUuid, context);
            }
        }
    }

    /**
     * Keeps only the digits among the first ten characters and parses them; e.g. "1a2b3c4d-5e..."
     * gives "1a2b3c4d-5", then "12345", then 12345. A uuid shorter than ten characters throws
     * StringIndexOutOfBoundsException; a prefix with no digit, or ten digits above
     * Integer.MAX_VALUE, makes parseInt throw NumberFormatException. Uuids sharing the same digits
     * in that prefix yield the same code.
     */
    public static int subStringUuid(String uuid) {
        // get sub string
        String substr = uuid.substring(0, 10);
        // filter chars and save to new string
        // take strings with all numbers
        String filtered = substr.replaceAll("[\\D]", "");
        // convert new string to int
        int subInt = Integer.parseInt(filtered);

        return subInt;
    }

    /**
     * Takes the same list format as addReminders; for each session it schedules a close broadcast
     * to SessionNotificationReceiver, cancels the pending show alarm and drops the map entry.
     */
    public static void removeReminders(String uuids, Context context) {
        boolean sessionReminderEnabled = CurrentEventConfigurationProvider.isSessionRemindersEnabled();
        if (uuids.length() > 0 && sessionReminderEnabled) {
            String[] uuid = uuids.split(",");

            for (String id : uuid) {
                String sessionUuid = id.substring(1, id.length() - 1);

                Intent removeIntent = new Intent(context, SessionNotificationReceiver.class);
                removeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
                // Passes the id recorded by addReminders; if this process never recorded one, the
                // map yields null.
                removeIntent.putExtra("NOTIFICATION_SESSION_ID", sessionReminderIDs.get(sessionUuid));

                removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Uses the same request code as startAlarm but a different action, so this
                // PendingIntent is separate from the show alarm; FLAG_UPDATE_CURRENT refreshes its
                // extras when one already exists.
                mAlarmSender = PendingIntent.getBroadcast(context, subStringUuid(sessionUuid), removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar c=Calendar.getInstance();
                c.add(Calendar.SECOND, 1);
                // The close broadcast is timed one second from now, so the receiver gets it almost
                // at once through the alarm service.
                long firstTime = c.getTimeInMillis();      // alarm is set right away
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP takes wall-clock millis and wakes the device. The cancel that follows
                // rebuilds an intent with the same component, action and request code as
                // startAlarm; PendingIntent matching ignores extras, so it matches the scheduled
                // show alarm.
                am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
                // the reminder set by startAlarm for this session
                am.cancel(PendingIntent.getBroadcast(context, subStringUuid(sessionUuid), new Intent(context, SessionNotificationReceiver.class).setAction("com.meldavo.NOTIFICATION_SESSION_SHOW"), PendingIntent.FLAG_UPDATE_CURRENT));

                //delete id fron ids HashMap when done
                sessionReminderIDs.remove(sessionUuid);
            }
        }
    }

    /**
     * Reads the session's start time, stored as epoch millis in text, and its title by uuid, then
     * schedules a reminder the configured number of minutes before the start. The uuid is
     * concatenated into the selection string.
     */
    private static void createScheduledNotification(String sessionUuid, Context context) {
        String startTimeString = null;
        String sessionName = null;
        Cursor c = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
                null, EntityColumns.UUID + "='" + sessionUuid + "'", null, null);
        if(c.moveToFirst()) {
            ContentValues sessionValues = new ContentValues();
            copyCursorToContentValues(c, sessionValues);

            startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
            sessionName = c.getString(c.getColumnIndex(EntityColumns.TITLE));
        }
        c.close();

        // Schedule alarm only if it is not past event
        if (startTimeString != null && Long.parseLong(startTimeString) >= System.currentTimeMillis()) {
            
            Calendar startTime = parseDatabaseTimeToCalendar(startTimeString);
            // E.g. a start of 10:00 with a 15-minute interval gives an alarm at 9:45. The check
            // above tests the start, not this reminder time, so a session 5 minutes away gets an
            // alarm time 10 minutes in the past.
            startTime.add(Calendar.MINUTE, -(CurrentEventConfigurationProvider.getSessionReminderInterval()));

            // The map value is unboxed to int here; addReminders stores it just before calling
            // this method, so the entry is present.
            startAlarm(context, startTime.getTimeInMillis(), sessionName, sessionReminderIDs.get(sessionUuid), sessionUuid);
        }
    }

    /**
     * Holds the most recent PendingIntent built by startAlarm or removeReminders; each call
     * overwrites it.
     */
    private static PendingIntent mAlarmSender;
    /**
     * Maps a session uuid to its subStringUuid value, used both as PendingIntent request code and
     * as the notification id extra; it lives only in memory, starts empty in each new process and
     * loses entries only through removeReminders.
     */
    static HashMap<String, Integer> sessionReminderIDs = new HashMap<String, Integer>();

    /**
     * Builds the show broadcast with session and current-event details and schedules it at millis;
     * a current event is required, since its identifier is read. Using id as request code keeps
     * one alarm per session: a repeat call with the same id refreshes the extras and
     * AlarmManager.set replaces the alarm for a matching PendingIntent.
     */
    public static void startAlarm(Context context, long millis, String sessionName,int id, String uuid) {
        Intent alarmIntent = new Intent(context, SessionNotificationReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        alarmIntent.putExtra("NOTIFICATION_SESSION_ID", id);
        alarmIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", CurrentEventConfigurationProvider.getEventDisplayName());
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", CurrentEventConfigurationProvider.getEventIconFilePath());
        alarmIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");

        mAlarmSender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis, mAlarmSender);
    }

    /**
     * Asset path to Typeface cache; Hashtable synchronizes each get and put.
     */
    private static Hashtable<String, Typeface> typeFaceTable = new Hashtable<String, Typeface>();

    /**
     * Scans R.integer by reflection for a field with exactly this name and returns its value,
     * which is the resource id; returns 0 when no field matches or reading it fails.
     */
    public static int getResourcesInteger(String name){
        int value = 0;
        Field[] fields=R.integer.class.getFields();
        for (Field f : fields) {
            String fieldName = f.getName();
            if( name.equals(fieldName))
                try
                {
                    value = f.getInt(R.integer.class);
                    return  value;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
        }

        return value;
    }

    /**
     * Decodes the resource into a new bitmap drawable and tints it; SRC_IN keeps the image's alpha
     * shape and replaces the color of every visible pixel, giving a single-color icon. White is
     * used when no event is selected, else the event font color.
     */
    public static Drawable combinationColorImage(Resources resources, int icon) {
        Drawable newDrawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, icon));
        //Drawable can be any of your images from drawable
        int color = Color.WHITE;
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return newDrawable;
    }

    /**
     * Applies the same tint to the given drawable itself rather than a copy and returns that same
     * instance.
     */
    public static Drawable combinationColorImage(Drawable icon) {
        int color = Color.WHITE;
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }

    /**
     * Hands the URI to any app that handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when none does, as it does for the other intent helpers here.
     */
    public static void openWebsite(Context context, String website) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website))); // web
    }

    /**
     * Parses with no default region, so libphonenumber accepts only numbers written in
     * international form with a leading plus. A valid one comes back in INTERNATIONAL format with
     * grouped digits; anything unparseable or invalid comes back unchanged, after a printed stack
     * trace for parse errors.
     */
    public static String getPhoneNumber(String number) {
        String formattedNumber = number;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if (phoneUtil != null) {
            try {
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, null);
                // The region and validity checks keep numbers that parse but fit no known
                // numbering plan from being reformatted.
                if (phoneUtil.getRegionCodeForNumber(numberProto) != null &&
                        phoneUtil.isValidNumber(numberProto)) {
                    formattedNumber = phoneUtil.format(numberProto,
                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return formattedNumber;
    }

    /**
     * ACTION_DIAL opens the dialer prefilled with the number without placing the call. The null
     * check passes for any non-null input, since getPhoneNumber falls back to its argument.
     */
    public static void callNumber(Context context, String number) {
        if (getPhoneNumber(number) != null) {
            context.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getPhoneNumber(number)))); // phone
        }
    }

    public static void sendEmail(Context context, String emailAdd, String subject, String body) {
        sendEmail(context, emailAdd, subject, body, null);
    }

    /**
     * Sends ACTION_SEND typed text/html straight to startActivity, without a chooser; body and
     * attachment are added only when non-null.
     */
    public static void sendEmail(Context context, String emailAdd, String subject, String body, Uri attachment) {
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("text/html");

        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAdd});
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        if (body != null) {
            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        }

        if (attachment != null) {
            mailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        }

        context.startActivity(mailIntent); // email
    }

    public static void showMultiEmailsDialog(final Context context, ContactDetail contactDetail, final String subject, final String body) {
        // Builds a two-line row per Email, type on top and address below, both forced to black;
        // the "" + concatenation turns a null type or address into the text "null".
        final ArrayAdapter<Email> emailAdapter = new ArrayAdapter<Email>(context, android.R.layout.simple_list_item_2, android.R.id.text1, contactDetail.getEmail()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Email email = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText("" + email.getType());
                ((TextView) v.findViewById(android.R.id.text2)).setText("" + email.getAddress());
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                ((TextView) v.findViewById(android.R.id.text2)).setTextColor(Color.BLACK);

                return v;
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(LocalizationManager.getString("email")).setAdapter(emailAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row's address goes to the four-argument sendEmail, so no attachment
                // is sent.
                String email = emailAdapter.getItem(which).getAddress();
                sendEmail(context, email, subject, body);
            }
        }).create();

        dialog.show();
    }

    /**
     * Joins address, city and zip with ", " when non-empty and always appends the country, e.g.
     * parts "A", "", "B", "C" give "A, B, C"; the result goes unencoded into a geo:0,0?q= search
     * URI. The getters must return non-null strings, since length() is called on them.
     */
    public static void openAddressInMap(Context context, ContactDetail contactDetail) {
        String address = (contactDetail.getAddress().length() > 0 ? contactDetail.getAddress() + ", " : "") +
                (contactDetail.getCity().length() > 0 ? contactDetail.getCity() + ", " : "") +
                (contactDetail.getZip().length() > 0 ? contactDetail.getZip() + ", " : "") +
                contactDetail.getCountry();
        Intent addressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
        context.startActivity(addressIntent);
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first; the do-while runs exactly twice
     * as two_halfs goes 0 then 1. The & 0x0F drops the sign extension of negative bytes, so
     * (byte)0xF0 yields "f0".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // Second pass switches to the low nibble.
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters. ISO-8859-1 gives one byte per char,
     * so text.length() equals the byte count passed to update; chars outside that set are encoded
     * as '?' before hashing.
     */
    public static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    public static void hideKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
     * decline to show the keyboard.
     */
    public static void showKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Typeface decodeTypeFace(Context context, String fontPath) {
        Typeface tf = null;
        if (fontPath != null) {
            try {
                tf = Utils.getTypeFaceForPath(
                        (fontPath.startsWith("@string") ? context.getResources().getString(R.string.class.getField(fontPath.replace("@string/", "")).getInt(null)) : fontPath),
                        context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tf;
    }

    public static void setCustomTypeFace(Context context, TextView textView, String fontPath, int typeFaceStyle) {
        if (fontPath != null) {
            Typeface tf = decodeTypeFace(context, fontPath);

            if (tf != null) {
                textView.setTypeface(tf, typeFaceStyle);
            }
        }
    }

    /**
     * Keeps the view's current style, such as bold or italic, when swapping the face; a view with
     * no typeface gets style 0, normal.
     */
    public static void setCustomTypeFace(Context context, TextView textView, String fontPath) {
        if (fontPath != null) {
            Typeface tf = decodeTypeFace(context, fontPath);

            if (tf != null) {
                textView.setTypeface(tf, textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0);
            }
        }
    }

    /**
     * False when the connectivity service or the Wi-Fi network info is missing; otherwise mirrors
     * isConnected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return networkInfo == null ? false : networkInfo.isConnected();
    }

    /**
     * Same test for TYPE_MOBILE, the cellular data network.
     */
    public static boolean is3GConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * ORs each provider's non-empty query, each in parentheses, then ANDs filterText onto the
     * whole group, e.g. queries "a=1", "b=2" with filter "c=3" give "((a=1) or (b=2)) and c=3". A
     * null or empty list, or only empty queries, give "" and the filter is dropped.
     */
    public static String createSingleQuery(List<ListViewFragment.ListQueryProvider> queryList, String filterText) {
        StringBuilder query = new StringBuilder();
        if (queryList != null && queryList.size() > 0) {
            for (ListViewFragment.ListQueryProvider queryProvider : queryList) {
                if (!TextUtils.isEmpty(queryProvider.query)) {
                    if (query.length() > 0) {
                        query.append(" or ");
                    }

                    query.append("(").append(queryProvider.query).append(")");
                }
            }
        }

        if (!TextUtils.isEmpty(filterText) && query.length() > 0) {
            // Wrapping the whole or-group first makes the and-clause apply to all alternatives,
            // since SQL binds and tighter than or.
            query.insert(0, "(").append(") and ").append(filterText);
        }

        return query.toString();
    }

    /**
     * Shares plain text through a chooser, with the subject taken from the NAME column of the
     * current event's selected record; a current event is required, and null content does nothing.
     */
    public static void share(Context context, String sharingContent) {
        if (sharingContent != null) {
            Event event = EventsManager.getInstance().getCurrentEvent();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, event.getSelectedEvent(context).getAsString(EntityColumns.NAME));
            intent.putExtra(Intent.EXTRA_TEXT, sharingContent);
            context.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * API 11 and above take a list of data rows, which carries every phone, email and website;
     * older releases get only the fixed single-value extras.
     */
    public static void exportToAddressBook(Context context, ContactDetail contactDetail, String title) {
        if (Build.VERSION.SDK_INT >= 11) {
            exportToAddressBook11AndAbove(context, contactDetail, title);
        } else {
            exportToAddressBook10AndBelow(context, contactDetail, title);
        }
    }

    /**
     * Opens the contacts app to insert or edit a contact named title, with one data row per phone,
     * email and website plus one postal row.
     */
    public static void exportToAddressBook11AndAbove(Context context, ContactDetail contactDetail, String title) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, title);

        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        if (contactDetail.getPhones() != null && contactDetail.getPhones().size() > 0) {
            for (Phone phone : contactDetail.getPhones()) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // Type 0 is the custom type, so the LABEL that follows, taken from the phone's own
                // type text, is what the contacts app shows.
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
                row.put(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getType());
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber());
                data.add(row);
            }
        }

        if (contactDetail.getEmail() != null && contactDetail.getEmail().size() > 0) {
            for (Email email : contactDetail.getEmail()) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Email.TYPE, 0);
                row.put(ContactsContract.CommonDataKinds.Email.LABEL, email.getType());
                row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getAddress());
                data.add(row);
            }
        }

        if (contactDetail.getWebSites() != null && contactDetail.getWebSites().size() > 0) {
            for (String website : contactDetail.getWebSites()) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
                row.put(ContactsContract.CommonDataKinds.Website.URL, website);
                data.add(row);
            }
        }

        // The postal row is always added and carries only the non-empty parts; when all are empty
        // it holds just its mimetype.
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(contactDetail.getAddress())) {
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactDetail.getAddress());
        }
        if (!TextUtils.isEmpty(contactDetail.getCity())) {
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactDetail.getCity());
        }
        if (!TextUtils.isEmpty(contactDetail.getZip())) {
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactDetail.getZip());
        }
        if (!TextUtils.isEmpty(contactDetail.getCountry())) {
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contactDetail.getCountry());
        }
        data.add(row);

        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        context.startActivity(intent);
    }

    /**
     * Uses fixed extras instead: up to two phones, the first email, the first website under a
     * plain "website" key, and the address parts joined into one postal string.
     */
    public static void exportToAddressBook10AndBelow(Context context, ContactDetail contactDetail, String title) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, title);

        if (contactDetail.getPhones() != null && contactDetail.getPhones().size() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactDetail.getPhones().firstElement().getNumber());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, contactDetail.getPhones().firstElement().getType());
            if (contactDetail.getPhones().size() > 1) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contactDetail.getPhones().elementAt(1).getNumber());
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, contactDetail.getPhones().elementAt(1).getType());
            }
        }

        if (contactDetail.getEmail() != null && contactDetail.getEmail().size() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactDetail.getEmail().firstElement().getAddress());
        }

        if (contactDetail.getWebSites() != null && contactDetail.getWebSites().size() > 0) {
            intent.putExtra("website", contactDetail.getWebSites().firstElement());
        }

        // Joins the non-empty parts with ", " so there are no leading or doubled commas, e.g. "A",
        // "", "B", "" give "A, B".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(contactDetail.getAddress())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetail.getAddress());
        }
        if (!TextUtils.isEmpty(contactDetail.getCity())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetail.getCity());
        }
        if (!TextUtils.isEmpty(contactDetail.getZip())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetail.getZip());
        }
        if (!TextUtils.isEmpty(contactDetail.getCountry())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetail.getCountry());
        }
        // The postal extra is left out entirely when no part is set.
        if (!TextUtils.isEmpty(sb)) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, sb.toString());
        }

        context.startActivity(intent);
    }

    /**
     * Copies every column of the cursor's current row into cv by column name; columns whose name
     * contains "binary" are read as blobs and all others with getString, so numbers arrive as
     * text. The cursor must already be on a row.
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues cv) {
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            String columnName = cursor.getColumnName(i);

            if (columnName.contains("binary")) {
                cv.put(columnName, cursor.getBlob(i)); // For binary fields
            } else {
                cv.put(columnName, cursor.getString(i));
            }
        }
    }

    /**
     * Same joining rule as the older contact export, trimmed; "" when every part is empty.
     */
    public static String getContactAddress(ContactDetail contactDetails) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(contactDetails.getAddress())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetails.getAddress());
        }
        if (!TextUtils.isEmpty(contactDetails.getCity())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetails.getCity());
        }
        if (!TextUtils.isEmpty(contactDetails.getZip())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetails.getZip());
        }
        if (!TextUtils.isEmpty(contactDetails.getCountry())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(", ");
            }
            sb.append(contactDetails.getCountry());
        }
        return sb.toString().trim();
    }

    /**
     * Opens a calendar editor prefilled with the two Calendars' millis, the title and the
     * location; the user still confirms the save.
     */
    public static void addToCalendar(Context context, Calendar startTime, Calendar endTime, String title, String eventLocation) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        context.startActivity(intent);
    }

    /**
     * Switches to a software layer only when the app reports hardware acceleration for the view's
     * context. The field and method are reached by reflection, so a missing one throws inside the
     * try, where it is logged.
     */
    public static void changeLayerTypeToSoftware(View view) {
        if (MultiEventsApplication.getInstance().isHardwareAccelerated(view.getContext())) {
            try {
                int flag = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(null);
                Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
                method.invoke(view, flag, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static CursorLoader cursorLoaderForQuery(Context context, ListViewFragment.ListQueryProvider provider, String[] filterQuery) {
        return cursorLoaderForQuery(context, provider, filterQuery, null);
    }

    /**
     * Builds a CursorLoader from the provider's own selection, a text search over its filter
     * columns, an optional extra filter, grouping and ordering. With provider.join set, the whole
     * SELECT is built here and passed as the selection with "raw" as sort order; otherwise
     * selection, group-by suffix and sort order reach the loader separately.
     */
    public static CursorLoader cursorLoaderForQuery(Context context, ListViewFragment.ListQueryProvider provider, String[] filterQuery, String filter) {
        // Writes the default sort order back into provider, so it persists for later calls with
        // the same provider.
        if (TextUtils.isEmpty(provider.sortOrder)) {
            provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);
        }

        String tableName = DatabaseEntityHelper.getTableName(provider.entity);
        String query = provider.query;
        // Each filterQuery element is a predicate tail appended straight after a column name. With
        // table t, base query "x=1", filterColumn name, filterColumns {city} and one element "
        // like '%ab%'", this block yields "(x=1) and (t.name like '%ab%' or t.city like '%ab%')".
        if (!provider.disableSearch && filterQuery != null && filterQuery.length > 0) {
            if (!TextUtils.isEmpty(query)) {
                query = "(" + query + ") and (";
            } else {
                query = "(";
            }
            for (int i = 0; i < filterQuery.length; i++) {
                query = query + tableName + "." + provider.filterColumn + filterQuery[i] + " or ";
            }
            // Drops the trailing " or " (four characters) left by the loop; the same trim follows
            // each extra column below.
            query = query.substring(0, query.length() - 4);
            // filterColumns must be non-null here since its length is read; an empty array leaves
            // only the main filter column.
            String[] columns = provider.filterColumns;
            if (columns.length > 0) {
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    query = query + " or ";
                    for (int k = 0; k < filterQuery.length; k++) {
                        query = query + tableName + "." + column + filterQuery[k] + " or ";
                    }
                    query = query.substring(0, query.length() - 4);
                }
            }
            query = query + ")";
        }

        // The removal below matches only the exact text "and <parent column> is null", and
        // replaceAll reads it as a regular expression.
        if (!TextUtils.isEmpty(filter)) {
            if (!TextUtils.isEmpty(query)) {
                // drop the "parent is null" restriction when an extra filter is applied
                query = query.replaceAll("and " + EntityColumns.SESSION.PARENT.concat(" is null"), "");
                // After that clause is removed, the extra filter is ANDed onto what remains.
                query = query + " and ";
            } else {
                // With no base query, the filter alone becomes the selection.
                query = "";
            }
            query = query + filter;
        }

        String sortOrder = provider.sortOrder;
        StringBuilder queryBuilder = new StringBuilder();
        // Assembles one statement: projection columns or table.*, FROM with the join text, then
        // WHERE, GROUP BY and ORDER BY when present.
        if (!TextUtils.isEmpty(provider.join)) {
            queryBuilder.append("select ");
            if (provider.projection != null && provider.projection.length > 0) {
                for (String column : provider.projection) {
                    queryBuilder.append(column).append(",");
                }
                queryBuilder.deleteCharAt(queryBuilder.length() - 1);
            } else {
                queryBuilder.append(tableName).append(".*");
            }
            queryBuilder.append(" from ").append(tableName).append(" ");
            queryBuilder.append(provider.join);
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.append(" where ").append(query);
            }
            if (!TextUtils.isEmpty(provider.groupBy)) {
                queryBuilder.append(" group by ").append(provider.groupBy);
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                queryBuilder.append(" order by ").append(provider.sortOrder);
            }
            query = queryBuilder.toString();
            // The statement already holds its ordering, so "raw" is passed in the sort-order slot
            // instead of a real ordering.
            sortOrder = "raw";
        } else {
            // Without a join, the group-by is appended to the selection text itself, because
            // CursorLoader takes no group-by argument.
            if (!TextUtils.isEmpty(provider.groupBy)) {
                query = queryBuilder.append(query).append(" group by ").append(provider.groupBy).toString();
            }
            sortOrder = provider.sortOrder;
            // A sort order left as "raw" falls back to the entity default, so "raw" never reaches
            // the loader on this path.
            if (TextUtils.isEmpty(sortOrder) || sortOrder.equals("raw")) {
                sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);
            }
        }

        // Selection arguments are always null; every value is already inlined in the selection
        // text.
        CursorLoader loader = new CursorLoader(context, DatabaseUtils.getContentUri(provider.entity),
                provider.projection, query, null, sortOrder);
        return loader;
    }

    public static boolean is12HoursFormat(Context context) {
        return !DateFormat.is24HourFormat(context);
    }

    /**
     * Uses the user's date pattern from system settings when set, else the locale's medium date
     * format, and renders in the current event's time zone rather than the device's; a current
     * event is required.
     */
    public static String getFormattedDate(Context context, long timeInMillis) {
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        SimpleDateFormat df;
        if (TextUtils.isEmpty(value)) {
            df = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        } else {
            df = new SimpleDateFormat(value);
        }

        Event event = EventsManager.getInstance().getCurrentEvent();
        df.setTimeZone(event.getTimeZone());
        return df.format(new Date(timeInMillis));
    }

    /**
     * Same format choice with an explicit time zone id; TimeZone.getTimeZone falls back to GMT for
     * an id it does not recognize.
     */
    public static String getFormattedDate(Context context, long timeInMillis, String timezone) {
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        SimpleDateFormat df;
        if (TextUtils.isEmpty(value)) {
            df = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        } else {
            df = new SimpleDateFormat(value);
        }

        df.setTimeZone(TimeZone.getTimeZone(timezone));
        return df.format(new Date(timeInMillis));
    }

    /**
     * Includes seconds, e.g. "02:05:09 PM" in 12-hour mode; unlike getFormattedDate it renders in
     * the device's default time zone.
     */
    public static String getFormattedTime(Context context, long timeInMillis) {
        return (String) DateFormat.format((is12HoursFormat(context) ? "hh:mm:ss a" : "kk:mm:ss"), timeInMillis);
    }

    /**
     * Counts rows of the entity with MY_PLAN = 1; a null cursor counts as 0.
     */
    public static int getFavoritesNumber(DatabaseEntityHelper.DatabaseEntityAliases alias, Context context) {
        Cursor c = context.getContentResolver().query(DatabaseUtils.getContentUri(alias), null,
                EntityColumns.MY_PLAN + "=1", null, null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count;
    }

    /**
     * Sums favorites over every entity named in the configured favorites tab order; a name listed
     * twice is counted twice.
     */
    public static int getTotalFavoritesNumber(Context context) {
        final String[] aliases = CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();
        int counter = 0;
        for (final String entity : aliases) {
            counter = counter + Utils.getFavoritesNumber(DatabaseEntityHelper.resolveToDatabaseEntity(entity), context);
        }

        return counter;
    }

    /**
     * Each note is one key in the current event's notes preferences, so the total is the key
     * count.
     */
    public static int getTotalNotesNumber(Context context) {
        SharedPreferences notesData = EventsManager.getEventNotesSharedPreferences(context);
        Set<String> keySet = notesData.getAll().keySet();
        return keySet.size();
    }

    /**
     * Builds an IN clause over the note keys, e.g. keys k1 and k2 with table t give "t.uuid in
     * ('k1','k2')"; without a table it starts with a space, and with no notes it returns "" so no
     * clause is produced.
     */
    public static String getNotesQuery(String tableName, Context context) {
        SharedPreferences notesData = EventsManager.getEventNotesSharedPreferences(context);
        Set<String> keySet = notesData.getAll().keySet();
        StringBuilder notes = new StringBuilder();
        if (keySet.size() > 0) {
            if (tableName == null) {
                notes.append(" uuid in (");
            } else {
                notes.append(tableName + ".uuid in (");
            }
            for (String key : keySet) {
                notes.append("'").append(key).append("',");
            }
            // Removes the comma after the last key.
            notes.deleteCharAt(notes.length() - 1);
            notes.append(")");
        }

        return notes.toString();
    }

    /**
     * Extracts a tar archive into the given directory.
     *
     * @param inputFile
     * @param outputDir
     * @return the extracted files and directories
     * @throws ArchiveException
     * @throws IOException
     */
    public static List<File> unTar(final File inputFile, final File outputDir) throws IOException, ArchiveException {

        // Each output path is checked against outputDir before anything is written, and the first
        // entry that escapes it aborts with IOException. Directory entries are created with their
        // parents when missing; other entries are written as files, and every path is added in
        // archive order.
        System.out.println(String.format("Untaring %s to dir %s.", inputFile.getAbsolutePath(),
                outputDir.getAbsolutePath()));

        final List<File> untaredFiles = new LinkedList<File>();
        final InputStream is = new FileInputStream(inputFile);
        final TarArchiveInputStream tarInputStream = (TarArchiveInputStream) new ArchiveStreamFactory()
                .createArchiveInputStream("tar", is);
        TarArchiveEntry entry = null;
        while ((entry = (TarArchiveEntry)tarInputStream.getNextEntry()) != null) {
            final File outputFile = new File(outputDir, entry.getName());
            // Rejects entry names such as "../x" that resolve outside outputDir.
            if (!isInsideDirectory(outputDir, outputFile)) {
                throw new IOException(String.format("Entry %s lies outside of dir %s.", entry.getName(), outputDir.getAbsolutePath()));
            }
            if (entry.isDirectory()) {
                System.out.println(String.format("Attempting to write output directory %s.", outputFile.getAbsolutePath()));
                if (!outputFile.exists()) {
                    System.out.println(String.format("Attempting to create output directory %s.", outputFile.getAbsolutePath()));
                    if (!outputFile.mkdirs()) {
                        throw new IllegalStateException(String.format("Couldn't create directory %s.", outputFile.getAbsolutePath()));
                    }
                }
            }
            else {
                System.out.println(String.format("Creating output file %s.", outputFile.getAbsolutePath()));
                final OutputStream outputFileStream = new FileOutputStream(outputFile);
                // IOUtils.copy reads the tar stream only to the end of the current entry, so the
                // next getNextEntry starts at the following header.
                IOUtils.copy(tarInputStream, outputFileStream);
                outputFileStream.close();
            }
            untaredFiles.add(outputFile);
        }
        tarInputStream.close();

        return untaredFiles;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing; new File(dir, ".")
     * canonicalizes to the directory's own path.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = new File(dir, ".").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so a sibling such as "/data/out2" does not count as inside
        // "/data/out"; the directory itself does count.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Writes the decompressed data to outputDir under the input name minus its last three
     * characters, e.g. "pack.tar.gz" becomes "pack.tar"; a name shorter than three characters
     * throws StringIndexOutOfBoundsException.
     */
    public static File unGzip(final File inputFile, final File outputDir) throws IOException {
        System.out.println(String.format("Ungzipping %s to dir %s.", inputFile.getAbsolutePath(), outputDir.getAbsolutePath()));

        final File outputFile = new File(outputDir, inputFile.getName().substring(0, inputFile.getName().length() - 3));
        final GZIPInputStream in = new GZIPInputStream(new FileInputStream(inputFile));
        final FileOutputStream out = new FileOutputStream(outputFile);

        IOUtils.copy(in, out);

        in.close();
        out.close();

        return outputFile;
    }

    /**
     * Copies one asset under its last path segment, e.g. "fonts/a.ttf" becomes outputDir/a.ttf,
     * overwriting any existing file.
     */
    public static File copyAsset(Context context, String assetPath, File outputDir) throws IOException {
        int buffer_length = 1024;

        File assetFilePath = new File(assetPath);
        String assetFilename = assetFilePath.getName();
        File outputFilePath = new File(outputDir, assetFilename);
        AssetManager assetManager = context.getAssets();

        try {
            InputStream inputStream = assetManager.open(assetPath);
            FileOutputStream fileOutputStream = new FileOutputStream(outputFilePath);

            // Transfer bytes from input stream to output file.
            byte[] buffer = new byte[buffer_length];

            while (true) {
                int read = inputStream.read(buffer, 0, buffer_length);
                if (read < 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

        }
        catch (IOException exception) {
            // Rethrows the same exception, so callers see the original IOException.
            throw exception;
        }

        return outputFilePath;
    }

    /**
     * Reads lines in the platform default charset, joins them with "\n" and parses the text as one
     * JSON object; a top-level array or malformed text throws JSONException.
     */
    public static JSONObject getJSONObjectFromJSONFile(File inputFile) throws FileNotFoundException, IOException, JSONException {
        FileInputStream fileInputStream = new FileInputStream(inputFile);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

        StringBuilder stringBuilder = new StringBuilder();

        for (String line; (line = bufferedReader.readLine()) != null;) {
            stringBuilder.append(line).append("\n");
        }

        bufferedReader.close();
        fileInputStream.close();

        JSONObject jsonObject = new JSONObject(stringBuilder.toString());

        return jsonObject;
    }

    /**
     * Same read without parsing; every line, the last included, gains a "\n", and an empty file
     * gives "".
     */
    public static String getStringFromJSONFile(File inputFile) throws FileNotFoundException, IOException {
        FileInputStream fileInputStream = new FileInputStream(inputFile);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

        StringBuilder stringBuilder = new StringBuilder();
        for (String line; (line = bufferedReader.readLine()) != null;) {
            stringBuilder.append(line).append("\n");
        }

        bufferedReader.close();
        fileInputStream.close();

        return stringBuilder.toString();
    }

    /**
     * Copies one file into outputDir under the same name, overwriting it; returns false after
     * logging any IOException.
     */
    public static boolean copyFile(File inputFilePath, File outputDir) {
        int buffer_length = 1024;
        String inputFilename = inputFilePath.getName();
        File outputFilePath = new File(outputDir, inputFilename);

        boolean status = false;
        try {
            FileInputStream fileInputStream  = new FileInputStream(inputFilePath);
            FileOutputStream fileOutputStream = new FileOutputStream(outputFilePath);

            // Transfer bytes from input stream to output file.
            byte[] buffer = new byte[buffer_length];

            while (true) {
                int read = fileInputStream.read(buffer, 0, buffer_length);
                if (read < 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            fileInputStream.close();

            status = true;

        }
        catch (IOException exception) {
            status = false;
            exception.printStackTrace();
        }

        return status;
    }

    /**
     * Mirrors src to dest: a file is copied to the path dest itself, not into it; a directory is
     * created with mkdir, which needs dest's parent to exist, and each child is copied recursively
     * under the same name. Returns false when the directory cannot be made or a file copy throws.
     */
    public static boolean copyFolder(File src, File dest) {
        boolean status = false;

        if (!src.isDirectory()){
            try{
                //if file, then copy it
                //Use bytes stream to support all file types
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);

                byte[] buffer = new byte[1024];
                int length;

                //copy the file content in bytes
                while ((length = in.read(buffer)) > 0){
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
                status = true;
            } catch (Exception e){
                status = false;
                e.printStackTrace();
            }
        } else {
            //if directory not exists, create it
            if (!dest.exists()) {
                boolean success = dest.mkdir();
                if (!success) {
                    return false;
                }
            }

            //list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder(srcFile, destFile);
            }
            status = true;
        }

        return status;
    }

    /**
     * Deletes children before their directory, since File.delete removes only empty directories;
     * no delete result is checked.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null && fileOrDirectory.listFiles().length > 0)
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    /**
     * Lowercases, removes every space and splits on commas, e.g. "A, B ,c" gives ["a","b","c"];
     * split drops trailing empty segments.
     */
    public static String[] toSegmentsArray(String input) {
        return input.toLowerCase().replaceAll(" ", "").split(",");
    }

    /**
     * Moves HSV brightness 20% of the way toward full, keeping hue and saturation: v becomes 1 -
     * 0.8(1 - v), so 0.5 gives 0.6 and 1.0 stays 1.0.
     */
    public static int lighterColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1 - 0.8f * (1 - hsv[2]);
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales HSV brightness by 0.8, so 0.5 gives 0.4 and black stays black.
     */
    public static int darkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /**
     * value is the brightness factor, e.g. 0.5 halves it.
     */
    public static int darkerColor(int color, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= value;
        return Color.HSVToColor(hsv);
    }

    // Conditional color numbers for matching foreground color
    private static final float ColorMatchPrimarySwapPosition = 0.65F;
    /**
     * On the 0..1 brightness scale, above 1 minus this (0.9) counts as very light and at or below
     * it as very dark.
     */
    private static final float ColorMatchSecondarySwapPosition = 0.1F;
    /**
     * The three channel weights sum to 1.0, so the weighted brightness stays within 0..1, with
     * green weighing most.
     */
    private static final float ColorMatchRedMultiplier = 0.2126F;
    private static final float ColorMatchGreenMultiplier = 0.7152F;
    private static final float ColorMatchBlueMultiplier = 0.0722F;

    /**
     * Picks a readable text color for a background given as "#" hex or as a decimal int string.
     * Weighted brightness above 0.9 gives dark gray, above 0.65 black, above 0.1 white, else light
     * gray; e.g. white (1.0) gives DKGRAY, yellow (0.2126 + 0.7152 = 0.9278) DKGRAY, gray 0x808080
     * (about 0.502) WHITE, black LTGRAY. Alpha is ignored.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String backgroundColorHex) {
        int backgroundColor;
        if(!backgroundColorHex.startsWith("#")) {
            // Assume the color comes as int color value
            backgroundColor = Integer.parseInt(backgroundColorHex);
        }
        else {
            backgroundColor = Color.parseColor(backgroundColorHex);
        }

        float red = Color.red(backgroundColor) / 255.0F;
        float green = Color.green(backgroundColor) / 255.0F;
        float blue = Color.blue(backgroundColor) / 255.0F;

        float swapValue = ColorMatchRedMultiplier * red + ColorMatchGreenMultiplier * green + ColorMatchBlueMultiplier * blue;

        int foregroundColor;
        if (swapValue > (1.0F - ColorMatchSecondarySwapPosition)) {
            foregroundColor = Color.DKGRAY;
        }
        else if (swapValue > ColorMatchPrimarySwapPosition) {
            foregroundColor = Color.BLACK;
        }
        else if (swapValue > ColorMatchSecondarySwapPosition) {
            foregroundColor = Color.WHITE;
        }
        else {
            foregroundColor = Color.LTGRAY;
        }

        return foregroundColor;
    }

    /**
     * Returns false only when the update is automatic, the "onlyWifi" preference is set and mobile
     * data is connected. Wi-Fi state is not read, so with both networks up an automatic update is
     * refused, and with no network it is allowed.
     */
    public static boolean updateShouldBePerformed(Context context, boolean updateRequestedByUser) {
        boolean updatesAllowedOnlyInWifi  = EventsManager.getEventSharedPreferences(context).getBoolean("onlyWifi", false);
        return (updateRequestedByUser || !updatesAllowedOnlyInWifi || !Utils.is3GConnected(context));
    }

    /**
     * Automatic updates need Wi-Fi whatever the preference says; a manual update runs on any
     * network unless the preference is set, in which case it needs Wi-Fi.
     */
    public static boolean updateShouldBePerformedAutomatically(Context context, boolean updateRequestedByUser) {
        boolean updatesAllowedOnlyInWifi  = EventsManager.getEventSharedPreferences(context).getBoolean("onlyWifi", false);
        if (!updateRequestedByUser) {
            if (updatesAllowedOnlyInWifi) {
                return (Utils.isWifiConnected(context));
            }
            else {
                return (Utils.isWifiConnected(context));
            }
        }
        else { // if update was requested by user manually, then we rely on the manual check box selection
            return (!updatesAllowedOnlyInWifi  || Utils.isWifiConnected(context));
        }
    }

    /**
     * Returns a list of the entry names(without path) inside a directory.
     *
     * @param path
     *            the path of the directory
     * @return a list of entries in that directory. if it can't find directory,
     *         it will return empty list
     */
    public static ArrayList<String> getListOfFilesInDirectory( String path){
        // Names come in listFiles order, which is not guaranteed to be sorted.
        ArrayList<String> availableFiles = new ArrayList<String>() ;
        File filePath = new File(path);
        if(filePath.exists()){
            File[] fileArray = filePath.listFiles();
            for(int i = 0;i<fileArray.length;i++)
                availableFiles.add(fileArray[i].getName());
        }
        System.out.println("Available files: " + availableFiles + ", in path: " + path);
        return availableFiles;
    }

    /**
     * Reads time as epoch millis and returns a Calendar in the current event's time zone; any
     * failure, including non-numeric text or no current event, is logged and null returned.
     */
    public static Calendar parseDatabaseTimeToCalendar(String time) {
        Calendar cal = null;
        try {
            Event event = EventsManager.getInstance().getCurrentEvent();
            cal = Calendar.getInstance(event.getTimeZone());
            cal.setTimeInMillis(Long.parseLong(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cal;
    }

    /**
     * null gives an empty Vector; split keeps inner empty items but drops trailing ones, so
     * "a,,b," gives [a, "", b], and "" gives one empty string.
     */
    public static Vector<String> getVectorFromCommaSeparatedString(String list) {
        return ( list != null ? new Vector<String>(Arrays.asList(list.split(","))) : new Vector<String>());
    }

    /**
     * Same rule for single spaces; each extra space in a run adds an empty item.
     */
    public static Vector<String> getVectorFromSpaceSeparatedString(String list) {
        return ( list != null ? new Vector<String>(Arrays.asList(list.split(" "))) : new Vector<String>());
    }

    /**
     * Accepts anything containing "#", "0x" hex such as "0xFF8800", six bare hex digits such as
     * "FF8800", or "r,g,b,a" with 0..255 channels and a 0..1 alpha. Null, empty or any other shape
     * gives 0, transparent black; malformed parts throw from parseColor or parseInt.
     */
    public static int parseColor(String value) {
        int color = 0;
        if (value != null && value.length() > 0) {
            if (value.contains("#")) {
                color = Color.parseColor(value);
            } else if (value.startsWith("0x")) {
                color = Color.parseColor(value.replace("0x", "#"));
            } else if (value.length() == 6 && !value.contains(",")) {
                color = Color.parseColor("#" + value);
            } else {
                String[] colorSegments = value.split(",");
                if (colorSegments != null && colorSegments.length == 4) {
                    // Alpha scales to 0..255 by truncation, e.g. "255,0,0,0.5" gives argb(127,
                    // 255, 0, 0) because 255 × 0.5 = 127.5 becomes 127.
                    color = Color.argb(
                            (int)(255 * Float.parseFloat(colorSegments[3])),
                            Integer.parseInt(colorSegments[0]),
                            Integer.parseInt(colorSegments[1]),
                            Integer.parseInt(colorSegments[2]));

                }
            }
        }

        return color;
    }

    /**
     * Downloads the whole body into memory, one byte at a time from the buffered stream into a
     * buffer starting at 500 bytes, with blocking network I/O. Any failure is printed and null
     * returned; the buffered stream is closed in finally either way.
     */
    public static byte[] getAssetBinaryFromUrl(String url) {
        BufferedInputStream bis = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection ucon = imageUrl.openConnection();
            InputStream is = ucon.getInputStream();
            bis = new BufferedInputStream(is);

            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            return baf.toByteArray();
        } catch (Exception e) {
            System.out.println("getAssetBinaryFromUrl Error: " + e.toString());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return null;
    }

    /**
     * Returns the alias for the second-to-last path segment of the link.
     */
    public static DatabaseEntityHelper.DatabaseEntityAliases getDatabaseEntityAliasFromDetailViewMeglink(String meglink) {
        // Trace with "x/session/123": this takes "/12", from the last slash up to but not
        // including the final character; removing it leaves "x/session3", and the next substring
        // drops that final character after the last slash, giving "session".
        String uuid = meglink.substring(meglink.lastIndexOf("/"), meglink.length() - 1);
        String meglinkWithoutUuid = meglink.replace(uuid, "");
        String entity = meglinkWithoutUuid.substring(meglinkWithoutUuid.lastIndexOf("/") + 1, meglinkWithoutUuid.length() - 1);
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);

        return alias;
    }

    /**
     * Returns the text after the last "/", e.g. "x/session/123" gives "123"; without a slash
     * lastIndexOf gives -1, so the whole string comes back.
     */
    public static String getUuidFromDetailViewMeglink(String meglink) {
        String uuid = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());

        return uuid;
    }

    /**
     * True when at least one booth row has a track uuid that is neither NULL nor ''; NULLIF turns
     * '' into NULL so a single IS NOT NULL test covers both, and moveToFirst succeeds exactly when
     * such a row exists.
     */
    public static boolean isBoothTracksEnabled(FragmentActivity activity) {
        boolean enabled = false;
        Cursor c = activity.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH),
                null, "NULLIF(" + EntityColumns.TRACK_UUID + ", '') IS NOT NULL", null, null);
        if (c != null) {
            enabled = c.moveToFirst();
            c.close();
        }

        return enabled;
    }
}
