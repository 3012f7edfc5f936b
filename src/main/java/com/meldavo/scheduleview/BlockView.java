/*
 * A schedule button standing for one or more sessions that share a time block in one column. The
 * constructor takes the id, title, times, starred flag and track colour from the first session.
 * addSession merges more sessions, widening the block's start and end to cover them all and
 * replacing the title with an overlapping-sessions label and count. The background stacks a mask
 * tinted with the track colour, a star shown only when the first session is starred, and a
 * translucent rounded frame shown in focused or pressed states.
 */
package com.meldavo.scheduleview;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;

import java.util.TimeZone;
import java.util.Vector;

public class BlockView extends MegButton {

	/**
	 * Produces an abbreviated weekday, date and time for the block's start.
	 */
	private static final int TIME_STRING_FLAGS = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_ABBREV_WEEKDAY;

	private final String mBlockId;
	private final String mTitle;
	private long mStartTime;
	private long mEndTime;
	private final int mColumn;
	/**
	 * Taken from the first session only; addSession does not change it, so the star reflects that
	 * session alone.
	 */
	private final boolean mContainsStarred;
	/**
	 * Stays false until addSession is called.
	 */
	private boolean multipleSessionsAssociated;

	private Vector<ContentValues> sessions;

	public BlockView(Context context, ContentValues session, int column) {
		super(context);

		mBlockId = session.getAsString(EntityColumns.UUID);
		mTitle = session.getAsString(EntityColumns.TITLE);
		mStartTime = Utils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.START_TIME_EPOCH)).getTimeInMillis();
		mEndTime = Utils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.END_TIME_EPOCH)).getTimeInMillis();
		mContainsStarred = session.getAsInteger(EntityColumns.SESSION.MY_PLAN) == 1;
		sessions = new Vector<ContentValues>();
		sessions.add(session);

		mColumn = column;

		setText(mTitle);

		final String trackColor = session.getAsString("trackColor");
		String backgoundColorString;
		int backgroundColor;
		// A null or "0" track colour falls back to the event's primary colour. Otherwise the
		// string must be a signed decimal int for parseInt; for example, opaque black is stored as
		// "-16777216".
		if (trackColor == null || "0".equals(trackColor.trim())) {
			backgroundColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
			backgoundColorString = CurrentEventConfigurationProvider.getEventPrimaryColorString();
		} else {
			backgroundColor = Integer.parseInt(trackColor);
			backgoundColorString = trackColor;
		}

		// The text colour is derived from the same string chosen above, so the fallback and track
		// cases stay consistent with the background.
		int textColor = Utils.getMatchingForegroundColorForBackgroundColor(backgoundColorString);

		setGravity(Gravity.CENTER);
		setTextColor(textColor);

		String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
		// Only "Default" and "Style1" change the typeface, and Style1 loads
		// fonts/normalStyle1.ttf. Any other value keeps the inherited typeface but still feeds the
		// size lookup below.
		if (fontStyle.equals("Default"))
			setTypeface(Typeface.DEFAULT);
		else if (fontStyle.equals("Style1"))
			setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/normal" + fontStyle + ".ttf"));

		// The integer resource is looked up by the name "medium" plus the style, for example
		// mediumDefault, and its value is applied as a size in sp.
		setTextSize(getContext().getResources().getInteger(Utils.getResourcesInteger("medium" + fontStyle)));
		setEllipsize(TextUtils.TruncateAt.END);
		setBackgroundDrawable(getBtnDrawable(backgroundColor));
	}

	private Drawable getBtnDrawable(int primaryColor) {
		// 10dp converted to pixels for the current screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
		// Eight values give x and y radii for the four outer corners, 6 px each.
		float outerR[] = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };
		// A 10 px inset on every side turns the shape into a hollow frame. With null inner radii,
		// the inner corners are square.
		RectF inset = new RectF(10, 10, 10, 10);
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerR, inset, null));
		shape.getPaint().setColor(primaryColor);
		// setColor also sets alpha, so this must come after it; 66 of 255 is about 26% opacity.
		shape.getPaint().setAlpha(66);
		shape.setPadding(padding, padding, padding, padding);

		StateListDrawable states = new StateListDrawable();
		// Only enabled states that are focused or pressed get the frame. There is no default
		// entry, so this layer draws nothing in other states.
		states.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_pressed }, shape);
		states.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, shape);
		states.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused, android.R.attr.state_pressed }, shape);

		Resources res = getResources();
		Drawable overlay = res.getDrawable(R.drawable.btn_block_mask);

		// SRC_ATOP paints the colour only over the mask's opaque pixels, keeping its shape.
		overlay.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

		Drawable star = res.getDrawable(R.drawable.btn_block_star);
		// Layer order is mask at the bottom, star in the middle, state frame on top, so index 1
		// below is the star.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { overlay, star, states });
		layerDrawable.getDrawable(1).setAlpha(mContainsStarred ? 255 : 0);
		return layerDrawable;
	}

	/**
	 * Merges another overlapping session into this block.
	 */
	public void addSession(ContentValues session) {
		sessions.add(session);
		// the block spans all its sessions
		mStartTime = Math.min(mStartTime, Utils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.START_TIME_EPOCH)).getTimeInMillis());
		mEndTime = Math.max(mEndTime, Utils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.END_TIME_EPOCH)).getTimeInMillis());
		// Passes the new count, so adding a second session shows the localized label followed by "
		// (2)".
		this.setAsMultipleSessionsAssociated(sessions.size());
	}

	public String getBlockId() {
		return mBlockId;
	}

	public String getBlockTimeString() {
		// This changes the process-wide default time zone to the current event's zone, which then
		// affects the formatting here and any other date code in the app.
		TimeZone.setDefault(EventsManager.getInstance().getCurrentEvent().getTimeZone());
		return DateUtils.formatDateTime(getContext(), mStartTime, TIME_STRING_FLAGS);
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public int getColumn() {
		return mColumn;
	}

	/**
	 * Returns the internal vector itself, so changes made by callers change this block's sessions.
	 */
	public Vector<ContentValues> getSessions() {
		return sessions;
	}

	/**
	 * The counter only feeds the label; the flag is set to true for any value.
	 */
	public void setAsMultipleSessionsAssociated(int counter) {
		multipleSessionsAssociated = true;
		setText(LocalizationManager.getString("overlapping_sessions_calendar") + " (" + counter + ")");
	}

	public boolean isMultipleSessionsAssociated() {
		return multipleSessionsAssociated;
	}
}
