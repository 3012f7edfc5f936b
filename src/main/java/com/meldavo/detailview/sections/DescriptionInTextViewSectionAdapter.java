/*
 * Overrides only the rendering hook of DescriptionSectionAdapter, so the one-row count and the
 * cursor read are kept and the description lands in a TextView instead of a WebView.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * Description as HTML text in a TextView. One row when the cursor has data.
 */
public class DescriptionInTextViewSectionAdapter extends DescriptionSectionAdapter {

   public DescriptionInTextViewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);
   }

   /**
    * Html.fromHtml turns tags into styled spans, and LinkMovementMethod makes the link spans
    * tappable. The layout's description view must be a TextView, or the cast throws.
    */
   @Override
   protected void showDescription(View descriptionView, String description) {
      if (descriptionView != null) {
         ((TextView) descriptionView).setText(Html.fromHtml(description));
         ((TextView) descriptionView).setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

}
