/*
 * Shows contact details held in an in-memory vector, one inflated row per item. Items are appended
 * with addElement, which refreshes the list. Count, items and views all come from that vector, so
 * the cursor passed to the constructor does not drive the rows. Every row is disabled and every
 * item id is 0.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;

import java.util.Vector;

public class ContactDetailAdapter extends MegCursorAdapter {

	public static class ContactDetailItem {
		public DatabaseEntityHelper.DatabaseEntityAliases entity;
		public String uuid;
		public KeyValue type;
		public int icon;
		public String value;

	}

	public enum KeyValue {NONE, ADDRESS, EMAIL, WEBSITE, PHONE, FAX}

	Context context;
	/**
	 * Backing list for all rows; getEntity and getUuid index into it with the same position that
	 * getView uses.
	 */
	protected Vector<ContactDetailItem> elements;

	public ContactDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(context, layout, c, from, to, flags);
		this.context = context;
		elements = new Vector<ContactDetailItem>();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes no row clickable or selectable.
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so each call costs
		// a full inflation.
		View v = inflater.inflate(R.layout.detail_view_contact_details_section_item, null);
		ContactDetailItem element = elements.elementAt(position);

		ImageView imgV = (ImageView) v.findViewById(R.id.icon);
		imgV.setImageResource(element.icon);

		TextView txtV = (TextView) v.findViewById(R.id.value);
		if (txtV != null) {
			txtV.setText(element.value);
		}

		int iconImage = 0;
		// Picks the row icon from the detail type; NONE leaves iconImage at 0.
		switch (element.type) {
			case EMAIL:
				iconImage = R.drawable.action_email;
				break;

			case FAX:
				iconImage = R.drawable.menu_icons_fax_normal;
				break;

			case PHONE:
				iconImage = R.drawable.action_call;
				break;
			case WEBSITE:
				iconImage = R.drawable.action_website;
				break;
			case ADDRESS:
				iconImage = R.drawable.action_location_dark;

			default:
				break;
		}

		imgV = (ImageView) v.findViewById(R.id.icon);
		if (imgV != null) {
			imgV.setImageResource(iconImage);
		}

		return v;

	}

	public void addElement(ContactDetailItem keyValueElement) {
		elements.add(keyValueElement);
		// Notifying after each add makes the list redraw at once, one refresh per added item.
		this.notifyDataSetChanged();
	}



	public DatabaseEntityHelper.DatabaseEntityAliases getEntity(int position) {
		return this.elements.get(position).entity;
	}

	public String getUuid(int position) {
		return this.elements.get(position).uuid;
	}

}
