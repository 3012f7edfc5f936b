package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.util.Hashtable;

/**
 * Shows each booth's number in the lower line and the ROW_TOP value of its linked location in the
 * upper line.
 */
public class BoothLocationAdapter extends CustomSimpleCursorAdapter {
	/**
	 * Lives as long as the adapter and is never cleared, so an entry stays put even if the
	 * location row changes later. A failed lookup stores no entry, since Hashtable rejects null
	 * values.
	 */
	private Hashtable<String, ContentValues> locationTable = new Hashtable<String, ContentValues>();


	public BoothLocationAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView locationUpper, locationLower;
		locationUpper = (TextView) row.findViewById(R.id.rowTitle);
		locationLower = (TextView) row.findViewById(R.id.rowBottom);

		ContentValues dbValuesMap = new ContentValues();
		Cursor c = (Cursor) this.getItem(position);
		Utils.copyCursorToContentValues(c, dbValuesMap);

		String boothNumber = dbValuesMap.getAsString(EntityColumns.BOOTH_NUMBER);
		locationLower.setText(boothNumber);
		locationLower.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		// Location rows are cached by uuid to avoid repeated database lookups
		String locationUuid = dbValuesMap.getAsString(EntityColumns.LOCATION);
		ContentValues locationValues = locationTable.get(locationUuid);
		// An empty or null location uuid skips the lookup, and the upper line is set to null text.
		if(locationValues == null && !TextUtils.isEmpty(locationUuid)) {
			locationValues = DatabaseUtils.getFirstRowValues(parent.getContext(),
					DatabaseEntityHelper.DatabaseEntityAliases.LOCATION, locationUuid);
			if(locationValues != null)
				locationTable.put(locationUuid, locationValues);
		}

		String rowTop = null;
		if(locationValues!=null)
			rowTop = locationValues.getAsString(EntityColumns.ROW_TOP);
		locationUpper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		locationUpper.setText(rowTop);

		return row;
	}

}
