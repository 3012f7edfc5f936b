/*
 * One-row section for a record's HTML description. getCount turns any non-empty cursor into a
 * single row, and getView inflates the layout, reads the DESCRIPTION column of the first cursor
 * row and passes it to showDescription. Subclasses override that hook to change how the text is
 * shown.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;

/**
 * Description as HTML in a WebView. One row when the cursor has data.
 */
public class DescriptionSectionAdapter extends MegCursorAdapter {

   /**
    * Kept because getView inflates the layout itself instead of using the superclass's binding.
    */
   Context context;
   int layout;

   public DescriptionSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);

      this.context = context;
      this.layout = layout;
   }

   /**
    * Collapses the cursor to one row: a cursor with 3 rows gives 1, and a null or empty cursor
    * gives 0, which hides the section.
    */
   @Override
   public int getCount() {
      Cursor cursor = getCursor();
      return cursor != null && cursor.getCount() > 0 ? 1 : 0;
   }

   /**
    * Null, so a tap on the description opens nothing.
    */
   public Object getItem(int position) {
      return null;
   }

   public long getItemId(int position) {
      return 0;
   }

   /**
    * Inflates a fresh view on every call and ignores convertView, so the description is rendered
    * again each time the row is drawn.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(layout, null);

      Cursor cursor = getCursor();

      // Only the first cursor row is read, matching the single row reported by getCount.
      if (cursor != null && cursor.moveToFirst()) {
         String description = cursor.getString(cursor.getColumnIndex(EntityColumns.DESCRIPTION));
         // A null or empty description leaves the layout as inflated.
         if (!TextUtils.isEmpty(description)) {
            showDescription(view.findViewById(R.id.description), description);
         }
      }

      return view;
   }

   /**
    * Hook for subclasses; a null view (no R.id.description in the layout) is skipped.
    */
   protected void showDescription(View descriptionView, String description) {
      if (descriptionView != null) {
         ((WebView) descriptionView).loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
      }
   }

}
