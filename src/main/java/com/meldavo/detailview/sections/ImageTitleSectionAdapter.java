/*
 * Shows one detail-view row holding an image and text fields, built from the first row of the
 * bound cursor. getView inflates a fresh layout each time and copies that row into a
 * ContentValues. It then loads the image into the view paired with from[0] and to[0], and fills
 * every later from/to pair as text. The handler draws any delivered Bitmap into the view most
 * recently returned by getView.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.service.LoadImageService;
import com.meldavo.utils.Utils;

/**
 * Image-title
 *
 */
public class ImageTitleSectionAdapter extends MegCursorAdapter {
   private String[] from;
   private int[] to;

   Context context;
   int layout;
   /**
    * Last view inflated by getView; the handler targets this one.
    */
   View view;

   String meglink;

   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            if (imageView != null) {
               // Only a Bitmap payload is drawn; null leaves the image as the layout set it.
               if (msg.obj instanceof Bitmap) {
                  imageView.setVisibility(View.VISIBLE);
                  imageView.setImageBitmap((Bitmap) msg.obj);
               }
            }
         }
      }
   };

   public ImageTitleSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);

      this.context = context;
      this.layout = layout;

      this.from = from;
      this.to = to;
   }

   public void setMeglink(String meglink) {
      this.meglink = meglink;
   }

   @Override
   public int getCount() {
      Cursor cursor = getCursor();
      // One row when the cursor has data, none otherwise.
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
      // A new layout is inflated on every call, ignoring convertView.
      view = inflater.inflate(layout, null);

      Cursor cursor = getCursor();

      if (cursor != null && cursor.getCount() > 0) {
         if (cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            Utils.copyCursorToContentValues(cursor, contentValues);

            configureImage(view, contentValues);

            configureTitle(view, contentValues);
         }
      }

      return view;
   }

   private void configureImage(View view, ContentValues contentValues) {
      ImageView imageView = (ImageView) view.findViewById(to[0]);

      if (imageView != null) {
         String imageUrl = contentValues.getAsString(from[0]);

         if (imageUrl != null) {
            // Relative paths get the fixed media host prefix; anything containing "http" is used
            // as is.
            if (!imageUrl.contains("http")) {
               imageUrl = "https://media-host.example" + imageUrl;
            }

            // Handle loading of the image asynchronously
            Bitmap bitmap = LoadImageService.loadImage(context, imageUrl, handler, 0, true);
            Message msg = Message.obtain();
            msg.obj = bitmap;
            // The immediate result of loadImage is drawn through the handler's code rather than
            // set on the view directly.
            handler.sendMessage(msg);
         }
      }
   }

   private void configureTitle(View view, ContentValues contentValues) {
      // Starts at 1 because index 0 is the image pair; from must be at least as long as to.
      for (int i = 1; i < to.length; i++) {
         TextView titleTextView = (TextView) view.findViewById(to[i]);

         if (titleTextView != null) {
            String title = contentValues.getAsString(from[i]);

            // Empty titles leave their TextView in the layout's default visibility.
            if (!TextUtils.isEmpty(title)) {
               titleTextView.setVisibility(View.VISIBLE);
               titleTextView.setText(title);
            }
         }
      }
   }

}
