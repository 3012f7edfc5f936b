package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of the views of an adapter (the home screen shortcuts) that can be scrolled
 * so that a given item sits in the horizontal centre.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	private LinearLayout container;

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSmoothScrollingEnabled(true);
	}

	/**
	 * Fills the child LinearLayout (created when the layout has none) with one view per item.
	 */
	public void setAdapter(Adapter adapter) {
		if (container == null) {
			if (getChildCount() > 0) {
				// A child from the layout must be a LinearLayout. It is looked up only once and
				// then reused for later adapters.
				container = (LinearLayout) getChildAt(0);
			} else {
				container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.HORIZONTAL);
				addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
		}
		// Old item views are dropped. Passing null as convertView makes the adapter build a fresh
		// view for each item.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}

	/**
	 * Scrolls so that item index is horizontally centred. Runs after the next layout pass, when
	 * the item positions are known.
	 */
	public void setCenter(final int index) {
		// Posted so it runs after the pending layout, once getLeft and getWidth hold real values;
		// an index with no item does nothing.
		post(new Runnable() {
			@Override
			public void run() {
				View item = container != null ? container.getChildAt(index) : null;
				if (item == null) {
					return;
				}
				// The item centre minus half the viewport. For example, an item at 500 px that is
				// 100 px wide in a 400 px view gives 550 - 200 = 350. smoothScrollTo keeps the
				// value inside the scroll range.
				int scrollX = item.getLeft() + item.getWidth() / 2 - getWidth() / 2;
				smoothScrollTo(scrollX, 0);
			}
		});
	}
}
