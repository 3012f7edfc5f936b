package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.meldavo.utils.Utils;

/**
 * Span that sets a typeface loaded from the assets, e.g. "fonts/normalStyle1.ttf". If the font
 * cannot be loaded the text keeps its typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public TypefaceSpan(Context context, String typefacePath) {
		typeface = Utils.getTypeFaceForPath(typefacePath, context);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		// Measuring and drawing apply the same typeface, so the text widths laid out match the
		// glyphs drawn.
		apply(p);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	private void apply(TextPaint paint) {
		if (typeface != null) {
			paint.setTypeface(typeface);
			// Needed for the custom font to render with proper kerning
			paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
}
