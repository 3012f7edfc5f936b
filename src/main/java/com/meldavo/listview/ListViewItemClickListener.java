package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a list row; filterString holds the list's current search words.
 */
public interface ListViewItemClickListener {

	/**
	 * Receives the activity with each tap, so one listener can serve lists in several activities.
	 */
	public void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View listViewItemLayout, int position, String[] filterString);

}
