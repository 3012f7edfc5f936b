/*
 * Forwards every call of the expandable-list contract to one DetailViewAdapter, so this class adds
 * no behaviour of its own and the wrapped adapter alone decides groups, children, ids, view types
 * and row views. The list widget only ever sees the wrapper, while callers can reach the real
 * adapter through getWrappedAdapter.
 */
package com.meldavo.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call to the wrapped DetailViewAdapter, including observer registration, so a
 * notifyDataSetChanged on the wrapped adapter refreshes the list.
 */
public class DetailViewWrapperExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Final and set once in the constructor; every method dereferences it, so it must not be null.
	 */
	private final DetailViewAdapter wrappedAdapter;

	public DetailViewWrapperExpandableListAdapter(DetailViewAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}

	/**
	 * Lets code holding only the list's adapter get back to the DetailViewAdapter that owns the
	 * data.
	 */
	public DetailViewAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	/**
	 * The observer goes into the wrapped adapter's list, not the one BaseExpandableListAdapter
	 * keeps. This override and the two notify overrides belong together: dropping one would leave
	 * the list registered on one observable while change notices go to the other, and the list
	 * would stop refreshing.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		wrappedAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		wrappedAdapter.notifyDataSetInvalidated();
	}

	@Override
	public int getGroupCount() {
		return wrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return wrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return wrappedAdapter.getChildId(groupPosition, childPosition);
	}

	/**
	 * Taken from the wrapped adapter because the list relies on stable ids to keep expanded groups
	 * matched up after a data change.
	 */
	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter.isEmpty();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		wrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		wrappedAdapter.onGroupCollapsed(groupPosition);
	}

	/**
	 * Group and child ids share one id space in the list; leaving both combine methods to the
	 * wrapped adapter keeps its numbering rule intact, so the two kinds of row cannot collide.
	 */
	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return wrappedAdapter.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return wrappedAdapter.getCombinedGroupId(groupId);
	}

	/**
	 * The four type methods come from the same adapter, so each type it returns stays below the
	 * count it reports, which view recycling needs.
	 */
	@Override
	public int getGroupType(int groupPosition) {
		return wrappedAdapter.getGroupType(groupPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return wrappedAdapter.getGroupTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return wrappedAdapter.getChildType(groupPosition, childPosition);
	}

	@Override
	public int getChildTypeCount() {
		return wrappedAdapter.getChildTypeCount();
	}
}
