/*
 * Builds the cursor-backed list adapter for each entity kind the app lists. For a given alias,
 * adapterForId fills a ListQueryProvider with the table, join, projection, grouping, sort and
 * section column to query with. It also picks the row layout, the bound columns and the default
 * icon, mostly as indexes into the themed MEGAppList styleable that getResourceId resolves. Kinds
 * that need custom binding get an anonymous CustomSimpleCursorAdapter subclass that overrides
 * getView or section formatting. The rest fall through to a plain adapter built after the switch.
 * Every adapter then receives the same flags and the query provider, and is returned with a null
 * cursor.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class AdapterFactory {

	/**
	 * Same as the three-argument form with layout 0, which lets the theme or the case decide the
	 * row layout.
	 */
	public static CustomSimpleCursorAdapter adapterForId(
			final FragmentActivity activity, DatabaseEntityAliases id) {
		return adapterForId(activity, id, 0);
	}

	/**
	 * A non-zero layout argument replaces the row layout only for SESSION and for kinds that use
	 * the plain adapter built after the switch; the other custom adapters pick their own layout.
	 * The local flags start at plain-list defaults, and each case changes only what it needs
	 * before the shared setters run at the end.
	 */
	public static CustomSimpleCursorAdapter adapterForId(
			final FragmentActivity activity, DatabaseEntityAliases id, int layout) {
		// Stays null for cases that only set from, to and resId, which makes the plain adapter
		// after the switch get built.
		CustomSimpleCursorAdapter adapter = null;
		ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
		String[] from = null;
		int[] to = null;
		// Index into the MEGAppList styleable for the row layout (or a layout id where noted)
		int resId = 0;
        boolean isSwipeEnabled = false;
		boolean isDocument = false;
		boolean isStarInListEnabled = true;
		boolean isLocation = false;
		boolean displayRowBottom = false;
		// Index into the MEGAppList styleable for the default row icon
		int icon = 0;
		// The queried entity defaults to the requested alias; NODE and the two location cases
		// assign it again.
		queryProvider.entity = id;
		switch (id) {
		case SESSION:
			isStarInListEnabled = CurrentEventConfigurationProvider.isShowStarInListEnabled();
			String table = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.SESSION);
			String tracksTableName = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.TRACK);
			// Session rows are left-joined to tracks so each row carries the track's short title
			// and color as trackName and trackColor. A session without a track still appears, with
			// those two columns null.
			queryProvider.projection = new String[] {
					table + ".*",
					tracksTableName + "." + EntityColumns.TRACK.SHORT_TITLE
							+ " as trackName",
					tracksTableName + "." + EntityColumns.TRACK.COLOR
							+ " as trackColor" };
			String join = "left join ";
			join += tracksTableName + " on ";
			join += tracksTableName + ".uuid = ";
			join += table + ".track_uuid";
			queryProvider.join = join;

			// Grouping by session uuid keeps one cursor row per session even if the join matches
			// several track rows.
			queryProvider.groupBy = table + "." + EntityColumns.UUID;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.SESSION);
			queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
			// With speakers in the list enabled, the second line shows moderator titles instead of
			// ROW_BOTTOM. Either way the text is bound to rowBottom, which getView later prefixes
			// with the time range.
			if(CurrentEventConfigurationProvider.isShowSpeakersInListEnabled())
			{
				from = new String[] { EntityColumns.SESSION.ROW_TOP,
					EntityColumns.SESSION.MODERATOR_TITLES };	
			}
			else
			{
				from = new String[] { EntityColumns.SESSION.ROW_TOP,
				EntityColumns.SESSION.ROW_BOTTOM };
			}
			
			to = new int[] { R.id.rowTitle, R.id.rowBottom };
			resId = 6;
			icon = 20;

			// The layout is resolved here rather than after the switch because the subclass must
			// be constructed with it now; getResourceId returns 0 when the theme does not set
			// index 6.
			TypedArray themedTypedArray = activity.getTheme()
					.obtainStyledAttributes(R.styleable.MEGAppList);
			int layoutId = themedTypedArray.getResourceId(resId, 0);
			themedTypedArray.recycle();

			final Context context = activity;

			adapter = new CustomSimpleCursorAdapter(activity,
					(layout == 0) ? layoutId : layout, null, from, to) {

				String pattern;
				String sectionPattern;
				{
					// Both patterns follow the device 12/24-hour setting, and kk is the 1-24 hour
					// field. The section pattern fixes the minutes at 00, so sessions starting at
					// 09:15 and 09:45 both fall under the header 09:00, or 09:00 AM.
					sectionPattern = (Utils.is12HoursFormat(context)) ? "hh:00 a"
							: "kk:00";
					pattern = (Utils.is12HoursFormat(context)) ? "hh:mm a"
							: "kk:mm";
				}

				// Raw section value as last passed to setSectionValue; getView reduces it to an
				// hour header to compare it with the scroll position.
				String sectionValueMillis;

				@Override
				protected String convertSectionValue(String value) {
					String timeString = (String) DateFormat.format(
							sectionPattern, Utils.parseDatabaseTimeToCalendar(value));
					return timeString;
				}
				
				@Override
				public void setSectionValue(String value) {
					this.sectionValueMillis = value;
				}
				
				@Override
				public String getSectionValue() {
					return this.sectionValueMillis;
				}
				
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
				}
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// super.getView binds the from columns first, so rowBottom already holds the
					// moderator or ROW_BOTTOM text that gets appended after the time range.
					View cellView = super.getView(position, convertView,
							parent);
					TextView time = (TextView) cellView
							.findViewById(R.id.rowBottom);

					final Cursor cursor = (Cursor) this.getItem(position);

					if (cursor == null || cursor.isClosed()) {
						return cellView;
					}

					String startTimeString = cursor
							.getString(cursor
									.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
					String endTimeString = cursor
							.getString(cursor
									.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));
					// Without both times no range or indicator can be computed, so the cell is
					// returned as bound.
					if (TextUtils.isEmpty(startTimeString)
							|| TextUtils.isEmpty(endTimeString)) {
						return cellView;
					}

					Calendar startTime = Utils
							.parseDatabaseTimeToCalendar(startTimeString);
					Calendar endTime = Utils
							.parseDatabaseTimeToCalendar(endTimeString);

					// Builds the range, e.g. 09:00-10:30; if rowBottom already held Keynote, the
					// result is 09:00-10:30, Keynote.
					StringBuilder sb = new StringBuilder();
					sb.append(DateFormat.format(pattern, startTime));
					sb.append("-");
					sb.append(DateFormat.format(pattern, endTime));

					if (time != null) {
						time.setVisibility(View.VISIBLE);

						if (!TextUtils.isEmpty(time.getText())) {
							sb.append(", ").append(time.getText());
						}
						time.setText(sb.toString());
					}

					
					// Add Current time border
					long currentTimeInMillis = System.currentTimeMillis();					
					// Dates are compared as formatted strings, so only a session on today's date
					// that also starts later than now can show the indicator.
					String todayDate = Utils.getFormattedDate(context, currentTimeInMillis);
					long startTimeInMillis = startTime.getTimeInMillis();
					String startDate = Utils.getFormattedDate(context, startTimeInMillis);
					
					// The stored section value and the scroll section are both reduced to their
					// hour header, so the check matches by hour bucket: 14:20 and 14:05 both give
					// 14:00.
					String currentCellSection = (String) DateFormat.format(
							sectionPattern, Utils.parseDatabaseTimeToCalendar(this.getSectionValue()));
					
					String currentScrollSection = (String) DateFormat.format(
							sectionPattern, Utils.parseDatabaseTimeToCalendar(Long.toString(this.getScrollSectionInMillis()) ));			
					
					View borderView = cellView.findViewById(R.id.currentTimeIndicator);

					// Layouts without the indicator view return before any indicator handling.
					if (null==borderView) {
						return cellView;
					}
					// Hidden first, so a recycled row that showed the indicator for another
					// session does not keep it.
					borderView.setVisibility(View.GONE);
					if (currentTimeInMillis < startTimeInMillis  && todayDate.equals(startDate) && currentCellSection.equals(currentScrollSection)) {
						borderView.setVisibility(View.VISIBLE);
						borderView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
						
					}
					
					return cellView;
				}
			};
			// Sections are keyed on start time, the same column set as sectionColumnName on the
			// query provider.
			adapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
			break;
		case EVENT_NEWS:
			icon = 23;
			resId = 10;
			// EVENT_NEWS always uses the layout at themed index 10 and ignores the layout
			// argument.
			themedTypedArray = activity.getTheme().obtainStyledAttributes(
					R.styleable.MEGAppList);
			layoutId = themedTypedArray.getResourceId(resId, 0);
			themedTypedArray.recycle();
			adapter = new CustomSimpleCursorAdapter(activity, layoutId, null,
					new String[] { EntityColumns.EVENT_NEWS.TITLE,
							EntityColumns.EVENT_NEWS.PUB_DATE, },
					new int[] { R.id.rowTitle, R.id.rowTop }) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Unread is the default, so a null or closed cursor renders the row with the
					// normal selector and a black title.
					boolean isRead = false;
					View v = super.getView(position, convertView, parent);
					View contentView = v.findViewById(R.id.cell_holder);
					final Cursor cursor = (Cursor) this.getItem(position);
					String pubDate = "";
					if (cursor != null && !cursor.isClosed()) {
						
						int read = cursor.getInt(cursor
								.getColumnIndex(EntityColumns.EVENT_NEWS.READ));
						// Only the value 1 counts as read; any other integer is treated as unread.
						isRead = (read == 1);
						pubDate = cursor
								.getString(cursor
										.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
							
					}
					
					// Both branches set the background and the title color, so a recycled row
					// never keeps the styling of its previous item.
					if (isRead) {
						contentView.setBackgroundColor(Color.parseColor("#D2D2D2"));
						((TextView) v.findViewById(R.id.rowTitle)).setTextColor(Color.parseColor("#4c4c4c"));
					} else {
						contentView.setBackgroundResource(R.drawable.standard_list_item_selector);
						((TextView) v.findViewById(R.id.rowTitle)).setTextColor(Color.parseColor("#000000"));
					}
					
					// When pubDate is empty, rowTop keeps whatever super.getView bound; otherwise
					// it is replaced by the RSS display form of the date.
					if (!TextUtils.isEmpty(pubDate)) {
						((TextView) v.findViewById(R.id.rowTop))
						.setText(NewsRSSUtils
								.getRssNewsDisplayDate(
										activity, pubDate));
					}
					
					
					return v;
				}
			};			
			// The image column follows the news-icon setting and is set to null explicitly when
			// icons are off.
			if (CurrentEventConfigurationProvider.isNewsListIconsEnabled()) {
				
				adapter.setImageUrlColumn(EntityColumns.EVENT_NEWS.IMAGE_URL);
			} else {
				adapter.setImageUrlColumn(null);
			}			
			break;
        case PERSON:
            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PERSON);
            from = new String[] { EntityColumns.ROW_TOP,
                    EntityColumns.POSITION };
            to = new int[] { R.id.rowTitle, R.id.rowBottom };
            // PERSON takes its layout directly instead of from the theme, and switches to the
            // km_unification layout only when the app type is exactly KMnew. The layout argument
            // is not used.
            layoutId = R.layout.list_item_common;
            if(EventsManager.getInstance().getAppType().equals("KMnew"))
            {
            	layoutId = R.layout.km_unification_list_items_common;
            }
            // The adapter is constructed with literal column arrays that equal from and to.
            adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, new String[] {EntityColumns.ROW_TOP, EntityColumns.POSITION }, new int[]{ R.id.rowTitle, R.id.rowBottom }) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final View superView = super.getView(position, convertView, parent);
                    final TextView rowBottom = (TextView) superView.findViewById(R.id.rowBottom);

                    Cursor cursor = (Cursor) getItem(position);
                    String personPosition = null;
                    if (cursor != null && !cursor.isClosed()) {

                        personPosition = cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION));
                    }

                    // rowBottom is made visible and filled only when a position exists; otherwise
                    // it keeps the state that the layout and super.getView gave it.
                    if (!TextUtils.isEmpty(personPosition) && rowBottom != null) {
                        rowBottom.setVisibility(View.VISIBLE);
                        rowBottom.setText(personPosition);
                    }
                    return superView;
                }
            };
            break;
		case PRODUCT:
			// No adapter is created in this case; the plain adapter after the switch uses resId 7,
			// or the layout argument if one was given.
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.rowTitle };
			queryProvider.sortOrder = DatabaseEntityHelper
					.getSortOrder(DatabaseEntityAliases.PRODUCT);
			resId = 7;
			icon = 17;
			break;
		case PRODUCT_SPECIAL:
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.rowTitle };
			queryProvider.sortOrder = DatabaseEntityHelper
					.getSortOrder(DatabaseEntityAliases.PRODUCT_SPECIAL);
			resId = 2;
			icon = 15;
			break;

		case BOOTH:
			String boothTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.BOOTH);
			tracksTableName = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.TRACK);
			// Uses the same left join to tracks as SESSION, for booth rows. displayRowBottom asks
			// the plain adapter to show the second row even though only ROW_TOP is bound.
			queryProvider.projection = new String[] {
					boothTable + ".*",
					tracksTableName + "." + EntityColumns.TRACK.SHORT_TITLE
							+ " as trackName",
					tracksTableName + "." + EntityColumns.TRACK.COLOR
							+ " as trackColor" };
			join = "left join ";
			join += tracksTableName + " on ";
			join += tracksTableName + ".uuid = ";
			join += boothTable + ".track_uuid";
			queryProvider.join = join;
			queryProvider.groupBy = boothTable + "." + EntityColumns.UUID;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH);

			from = new String[] { EntityColumns.ROW_TOP };
			to = new int[] { R.id.rowTitle };
			resId = 3;
			icon = 16;
			displayRowBottom = true;
			break;

		case TRACK:
			from = new String[] { EntityColumns.TRACK.TITLE };
			to = new int[] { R.id.rowTitle };
			resId = 11;
			icon = 24;

			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);
			// Only the track table's own columns are selected; getView reads COLOR from them.
			queryProvider.projection = new String[] { DatabaseEntityHelper
					.getTableName(queryProvider.entity) + ".*", };

			themedTypedArray = activity.getTheme().obtainStyledAttributes(
					R.styleable.MEGAppList);
			layoutId = themedTypedArray.getResourceId(resId, 0);
			themedTypedArray.recycle();

			adapter = new CustomSimpleCursorAdapter(activity, layoutId, null,
					new String[] { EntityColumns.TRACK.TITLE }, new int[] { R.id.rowTitle }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View cellView = super.getView(position, convertView,
							parent);

					View colorView = cellView.findViewById(R.id.color);
					final Cursor cursor = (Cursor) this.getItem(position);
					// Rows without a color view or a usable cursor keep just the bound title.
					if (cursor == null || cursor.isClosed() || colorView == null) {
						return cellView;
					}

					// COLOR is read as an int and applied directly as the swatch's ARGB
					// background.
					int trackColor = cursor.getInt(cursor
							.getColumnIndex(EntityColumns.TRACK.COLOR));
					colorView.setBackgroundColor(trackColor);

					return cellView;
				}
			};
			break;
		case SESSION_RELATED:
			String sessionsTable = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.SESSION);
			tracksTableName = DatabaseEntityHelper
					.getTableName(DatabaseEntityAliases.TRACK);
			// Works like SESSION, except that the join names its columns through constants,
			// sortOrder is not assigned, and no current-time indicator is drawn.
			queryProvider.projection = new String[] {
					sessionsTable + ".*",
					tracksTableName + "." + EntityColumns.TRACK.SHORT_TITLE
							+ " as trackName",
					tracksTableName + "." + EntityColumns.TRACK.COLOR
							+ " as trackColor" };
			join = "left join ";
			join += tracksTableName + " on ";
			join += tracksTableName + "." + EntityColumns.UUID + " = ";
			join += sessionsTable + "." + EntityColumns.TRACK_UUID;
			queryProvider.join = join;
			queryProvider.groupBy = sessionsTable + "." + EntityColumns.UUID;
			queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
			icon = 20;

			resId = 6;
			themedTypedArray = activity.getTheme().obtainStyledAttributes(
					R.styleable.MEGAppList);
			layoutId = themedTypedArray.getResourceId(resId, 0);
			themedTypedArray.recycle();

			if(CurrentEventConfigurationProvider.isShowSpeakersInListEnabled())
			{
			from = new String[] { EntityColumns.SESSION.ROW_TOP,
					EntityColumns.SESSION.MODERATOR_TITLES};
			}
			else
			{
				from = new String[] { EntityColumns.SESSION.ROW_TOP,
				EntityColumns.SESSION.ROW_BOTTOM };
			}
			to = new int[] { R.id.rowTitle, R.id.rowBottom };
			adapter = new CustomSimpleCursorAdapter(activity, layoutId, null,
					from, to) {
				
				String pattern;
				{
					pattern = (Utils.is12HoursFormat(activity)) ? "hh:mm a"
							: "kk:mm";
					
				}

				@Override
				protected String convertSectionValue(String value) {

					String formattedDate;
					try {
						formattedDate = Utils.getFormattedDate(
								activity, Long.parseLong(value));
					} catch (Exception e) {
						formattedDate = value;
					}
					return formattedDate;
				}
				
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
				}
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View cellView = super.getView(position, convertView,
							parent);
					final Cursor cursor = (Cursor) this.getItem(position);
					if (cursor == null || cursor.isClosed()) {
						return cellView;
					}
					String startTimeString = cursor
							.getString(cursor
									.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
					String endTimeString = cursor
							.getString(cursor
									.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));
					Calendar startTime = Utils
							.parseDatabaseTimeToCalendar(startTimeString);
					Calendar endTime = Utils
							.parseDatabaseTimeToCalendar(endTimeString);					

					StringBuilder sb = new StringBuilder();
					sb.append(DateFormat.format(pattern, startTime));
					sb.append("-");
					sb.append(DateFormat.format(pattern, endTime));

					// Builds the same range as SESSION: e.g. 13:00-14:00, followed by a comma and
					// the bound rowBottom text if there is any.
					TextView time = (TextView) cellView
							.findViewById(R.id.rowBottom);
					time.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(time.getText())) {
						sb.append(", ").append(time.getText());
					}
					time.setText(sb.toString());
					return cellView;
				}
			};
			break;
		case DOCUMENT:
			// isDocument reaches the adapter through the shared setters after the switch.
			isDocument = true;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
			from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
			to = new int[] { R.id.rowTitle };
			resId = 8;
			icon = 18;
			break;
		case BRAND:
			from = new String[] { EntityColumns.BRAND.TITLE };
			to = new int[] { R.id.rowTitle };
			resId = 4;
			icon = 19;
			break;
		case PRODUCT_CATEGORY:
			from = new String[] { EntityColumns.PRODUCT_CATEGORY.ROW_TOP };
			to = new int[] { R.id.rowTitle };
			resId = 9;
			icon = 22;
			break;
		case TYPE:
		    from = new String[] { EntityColumns.SESSION.SESSION_TYPE };
			to = new int[] { R.id.rowTitle };
			resId = 12;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TYPE);
			// Selects only session type, _ID and track uuid; a CursorAdapter needs the _id column
			// to identify rows.
			queryProvider.projection = new String[] {
					EntityColumns.SESSION.SESSION_TYPE,
					EntityColumns.SESSION._ID,
					EntityColumns.SESSION.TRACK_UUID};
			icon = 25;
			break;
		case MAP:
			// Only rows flagged with DISPLAY_AS_MAP equal to 1 are listed.
			queryProvider.query = EntityColumns.DISPLAY_AS_MAP
					+ "=1";
			from = new String[] { EntityColumns.ROW_TOP };
			to = new int[] { R.id.rowTitle };
			resId = 13;
			icon = 26;
			break;
		case NODE:
			queryProvider.entity = DatabaseEntityAliases.NODE;
			// Restricts the list to entrance nodes sorted by label, with LABEL set as the filter
			// column.
			queryProvider.query = EntityColumns.NODE.NODE_TYPE
					+ "='entrance'";
			queryProvider.sortOrder = EntityColumns.LABEL + " ASC";
			queryProvider.filterColumn = EntityColumns.LABEL;
			from = new String[] { EntityColumns.NODE.LABEL };
			to = new int[] { R.id.rowTitle };
			resId = 14;
			isLocation = true;
			icon = 26;
			break;
		case RELATED_MODERATORS:
			String personTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);
			String moderatorTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR);
			// This is an inner join, so only persons with a moderator row appear, once per
			// matching moderator row. A person listed under two categories therefore shows up in
			// both sections.
			queryProvider.join = " join " + moderatorTableName + " on " + personTableName + "." + EntityColumns.UUID + "=" + moderatorTableName + "." + EntityColumns.PERSON;
			// FULL_NAME is aliased as ROW_TOP, so the from mapping binds it to rowTitle.
			queryProvider.projection = new String[]{
					personTableName + "." + EntityColumns.POSITION,
					personTableName + "." + EntityColumns._ID,
					personTableName + "." + EntityColumns.UUID,
					personTableName + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL,
					personTableName + "." + EntityColumns.FULL_NAME + " as " + EntityColumns.ROW_TOP,
					moderatorTableName + "." + EntityColumns.CATEGORY,
					personTableName + "." + ((EntityColumns.PERSON) null).MY_PLAN
			};
			queryProvider.sectionColumnName = EntityColumns.CATEGORY;
			from = new String[] { EntityColumns.ROW_TOP,
					EntityColumns.POSITION };
			to = new int[] { R.id.rowTitle, R.id.rowBottom };
			resId = 5;
			themedTypedArray = activity.getTheme().obtainStyledAttributes(R.styleable.MEGAppList);
			layoutId = themedTypedArray.getResourceId(resId, 0);
			themedTypedArray.recycle();
			icon = 21;
			adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {
				
				@Override
				protected String convertSectionValue(String value) {
				    // Category values are matched case-insensitively in singular or plural form
				    // and mapped to a localized heading. For example, Speaker and SPEAKERS both
				    // become the speakers string, while chair and chairs use the chair key. Any
				    // other value goes through the superclass conversion.
				    if (value.equalsIgnoreCase("moderators") || value.equalsIgnoreCase("moderator")) {
                        return LocalizationManager.getString("moderators");
                    } else if (value.equalsIgnoreCase("speakers") || value.equalsIgnoreCase("speaker")) {
                        return LocalizationManager.getString("speakers");
                    } else if (value.equalsIgnoreCase("chairs") || value.equalsIgnoreCase("chair")) {
                        return LocalizationManager.getString("chair");
                    } else if (value.equalsIgnoreCase("author") || value.equalsIgnoreCase("authors")) {
                        return LocalizationManager.getString("authors");
                    }
                    return super.convertSectionValue(value);
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final View superView = super.getView(position, convertView, parent);
					final TextView rowBottom = (TextView) superView.findViewById(R.id.rowBottom);
					
					Cursor cursor = (Cursor) getItem(position);
					String personPosition = null;
					if (cursor != null && !cursor.isClosed()) {
						
						personPosition = cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION));
					}
					
					if (!TextUtils.isEmpty(personPosition) && rowBottom != null) {
						rowBottom.setVisibility(View.VISIBLE);
						rowBottom.setText(personPosition);
					}
					return superView;
				}				
			};
			break;
		case SESSION_LOCATION:
			String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
			String sessionTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
			// Locations are joined to sessions on the session's LOCATION column; no projection is
			// set for this case.
			queryProvider.join = " join "
					+ sessionTable
					+ " on "
					+ sessionTable
					+ "."
					+ EntityColumns.SESSION.LOCATION
					+ "="
					+ locationTable
					+ "."
					+ ((EntityColumns.LOCATION) null).UUID;
			queryProvider.entity = id;
			// Here resId holds a layout id rather than a styleable index, and it goes straight to
			// the constructor.
			resId = R.layout.detail_view_location_section_item;
			adapter = new CustomSimpleCursorAdapter(activity, resId, null,
					new String[] { ((EntityColumns.LOCATION) null).ROW_TOP },
					new int[] { R.id.rowTitle }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					final View superView = super.getView(position, convertView,
							parent);
					final View holder = superView
							.findViewById(R.id.location_holder);
					final Cursor cursor = (Cursor) this.getItem(position);
					if (cursor != null && !cursor.isClosed()) {
						// An empty location title hides rowTitle. rowBottom is hidden on every
						// call below, since this list binds only the title.
						if (TextUtils
								.isEmpty(cursor.getString(cursor
										.getColumnIndex(EntityColumns.ROW_TOP)))) {
							TextView rowTitle = (TextView) holder
									.findViewById(R.id.rowTitle);
							rowTitle.setVisibility(View.GONE);
						}
					}
					TextView rowBottom = (TextView) holder
							.findViewById(R.id.rowBottom);
					rowBottom.setVisibility(View.GONE);
					return superView;
				}
			};
			break;
		case BOOTH_LOCATION:
			queryProvider.entity = id;
			// As in SESSION_LOCATION, resId is a layout id used directly.
			resId = R.layout.detail_view_location_section_item;
			String locationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
			String boothLocationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
			queryProvider.join = " join "
					+ locationTableName
					+ " on "
					+ boothLocationTableName
					+ "."
					+ EntityColumns.BOOTH_LOCATION.LOCATION
					+ "="
					+ locationTableName
					+ "."
					+ ((EntityColumns.LOCATION) null).UUID;
			queryProvider.entity = id;
			// The projection keeps the location's ROW_TOP and the booth number, so both columns
			// named in from exist in the cursor.
			queryProvider.projection = new String[] {
					boothLocationTableName + "." + EntityColumns.BOOTH_LOCATION._ID,
					boothLocationTableName + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER,
					locationTableName + "." + ((EntityColumns.LOCATION) null).ROW_TOP,
					boothLocationTableName + "." + EntityColumns.BOOTH_LOCATION.UUID,
					boothLocationTableName + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION };
			adapter = new CustomSimpleCursorAdapter(activity, resId, null,
					new String[] { ((EntityColumns.LOCATION) null).ROW_TOP,
							EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER },
					new int[] { R.id.rowTitle, R.id.rowBottom }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					final View superView = super.getView(position, convertView,
							parent);
					final View holder = superView
							.findViewById(R.id.location_holder);
					final Cursor cursor = (Cursor) this.getItem(position);
					if (cursor != null && !cursor.isClosed()) {
						// Each text line is hidden when its column is empty.
						if (TextUtils
								.isEmpty(cursor.getString(cursor
										.getColumnIndex(EntityColumns.ROW_TOP)))) {
							TextView rowTitle = (TextView) holder
									.findViewById(R.id.rowTitle);
							rowTitle.setVisibility(View.GONE);
						}
						if (TextUtils
								.isEmpty(cursor
										.getString(cursor
												.getColumnIndex(EntityColumns.BOOTH_NUMBER)))) {
							TextView rowBottom = (TextView) holder
									.findViewById(R.id.rowBottom);
							rowBottom.setVisibility(View.GONE);
						}
					}
					return superView;
				}
			};
			break;
		case LISTS:
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.rowTitle };
			// Reuses styleable index 3 for its layout; there is no default icon, since icon stays
			// 0.
			resId = 3;
			displayRowBottom = false;
			break;
		case NONE:
		// NONE and unlisted aliases leave from, to and resId unset, so the plain adapter below is
		// built from styleable index 0 with null column arrays.
		default:
			break;
		}

		// Converts icon from a styleable index to a drawable resource id; 0 is passed on
		// unchanged.
		if (icon != 0) {
			icon = getResourceId(activity, icon);
		}

		// Only cases that did not build their own subclass reach this point; a non-zero layout
		// argument wins over the themed layout.
		if (adapter == null) {

			int layout_id = getResourceId(activity, resId);
			adapter = new CustomSimpleCursorAdapter(activity, (layout == 0) ? layout_id : layout,
					null, from, to);
		}
		// These setters run for every adapter, custom or plain, so each case only needs to change
		// the local flags. isSwipeEnabled stays false in every case.
		adapter.setIsDocument(isDocument);
		adapter.setStarInListEnabled(isStarInListEnabled);
		adapter.setIsLocationListItem(isLocation);
		adapter.setQueryProvider(queryProvider);
		adapter.setCellSwipeEnabled(isSwipeEnabled);
		adapter.setDefaultIconResourceId(icon);
		adapter.setDisplayRowBottom(displayRowBottom);
		return adapter;
	}

	/**
	 * Reads the resource id stored at index attrId of MEGAppList in the context's theme and
	 * returns 0 when that attribute is unset. The TypedArray is recycled right after the read, as
	 * the platform expects for obtainStyledAttributes results.
	 */
	public static int getResourceId(final Context context, int attrId) {
		TypedArray themedTypedArray = context.getTheme()
				.obtainStyledAttributes(R.styleable.MEGAppList);
		int id = themedTypedArray.getResourceId(attrId,
				/* Default resource id */0);
		themedTypedArray.recycle();
		return id;
	}
}
