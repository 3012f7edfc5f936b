/*
 * Wraps one layout resource as a single disabled row so it can sit among the data sections. The
 * ContentValues are only stored in the inherited cursorValues field. The index methods report that
 * this adapter covers every position it is given.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MEGBaseAdapter;

/**
 * A one-row section that shows a fixed layout, such as the spacer under the bottom banner.
 * The row is not clickable.
 */
public class ViewLayoutAsSection extends MEGBaseAdapter {

	private int layoutResId;

	/**
	 * The values go into a field inherited from MEGBaseAdapter; this class never reads them.
	 */
	public ViewLayoutAsSection(int layoutResId, ContentValues cursorValues) {
		this.layoutResId = layoutResId;
		this.cursorValues = cursorValues;
	}

	public static ViewLayoutAsSection asSection(int layoutResId, ContentValues cursorValues) {
		return new ViewLayoutAsSection(layoutResId, cursorValues);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Together with the null item, this makes the row ignore taps.
		return false;
	}

	/**
	 * Any convertView is returned unchanged because this section has just one layout; the layout
	 * is inflated against the parent but not attached.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
	}

	/**
	 * A single-row section with no sub-adapters, so it is itself the adapter for any position, and
	 * decodeAdapterIndex leaves the index unchanged.
	 */
	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		return this;
	}

	@Override
	public int decodeAdapterIndex(int position) {
		return position;
	}
}
