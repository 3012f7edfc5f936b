/*
 * Feeds an expandable slide menu whose groups are menu sections and whose children are menu items.
 * Each child row is inflated fresh and given a localized title, an icon looked up by file name
 * among the drawable resources and tinted from the theme, and a count badge driven by its style
 * and location. One selected group and child pair is stored, and the matching row is shown pressed
 * when it is next drawn. All ids are 0 and reported as not stable.
 */
package com.meldavo.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.configurations.MenuConfiguration.MenuItem;
import com.meldavo.eventsmanager.configurations.MenuConfiguration.MenuSection;
import com.meldavo.utils.Utils;

import java.util.List;
import java.util.Vector;

/**
 * @description Class to handle slide menu.
 * 
 */
public class MenuAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * List that contains MenuSections.
	 */
	private List<MenuSection> menus;
	
	public static final int TYPE_SECTION_HEADER = 0;
	
	/**
	 * Unread news count shown on items with the news style; set by setUnreadEventNewsitems, which
	 * does not refresh the list.
	 */
	private int unreaditems=0;
	
	/**
	 * Selected row positions; -1 means none, since real positions start at 0.
	 */
	private int groupPosition = -1, childPosition = -1;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Activity context.
	 * @param menus
	 *            List that contains MenuSections.
	 */
	public MenuAdapter(Context context, List<MenuSection> menus) {
		this.context = context;
		// Copied into a Vector, so later changes to the caller's list do not show here.
		this.menus = new Vector<MenuSection>(menus);

	}
	
	public void setUnreadEventNewsitems(int unreaditems){
		this.unreaditems=unreaditems;
	}

	/**
	 * Appends a section without notifying observers; the list updates only after a later
	 * notifyDataSetChanged.
	 */
	public void add(MenuSection object) {
		this.menus.add(object);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((MenuSection) this.getGroup(groupPosition)).getMenuItems().get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		final View view = View.inflate(context, R.layout.menu_item, null);
		
		ImageView menu_indicator = (ImageView)view.findViewById(R.id.menu_indicator);
		// StateListDrawable uses the first matching state, so the pressed entry must come before
		// the empty set, which matches every state: pressed rows show the event color, others are
		// transparent.
		StateListDrawable selectableBackground = new StateListDrawable();
		selectableBackground.addState(new int[] {android.R.attr.state_pressed},
			        new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
		selectableBackground.addState(new int[] { }, 
			        context.getResources().getDrawable(android.R.color.transparent));
		menu_indicator.setBackgroundDrawable(selectableBackground);
		
		

		MenuItem menuItem = (MenuItem) this.getChild(groupPosition,
				childPosition);

		String title, location, style, image_normal;

		title = LocalizationManager.getString(menuItem.getTitle());
		location = menuItem.getLocation();
		style = menuItem.getStyle();
		image_normal = menuItem.getImageFilename();

		
		
		Drawable menuItemImage = null;
		
		
		try {
			
			// Resolves the icon through reflection on R.drawable: a file name like home.png reads
			// the field home. A missing field or null name is caught, leaving menuItemImage null
			// so no icon shows.
			int image_norm = R.drawable.class.getField(
					image_normal.replace(".png", "")).getInt(null);
			menuItemImage = context.getResources().getDrawable(image_norm);
			//tinting the image with the themes color
			if(!image_normal.equals("icon.png")){
				// Every icon but icon.png is tinted with the theme's menu_icon_color; SRC_IN keeps
				// the icon's shape and replaces its colors.
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.menu_icon_color, typedValue, true);
				int color = typedValue.data;
				menuItemImage.setColorFilter(color,PorterDuff.Mode.SRC_IN);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// News badge: counts under 100 show as digits, so 99 shows 99 and 100 shows 99+. Any other
		// style, or no unread items, clears the text.
		if(style.equals("news") && unreaditems>0){
				
			String unreadItemsText=null;
			
			if(unreaditems<100)
				unreadItemsText = Integer.toString(unreaditems);
			else
				unreadItemsText = "99+";
			
				
			((TextView)view.findViewById(R.id.badgeText)).setText(unreadItemsText);
		}else
			((TextView)view.findViewById(R.id.badgeText)).setText(null);
		
		// Badge style picks its count by location: favorites plus notes, favorites only or notes
		// only. The cap matches the news badge, and a count of 0 hides the badge view instead of
		// clearing it.
		if(style.equals("badge")){
			
			if(location.equals("meglink://favoritesAndNotes/collection") || location.equals("meglink://favorites/collection")){
				int favoritesAndnotesitems = Utils.getTotalFavoritesNumber(context) +Utils.getTotalNotesNumber(context);
				if(favoritesAndnotesitems>0){
				
					String unreadItemsText=null;
					
					if(favoritesAndnotesitems<=99)
						unreadItemsText = Integer.toString(favoritesAndnotesitems);
					else
						unreadItemsText = "99+";
					
						
					((TextView)view.findViewById(R.id.badgeText)).setText(unreadItemsText);
				
				}else{
					((TextView)view.findViewById(R.id.badgeText)).setVisibility(View.GONE);
				}
			}else if(location.equals("meglink://favoritesOnly/collection")){
				int favoriteitems = Utils.getTotalFavoritesNumber(context);
				if(favoriteitems>0){
					
					String unreadItemsText=null;
					
					if(favoriteitems<=99)
						unreadItemsText = Integer.toString(favoriteitems);
					else
						unreadItemsText = "99+";
					
						
					((TextView)view.findViewById(R.id.badgeText)).setText(unreadItemsText);
				
				}else{
					((TextView)view.findViewById(R.id.badgeText)).setVisibility(View.GONE);
				}
			}else if(location.equals("meglink://notesOnly/collection")){
				int notesitems = Utils.getTotalNotesNumber(context);
				if(notesitems>0){
					
					String unreadItemsText=null;
					
					if(notesitems<=99)
						unreadItemsText = Integer.toString(notesitems);
					else
						unreadItemsText = "99+";
					
						
					((TextView)view.findViewById(R.id.badgeText)).setText(unreadItemsText);
				
				}else{
					((TextView)view.findViewById(R.id.badgeText)).setVisibility(View.GONE);
				}
			}
		}
		

		
		((TextView)view.findViewById(android.R.id.title)).setText(title);
		((TextView)view.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		((ImageView)view.findViewById(R.id.flag)).setImageDrawable(menuItemImage);		
		
		// Positions are stored on the view so code holding only the view can read them back.
		view.setTag(R.id.groupPosition, groupPosition);
		view.setTag(R.id.childPosition, childPosition);		
		
		// The selected row is marked pressed through a posted Runnable, which runs on the current
		// thread's looper after this view has been returned.
		if (this.groupPosition == groupPosition
				&& this.childPosition == childPosition) {
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					view.setPressed(true);
				}
			});
			
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((MenuSection) this.getGroup(groupPosition)).getMenuItems()
				.size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.menus.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return menus == null ? 0 : menus.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headers are inflated fresh each call; an empty title hides the whole header, and a
		// titled one is disabled, unfocusable and shows a collapse or expand icon from isExpanded.
		View view = View.inflate(context, R.layout.menu_header, null);

		String title = ((MenuSection) this.getGroup(groupPosition)).getTitle();

		if (!TextUtils.isEmpty(title)) {
			
			TextView textview = ((TextView) view.findViewById(android.R.id.title));
			textview.setGravity(Gravity.CENTER_VERTICAL);
			textview.setText(LocalizationManager.getString(title));
			view.setEnabled(false);
			view.setFocusable(false);
			view.findViewById(R.id.menuHeaderLayout).setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			ImageView groupIndicator = (ImageView)view.findViewById(R.id.groupIndicator);
			groupIndicator.setImageResource(isExpanded ? R.drawable.navigation_collapse
					: R.drawable.navigation_expand);
		} else {
			
			view.findViewById(R.id.menuHeaderLayout).setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Always reports not empty, even with no sections.
		return false;
	}

	/**
	 * Clear all menus.
	 */
	public void clear() {
		// Empties the sections and refreshes the list; the copy made in the constructor leaves the
		// caller's list untouched.
		if (this.menus != null)
			this.menus.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Set selected item.
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void setSelected(int groupPosition, int childPosition) {
		// Only stores the pair; rows show the new selection when getChildView next draws them.
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	/**
	 * Get selected group position.
	 * 
	 * @return Selected group position.
	 */
	public int getSelectedGroupPosition() {
		return groupPosition;
	}

	/**
	 * Get selected child position.
	 * 
	 * @return Selected child position.
	 */
	public int getSelectedChildPosition() {
		return childPosition;
	}

}
