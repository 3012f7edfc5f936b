package com.meldavo.scheduleview;

import android.view.View;

/**
 * Told whenever an ObservableScrollView changes its scroll position.
 */
public interface OnScrollListener {

	/**
	 * Receives the view whose scroll position changed; the new offsets are read from that view.
	 */
	void onScrollChanged(View view);

}
