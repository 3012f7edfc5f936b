package com.meldavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldavo.R;

/**
 * ImageView that can draw a second image, the "enlarge" icon, over the bottom right corner of
 * the picture to show that a full-size image can be opened.
 */
public class TwoImageView extends ImageView {

	private boolean showEnlargeButton = false;
	private Drawable enlargeDrawable;

	public TwoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded once per view. Its intrinsic size, not the view size, sets the size of the icon.
		enlargeDrawable = context.getResources().getDrawable(R.drawable.image_enlarge);
	}

	public void showEnlargeButton(boolean show) {
		showEnlargeButton = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawn after super.onDraw, so the icon lies over the picture.
		if (showEnlargeButton) {
			int width = enlargeDrawable.getIntrinsicWidth();
			int height = enlargeDrawable.getIntrinsicHeight();
			int right = getWidth() - getPaddingRight();
			int bottom = getHeight() - getPaddingBottom();
			// Bounds are set on every draw, so the icon follows size and padding changes and stays
			// flush with the bottom-right corner inside the padding.
			enlargeDrawable.setBounds(right - width, bottom - height, right, bottom);
			enlargeDrawable.draw(canvas);
		}
	}
}
