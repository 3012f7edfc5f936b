/*
 * Shows a single image row for a detail view, built from the first row of the bound cursor.
 * getView inflates a fresh layout, copies that row into a ContentValues, and loads the image into
 * the view. When a full-size image URL exists, it also shows an enlarge button whose click opens
 * an image fragment. The latest view and row values are kept in fields that the handler and click
 * listener read later, so both act on whatever getView produced last. Column and view ids come
 * from the from and to arrays given to the constructor, whose first entries pair the image column
 * with the image view.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageService;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TwoImageView;

/**
 * Image
 *
 */
public class ImageSectionAdapter extends MegCursorAdapter {
   private String[] from;
   private int[] to;

   Context context;
   int layout;
   /**
    * Most recent view returned by getView; the handler draws into this one.
    */
   View view;
   /**
    * Copy of the cursor's first row, read later by the click listener.
    */
   ContentValues contentValues;

   String meglink;

   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         // Messages that arrive before any getView call are ignored because view is still null.
         if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            if (imageView != null) {
               // A null or non-Bitmap payload leaves the ImageView as it is.
               if (msg.obj instanceof Bitmap) {
                  imageView.setVisibility(View.VISIBLE);
                  imageView.setImageBitmap((Bitmap) msg.obj);
               }
            }
         }
      }
   };

   public ImageSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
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
      // At most one row: any non-empty cursor shows one image, and an empty or missing cursor
      // shows nothing.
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
      // convertView is never reused; every call inflates a new layout and overwrites the view
      // field.
      view = inflater.inflate(layout, null);

      Cursor cursor = getCursor();

      if (cursor != null && cursor.getCount() > 0) {
         if (cursor.moveToFirst()) {
            contentValues = new ContentValues();
            Utils.copyCursorToContentValues(cursor, contentValues);

            configureImage(view, contentValues);

            configureFullImage(view, contentValues);
         }
      }

      return view;
   }

   /* Shows "enlarge" button on the ImageView in case full image is available for viewing */
   private void configureFullImage(View view, ContentValues contentValues) {
      // A missing or empty URL leaves the image without a click listener or enlarge button.
      String fullImageUrl = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);
      if (!TextUtils.isEmpty(fullImageUrl)) {
         // The cast assumes the R.id.image view is a TwoImageView and fails otherwise.
         TwoImageView iv = (TwoImageView) view.findViewById(R.id.image);
         iv.setOnClickListener(this.imageClickListener);
         iv.showEnlargeButton(true);
      }
   }

   private void configureImage(View view, ContentValues contentValues) {
      TwoImageView imageView = (TwoImageView) view.findViewById(to[0]);

      if (imageView != null) {
         String imageUrl = contentValues.getAsString(from[0]);
         // A row without an image value leaves the view untouched.
         if (imageUrl == null) {
            return;
         }
         // A value without "http" is treated as a path on the media host, e.g. "/a.png" becomes
         // the fixed host prefix followed by "/a.png".
         if (!imageUrl.contains("http")) {
            imageUrl = "https://media-host.example" + imageUrl;
         }

         // Handle loading of the image asynchronously
         Bitmap bitmap = LoadImageService.loadImage(context, imageUrl, handler, 0, true);
         // Whatever loadImage returns right away is posted to the handler; a null result is
         // skipped there.
         Message msg = Message.obtain();
         msg.obj = bitmap;
         handler.sendMessage(msg);
      }
   }

   private View.OnClickListener imageClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // The id check limits the listener to the image view it was set on.
         if (v.getId() == R.id.image) {
            String url = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);
            if (url != null) {
               String uuid = Utils.getUuidFromDetailViewMeglink(meglink);
               DatabaseEntityHelper.DatabaseEntityAliases alias = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);

               BaseFragment fragment = DetailImageViewFragment.newInstance(context, url, alias, uuid, false, null);
               // Needs context to be a FragmentActivity for the cast to succeed; the meglink is
               // passed along with the fragment.
               BaseFragment.pushFragmentToBackStack(((FragmentActivity) context).getSupportFragmentManager(), fragment,
                  meglink, context);
            }
         }
      }
   };

}
