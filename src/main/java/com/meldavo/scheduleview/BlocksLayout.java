package com.meldavo.scheduleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavo.R;
import com.meldavo.utils.Utils;

import java.util.Calendar;

/**
 * Lays out one BlockView per session block: across by its column (location), along by its time.
 * android:orientation gives the time axis: vertical (default) runs down with one column per
 * location, horizontal runs right with one row per location. The period from startHour to
 * endHour spans screenSize pixels; a column is screenSize / locations wide but never narrower
 * than R.dimen.YAxisWidth, and a row is R.dimen.YAxisHeight high, as in the location header.
 */
public class BlocksLayout extends ViewGroup {

	private int orientation;
	private int columns;
	private int locationCount;
	private int startHour;
	private int endHour;
	private int screenSize;
	private View locationBar;

	public BlocksLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		// Vertical when the attribute is absent.
		orientation = a.getInt(0, LinearLayout.VERTICAL);
		a.recycle();
	}

	public void removeAllBlocks() {
		removeAllViews();
	}

	public void addBlock(BlockView blockView) {
		addView(blockView);
	}

	public void setColumns(int columns) {
		this.columns = columns;
		requestLayout();
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
		requestLayout();
	}

	public void setTimePeriod(int startHour, int endHour) {
		this.startHour = startHour;
		this.endHour = endHour;
		requestLayout();
	}

	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
		requestLayout();
	}

	/**
	 * The header that names the locations; the blocks line up with its columns.
	 */
	public void setLocationBar(View locationBar) {
		this.locationBar = locationBar;
	}

	private int getColumnCount() {
		// The larger of the two counts, so every location and every block column fits.
		return Math.max(columns, locationCount);
	}

	/**
	 * Size of one location column (width) or row (height) in pixels.
	 */
	private int getColumnSize() {
		if (orientation == LinearLayout.HORIZONTAL) {
			// In horizontal mode rows have a fixed height, independent of screenSize.
			return (int) getResources().getDimension(R.dimen.YAxisHeight);
		}
		int minimum = (int) getResources().getDimension(R.dimen.YAxisWidth);
		int count = getColumnCount();
		// Example: screenSize 1080 with 4 columns gives 270, unless YAxisWidth is larger. No
		// columns gives the minimum.
		int size = count > 0 ? screenSize / count : minimum;
		return Math.max(size, minimum);
	}

	/**
	 * Pixels from the start of the time axis to the given time (event time zone).
	 */
	private int getTimeOffset(long timeMillis) {
		int hours = endHour - startHour;
		// An empty or inverted period puts every block at offset 0 with length 0.
		if (hours <= 0) {
			return 0;
		}
		Calendar calendar = Utils.parseDatabaseTimeToCalendar(String.valueOf(timeMillis));
		// Only hour and minute count, so the date is ignored and times before startHour give
		// negative offsets. Example: period 8–18 on 1200 px, 10:30 gives 150 × 1200 / 600 = 300.
		float minutes = (calendar.get(Calendar.HOUR_OF_DAY) - startHour) * 60 + calendar.get(Calendar.MINUTE);
		return (int) (minutes * screenSize / (hours * 60f));
	}

	/**
	 * Pixel position of the current time of day along the time axis, within the period.
	 */
	public int getNowViewOffset() {
		int offset = getTimeOffset(System.currentTimeMillis());
		// Clamped so a time outside the period sits at the nearer edge.
		return Math.max(0, Math.min(offset, screenSize));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs from the parent are ignored; the size comes from columns, column size
		// and screenSize only.
		int across = getColumnCount() * getColumnSize();
		int width = orientation == LinearLayout.HORIZONTAL ? screenSize : across;
		int height = orientation == LinearLayout.HORIZONTAL ? across : screenSize;
		setMeasuredDimension(width, height);

		int columnSize = getColumnSize();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof BlockView) {
				BlockView block = (BlockView) child;
				// At least one pixel, so a zero or inverted block still gets an exact measure.
				int length = Math.max(1, getDuration(block));
				int w = orientation == LinearLayout.HORIZONTAL ? length : columnSize;
				int h = orientation == LinearLayout.HORIZONTAL ? columnSize : length;
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * Length in pixels of the block's time span.
	 */
	private int getDuration(BlockView block) {
		int hours = endHour - startHour;
		if (hours <= 0) {
			return 0;
		}
		// Whole minutes only; seconds are dropped. Example: a 90-minute block on the 1200 px,
		// 10-hour scale is 180 px.
		long minutes = (block.getEndTime() - block.getStartTime()) / 60000;
		return (int) (minutes * screenSize / (hours * 60f));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnSize = getColumnSize();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof BlockView) {
				BlockView block = (BlockView) child;
				int start = getTimeOffset(block.getStartTime());
				// Blocks in the same column with overlapping times are laid over each other.
				int across = block.getColumn() * columnSize;
				if (orientation == LinearLayout.HORIZONTAL) {
					child.layout(start, across, start + child.getMeasuredWidth(), across + child.getMeasuredHeight());
				} else {
					child.layout(across, start, across + child.getMeasuredWidth(), start + child.getMeasuredHeight());
				}
			}
		}
	}
}
