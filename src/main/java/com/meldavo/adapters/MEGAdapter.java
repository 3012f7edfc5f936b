package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.meldavo.utils.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * Mobile Event Guide ListAdapter
 */
public interface MEGAdapter extends Adapter {

	/**
	 * Lets a composite adapter report per-row enabled state by position.
	 */
	public boolean isEnabled(int position);

	/**
	 * Initialize the adapter with cursor values and instance objects
	 */
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects);

	/**
	 * Return the MEGAdapter for the given position
	 */
	MEGAdapter getAdapterWithItemIndex(int position);

	/**
	 * Decode the index to be use with this particular MEGAdapter
	 */
	int decodeAdapterIndex(int position);

	/**
	 * return adapter title
	 */
	String getTitle();
	
	/**
	 * @param listView is the view that this adapter is attached
	 * @param alreadyDisplayedImagesCount number of items in the list before this adapter
	 */
	void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent imageServiceActivityComponent, int alreadyDisplayedImagesCount);

}
