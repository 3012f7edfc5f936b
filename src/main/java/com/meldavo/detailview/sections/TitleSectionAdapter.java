/*
 * Shows the title block of a detail view from the first row of the bound cursor. setMeglink parses
 * the entity alias and UUID once and must run before getView, because getView reads the alias to
 * decide whether to add session date, time and duration. getView inflates a fresh layout and
 * copies the row into a ContentValues. It colours the track strip from a separate content-provider
 * query on the row's track UUID, sets every from/to text pair, and for sessions formats the start
 * and end epoch values.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.util.Calendar;

/**
 * Title
 *
 */
public class TitleSectionAdapter extends MegCursorAdapter {
   private String[] from;
   private int[] to;

   Context context;
   int layout;

   String meglink;
   /**
    * Set only by setMeglink and null until then, in which case getView throws on entity.name().
    */
   private DatabaseEntityHelper.DatabaseEntityAliases entity;
   private String uuid;

   public TitleSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);

      this.context = context;
      this.layout = layout;

      this.from = from;
      this.to = to;
   }

   public void setMeglink(String meglink) {
      this.meglink = meglink;

      // Parsed once here so getView does not reparse the link on each call.
      entity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
      uuid = Utils.getUuidFromDetailViewMeglink(meglink);
   }

   @Override
   public int getCount() {
      Cursor cursor = getCursor();
      // The section is one row or nothing.
      return cursor != null && cursor.getCount() > 0 ? 1 : 0;
   }

   public Object getItem(int position) {
      return null;
   }

   public long getItemId(int position) {
      return 0;
   }


   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(layout, null);

      Cursor cursor = getCursor();

      if (cursor != null && cursor.getCount() > 0) {
         if (cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            Utils.copyCursorToContentValues(cursor, contentValues);

            // Track first, then titles, then session fields; each step only fills views the layout
            // contains.
            configureTrack(view, contentValues);

            configureTitle(view, contentValues);

            // Only SESSION rows get date, time and duration; other entities keep the layout's
            // defaults for those views.
            if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
               configureSessionDetails(view, contentValues);
            }
         }
      }

      return view;
   }

   private void configureTitle(View view, ContentValues contentValues) {
      // Starts at 0 because every pair is a text field here, unlike in the image adapters.
      for (int i = 0; i < to.length; i++) {
         TextView titleTextView = (TextView) view.findViewById(to[i]);

         if (titleTextView != null) {
            String title = contentValues.getAsString(from[i]);

            // Empty values keep the layout's default text and do not hide the view.
            if (!TextUtils.isEmpty(title)) {
               titleTextView.setText(title);
            }
         }
      }
   }

   private void configureTrack(View view, ContentValues contentValues) {
      View trackView = view.findViewById(R.id.track);

      // Layouts without a track view skip the query entirely.
      if (trackView != null) {
         Uri trackTable = DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
         String query = EntityColumns.UUID + "=?";
         // String.valueOf keeps the argument non-null even when the row has no track UUID.
         String[] queryArgs = new String[] {
            String.valueOf(contentValues.getAsString(EntityColumns.TRACK_UUID))
         };

         Cursor cursor = context.getContentResolver()
            .query(trackTable, null, query, queryArgs, null);

         if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
               ContentValues cv = new ContentValues();
               Utils.copyCursorToContentValues(cursor, cv);

               String trackColor = cv.getAsString(EntityColumns.TRACK.COLOR);

               // A track without a colour leaves the strip as the layout set it.
               if (!TextUtils.isEmpty(trackColor)) {
                  trackView.setVisibility(View.VISIBLE);

                  // The colour is stored as a signed decimal int, e.g. "-65536" parses to
                  // 0xFFFF0000, opaque red. A "#RRGGBB" string would throw NumberFormatException.
                  int color = Integer.parseInt(trackColor);
                  trackView.setBackgroundColor(color);

                  // A missing short title shows an empty label instead of null.
                  String shortTitle = !TextUtils.isEmpty(cv.getAsString(EntityColumns.TRACK.SHORT_TITLE)) ?
                     cv.getAsString(EntityColumns.TRACK.SHORT_TITLE) : "";
                  ((TextRotated) trackView)
                     .setText(shortTitle, Utils.getMatchingForegroundColorForBackgroundColor(trackColor));
               }
            }

            // Closed after reading so each getView does not leave the track cursor open.
            cursor.close();
         }
      }
   }

   private void configureSessionDetails(View view, ContentValues contentValues) {
      // Both values are epoch milliseconds stored as text.
      String startTimeEpoch =
         contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
      String endTimeEpoch =
         contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

      // Date
      TextView dateTextView = (TextView) view.findViewById(R.id.date);
      if (dateTextView != null && !TextUtils.isEmpty(startTimeEpoch)) {
         // The date uses only the start time.
         Calendar startTime = Utils.parseDatabaseTimeToCalendar(startTimeEpoch);

         dateTextView.setVisibility(View.VISIBLE);
         dateTextView.setText(Utils.getFormattedDate(context, startTime.getTimeInMillis()));
      }

      // Time
      TextView timeTextView = (TextView) view.findViewById(R.id.time);
      // The time range needs both ends; if either is missing the view is left untouched.
      if (timeTextView != null && !TextUtils.isEmpty(startTimeEpoch) &&
         !TextUtils.isEmpty(endTimeEpoch)) {
         Calendar startTime = Utils.parseDatabaseTimeToCalendar(startTimeEpoch);
         Calendar endTime = Utils.parseDatabaseTimeToCalendar(endTimeEpoch);

         // Follows the device's 12/24-hour setting; 12-hour output adds an AM/PM marker.
         String format = Utils.is12HoursFormat(context) ? "hh:mm a" :
            "kk:mm";

         timeTextView.setVisibility(View.VISIBLE);
         // The result reads as the localised label, a colon and "start - end".
         timeTextView.setText(LocalizationManager.getString("meg_time") + ": " +
            DateFormat.format(format, startTime) + " - " +
            DateFormat.format(format, endTime));
      }

      // Duration
      TextView durationTextView = (TextView) view.findViewById(R.id.duration);
      if (durationTextView != null && !TextUtils.isEmpty(startTimeEpoch) &&
         !TextUtils.isEmpty(endTimeEpoch)) {
         durationTextView.setVisibility(View.VISIBLE);

         // Dates are saved in epoch format so we store them initially
         // like long.
         long startTime = Long.parseLong(startTimeEpoch);
         // Long.parseLong throws on non-numeric text, so both values must be plain digits.
         long endTime = Long.parseLong(endTimeEpoch);

         // Calculate diff between start time and end time, keep in mind
         // that dates are in milliseconds, so we'll lose the precision.
         long durationInMins = (endTime - startTime) / 60000;

         // Integer division truncates to whole minutes: start 0 and end 5,459,999 ms give 90, not
         // 91.
         String duration = String.valueOf(durationInMins);
         // The text is the localised duration label, the minute count and the localised unit, e.g.
         // "<label>: 90 <mins>".
         durationTextView.setText(LocalizationManager.getString("duration") + ": " +
            duration + " " + LocalizationManager.getString("mins"));
      }
   }

}
