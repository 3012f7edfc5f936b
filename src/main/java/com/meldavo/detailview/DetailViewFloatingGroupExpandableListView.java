/*
 * An ExpandableListView subclass that adds nothing to it and only passes each constructor through.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the detail screen's sections.
 */
public class DetailViewFloatingGroupExpandableListView extends ExpandableListView {

	/**
	 * The same three constructors as the base class, so XML inflation, which uses the (Context,
	 * AttributeSet) form, can create it.
	 */
	public DetailViewFloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
