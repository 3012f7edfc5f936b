package com.meldavo.adapters;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Expandable list in which each group is backed by its own MegCursorAdapter. Groups are kept in
 * the order of the integer keys given to addGroup, not the order in which they were added.
 */
public class DetailViewAdapter extends BaseExpandableListAdapter {

	// Alpha is used to vary the intensity of the group header background color
	private static int DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS = 4;

	private HashMap<Integer, MegCursorAdapter> hashMap = new HashMap<Integer, MegCursorAdapter>();
	private Vector<MegCursorAdapter> groupVector = new Vector<MegCursorAdapter>();

	public DetailViewAdapter() {
	}

	// All children are in groups (even header)
	public int getGroupCount() {
		return groupVector.size();
	}

	/**
	 * Delegates to the group's adapter, so each group can use its own source for its count, as
	 * ContactDetailAdapter does with its vector.
	 */
	public int getChildrenCount(int groupPosition) {
		return groupVector.get(groupPosition).getCount();
	}

	public MegCursorAdapter getGroup(int groupPosition) {
		return groupVector.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupVector.get(groupPosition).getItem(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Builds the id by joining the two positions as decimal digits, so ids can clash; for
		// example, group 1 child 12 and group 11 child 2 both give 112. With hasStableIds false,
		// the list does not rely on these ids staying the same.
		return Integer.parseInt(groupPosition+""+childPosition);
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored.
		View v = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);

		RelativeLayout layoutGroup = (RelativeLayout) v.findViewById(R.id.layoutGroup);
		MegTextView txtVwGroupTitle  = (MegTextView) v.findViewById(R.id.txtVwGroupTitle);
		ImageView imgVwGroupSeparator = (ImageView) v.findViewById(R.id.imgVwGroupSeparator);

		String section = groupVector.get(groupPosition).getDetailSection();
		// Groups whose section is image, title or image_title still occupy a group slot, but all
		// of their header views are hidden.
		if(!sectionHasHeader(section)) {
			layoutGroup.setVisibility(View.GONE);
			txtVwGroupTitle.setVisibility(View.GONE);
			imgVwGroupSeparator.setVisibility(View.GONE);
		} else {

			int alpha = 255;

			// Adjust the background alpha if the shading is on
			if(CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {

				alpha = getGroupBackgroundAlpha(groupPosition);
				imgVwGroupSeparator.setVisibility(View.GONE);
			} else {

				imgVwGroupSeparator.setVisibility(View.VISIBLE);
			}

			// Two layers: an opaque white base with the event color on top at the given alpha, so
			// a lower alpha shows a lighter tint of the event color instead of whatever is drawn
			// behind it.
			layoutGroup.setBackgroundDrawable(getGroupBackground(alpha));
			txtVwGroupTitle.setText(groupVector.get(groupPosition).getDetailSectionTitle());
			txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.white));
		}



		return v;
	}

	/**
	 * Retrieves a drawable that can be used as a group background.
	 * Adjusts the alpha of the event color as necessary.
	 * @param alpha The alpha value for the event color part of the group background drawable.
	 */
	private LayerDrawable getGroupBackground(int alpha) {
		ShapeDrawable whiteBackground = new ShapeDrawable(new RectShape());
		whiteBackground.getPaint().setColor(MultiEventsApplication.getAppContext().getResources().getColor(android.R.color.white));

		ShapeDrawable eventColorBackground = new ShapeDrawable(new RectShape());
		eventColorBackground.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		eventColorBackground.getPaint().setAlpha(alpha);

		return new LayerDrawable(new Drawable[] { whiteBackground, eventColorBackground });
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Null convertView and parent are passed, so the child adapter has to inflate its view
		// without a parent to size against.
		return groupVector.get(groupPosition).getView(childPosition, null, null);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		String section = groupVector.get(groupPosition).getDetailSection();

		// Same as the header check, plus "brands", which has a header but whose rows cannot be
		// selected.
		return (!section.equalsIgnoreCase("image") && !section.equalsIgnoreCase("title") && !section.equalsIgnoreCase("image_title") && !section.equalsIgnoreCase("brands"));
	}	


	/**
	 * Adds a group adapter at the given position and rebuilds the ordered group list.
	 */
	public void addGroup(int position, MegCursorAdapter childAdapter) {
		// Reusing a position replaces that group's adapter rather than adding a second one.
		this.hashMap.put(position, childAdapter);

		// We need to sort the hash
		Map<Integer, MegCursorAdapter> treeMap = new TreeMap<Integer, MegCursorAdapter>(this.hashMap);

		// Now we can rebuild the vector
		this.groupVector.clear();

		for (Map.Entry<Integer, MegCursorAdapter> entry : treeMap.entrySet()) {
			this.groupVector.add(entry.getValue());
		}

		childAdapter.notifyDataSetChanged();
		this.notifyDataSetChanged();
	}

	/**
	 * Gets the total number of adapters that do not use a section header.
	 * @return     the number of adapters without section headers
	 */
	private int getNumberOfAdaptersWithoutSectionHeader() {

		int adapterCounter = 0;

		// Iterate through each of the group adapters
		for(MegCursorAdapter childAdapter : this.groupVector) {

			String sectionName = childAdapter.getDetailSection();
			if(!sectionHasHeader(sectionName)) {
				adapterCounter++;
			}
		}
		return adapterCounter;
	}

	/**
	 * Checks to see if the given detail section is a section that uses headers.
	 */
	private boolean sectionHasHeader(String section) {
		return !section.equalsIgnoreCase("image") && !section.equalsIgnoreCase("title") && !section.equalsIgnoreCase("image_title");
	}

	/**
	 * Given a group position, calculates the correct alpha to use for the background drawable to vary the intensity.
	 * First we re-adjust the group position because it does not take into account removed headers,
	 * then we iterate in steps of DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS
	 * (i.e. 100%, 80%, 60%, 40%, 100%, 80%, 60%, 40%, etc)
	 * @param groupPosition  The actual position of the group in the list
	 */
	private int getGroupBackgroundAlpha(int groupPosition) {

		// Subtracts the count of every headerless group in the list, wherever it sits, which
		// assumes those groups come before all headed ones. With two of them, group 2 becomes 0
		// and gets full alpha.
		int adaptedGroupPosition = groupPosition - getNumberOfAdaptersWithoutSectionHeader();
		// If adaptedGroupPosition were negative, Java's % would give a negative remainder and the
		// multiplier would go above 1.0. With 4 steps, positions 0 to 3 give 255, 204, 153 and 102
		// after truncation to int.
		float alphaMultiplier = -0.2f * ((adaptedGroupPosition) % DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS) + 1.0f;// should end up with 1.0, 0.8, 0.6, 0.4
		int alpha = (int) (255 * alphaMultiplier);
		return alpha;
	}
}
