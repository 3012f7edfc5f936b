package com.meldavo.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;

/**
 * Wraps the activity's options Menu so that every added item comes back as an ActionBarMenuItem,
 * which handles icon tinting, the app font and the support-library action views.
 */
public class ActionBarMenu {

	private Menu menu;
	private Resources resources;
	private Context context;

	public ActionBarMenu(Menu menu, Resources resources, Context context) {
		this.menu = menu;
		this.resources = resources;
		this.context = context;
	}

	public ActionBarMenuItem add(int groupId, int itemId, int order, CharSequence title) {
		// The item is added to the wrapped menu first, with the arguments unchanged, and only then
		// wrapped.
		return new ActionBarMenuItem(menu.add(groupId, itemId, order, title), resources, context);
	}

}
