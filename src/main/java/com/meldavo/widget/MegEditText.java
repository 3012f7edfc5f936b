/*
 * EditText whose typeface is set from MegTextView.getAppFontPath right after super, in both the
 * code and layout-inflation constructors, so every instance shares the app font.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meldavo.utils.Utils;

/**
 * EditText in the app font (see {@link MegTextView}).
 */
public class MegEditText extends EditText {

	public MegEditText(Context context) {
		super(context);
		Utils.setCustomTypeFace(context, this, MegTextView.getAppFontPath(context));
	}

	public MegEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.setCustomTypeFace(context, this, MegTextView.getAppFontPath(context));
	}
}
