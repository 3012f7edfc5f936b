package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

/**
 * TextView in the app font: with a font style other than "Default" the asset
 * "fonts/normal" + style + ".ttf" is applied, keeping the view's own text style.
 */
public class MegTextView extends TextView {

	public MegTextView(Context context) {
		super(context);
		Utils.setCustomTypeFace(context, this, getAppFontPath(context));
	}

	public MegTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.setCustomTypeFace(context, this, getAppFontPath(context));
	}

	/**
	 * Asset path of the app font, or null for the "Default" style (the system font stays).
	 */
	static String getAppFontPath(Context context) {
		// Read at each construction, so a changed style affects only views created afterwards. The
		// style must not be null.
		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		if (fontStyle.equals("Default")) {
			return null;
		}
		// For example, the style "Style1" gives "fonts/normalStyle1.ttf".
		return "fonts/normal" + fontStyle + ".ttf";
	}
}
