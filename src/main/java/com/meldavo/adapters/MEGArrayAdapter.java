/*
 * Lets a plain ArrayAdapter act as a leaf MEGAdapter. Every position resolves to this adapter with
 * its index unchanged, so a MultiAdapter can hold it next to other MEGAdapters. Cursor values and
 * image-service components are ignored, and it has no title.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.utils.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * Mobile Event Guide ListAdapter
 */
public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements MEGAdapter {

	public MEGArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public void initFrom(ContentValues cursorValues,
			Hashtable<String, Object> instanceObjects) {

	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		return this;
	}

	@Override
	public int decodeAdapterIndex(int position) {
		return position;
	}

	@Override
	public String getTitle() {

		return null;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> listView,
			ImageServiceActivityComponent imageServiceActivityComponent,
			int alreadyDisplayedImagesCount) {

	}
	
}
