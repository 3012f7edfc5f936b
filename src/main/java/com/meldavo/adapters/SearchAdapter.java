package com.meldavo.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;

import java.util.ArrayList;

/**
 * Omni search results: one group per section adapter that has results, kept in the order of the
 * list given to the constructor. A group's children are the rows of its adapter.
 */
public class SearchAdapter extends BaseExpandableListAdapter {

	/**
	 * Reference order of all section adapters. It fixes both the group order and the child view
	 * types.
	 */
	private ArrayList<CustomSimpleCursorAdapter> order;
	/**
	 * Only the adapters shown now, each at most once, sorted by their index in order.
	 */
	private ArrayList<CustomSimpleCursorAdapter> groups = new ArrayList<CustomSimpleCursorAdapter>();

	public SearchAdapter(ArrayList<CustomSimpleCursorAdapter> order) {
		this.order = order;
	}

	/**
	 * Adds the adapter if it is not shown yet and returns its group position.
	 */
	public int addGroup(CustomSimpleCursorAdapter adapter) {
		if (!groups.contains(adapter)) {
			// An adapter missing from order gets -1, so the loop below never advances and it goes
			// first.
			int orderIndex = order.indexOf(adapter);
			int position = 0;
			// Steps past every shown group that comes earlier in order. For example, with order
			// A,B,C and A and C shown, B lands at position 1.
			while (position < groups.size() && order.indexOf(groups.get(position)) < orderIndex) {
				position++;
			}
			groups.add(position, adapter);
		}
		// Also answers for an adapter that is already shown, so repeated calls add nothing.
		return groups.indexOf(adapter);
	}

	public void removeGroup(CustomSimpleCursorAdapter adapter) {
		groups.remove(adapter);
	}

	public CustomSimpleCursorAdapter getGroupAdapter(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and move when groups are added or removed, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItemId(childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The header shows the section title: the adapter's section title, or else the entry name of
	 * its list id, both localization keys.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);
		}
		CustomSimpleCursorAdapter adapter = groups.get(groupPosition);
		String key = adapter.getDetailSectionTitle();
		ListQueryProvider queryProvider = adapter.getQueryProvider();
		// Fallback only when no section title is set: first the entity title, then the resource
		// entry name of listId, where 0 means none.
		if (TextUtils.isEmpty(key) && queryProvider != null) {
			if (!TextUtils.isEmpty(queryProvider.entityTitle)) {
				key = queryProvider.entityTitle;
			} else if (queryProvider.listId != 0) {
				key = parent.getResources().getResourceEntryName(queryProvider.listId);
			}
		}
		view.findViewById(R.id.layoutGroup).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		TextView title = (TextView) view.findViewById(R.id.txtVwGroupTitle);
		// With no key at all the title is empty, and no lookup is made with null.
		title.setText(key != null ? LocalizationManager.getString(key) : "");
		title.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return groups.get(groupPosition).getView(childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Each section has its own row layout, so a row is only recycled within its section.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// An adapter missing from order maps to type 0 and shares that type's recycled rows.
		return Math.max(0, order.indexOf(groups.get(groupPosition)));
	}

	@Override
	public int getChildTypeCount() {
		// At least 1, so the type count stays valid even when order is empty.
		return Math.max(1, order.size());
	}
}
