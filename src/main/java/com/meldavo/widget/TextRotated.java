package com.meldavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A narrow vertical label (the track strip of a session): the text is drawn rotated by 90
 * degrees counter-clockwise, reading from bottom to top, centred in the view.
 */
public class TextRotated extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	/**
	 * Starts empty so onMeasure works before setText. setText must not receive null, because
	 * onMeasure reads its length.
	 */
	private String text = "";

	public TextRotated(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text, int textColor) {
		this.text = text;
		paint.setColor(textColor);
		// The measured size depends on the text, so layout is requested too; invalidate alone
		// would keep the old size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// Rotated, the text height is the width and the text width is the height
		int width = textBounds.height() + getPaddingLeft() + getPaddingRight();
		int height = textBounds.width() + getPaddingTop() + getPaddingBottom();
		// resolveSize honours EXACTLY and AT_MOST specs, so a smaller fixed size clips the text.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.save();
		canvas.rotate(-90, centerX, centerY);
		// Baseline placed so the glyphs are vertically centred on the rotation point
		Paint.FontMetrics fm = paint.getFontMetrics();
		// For example, with ascent -10 and descent 3 the baseline is at centerY + 3.5.
		canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
		canvas.restore();
	}
}
