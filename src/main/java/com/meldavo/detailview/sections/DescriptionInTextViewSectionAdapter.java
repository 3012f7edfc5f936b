package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;

/**
 * Description as HTML text in a TextView. One row when the cursor has data.
 */
public class DescriptionInTextViewSectionAdapter extends MegCursorAdapter {

   Context context;
   int layout;

   public DescriptionInTextViewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);

      this.context = context;
      this.layout = layout;
   }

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

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(layout, null);

      Cursor cursor = getCursor();

      if (cursor != null && cursor.moveToFirst()) {
         String description = cursor.getString(cursor.getColumnIndex(EntityColumns.DESCRIPTION));
         TextView descriptionTextView = (TextView) view.findViewById(R.id.description);

         if (descriptionTextView != null && !TextUtils.isEmpty(description)) {
            descriptionTextView.setText(Html.fromHtml(description));
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
         }
      }

      return view;
   }

}
