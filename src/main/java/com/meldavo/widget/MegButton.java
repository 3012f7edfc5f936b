/*
 * Button whose typeface is set from MegTextView.getAppFontPath right after super, in both
 * constructors, so buttons built in code or inflated from layouts get the same font.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.meldavo.utils.Utils;

/**
 * Button in the app font (see {@link MegTextView}).
 */
public class MegButton extends Button {

	public MegButton(Context context) {
		super(context);
		Utils.setCustomTypeFace(context, this, MegTextView.getAppFontPath(context));
	}

	public MegButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.setCustomTypeFace(context, this, MegTextView.getAppFontPath(context));
	}
}
