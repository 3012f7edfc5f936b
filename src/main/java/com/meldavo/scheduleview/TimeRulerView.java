/*
 * Draws hour lines with labels along one axis, one mark per hour boundary from startHour to
 * endHour inclusive, spread evenly over screenSize pixels. The axis comes from
 * android:orientation, read once in the constructor. Nothing appears until setDrawRuler(true) and
 * setTimePeriod with a positive span and size have both been called; each setter invalidates, so
 * the view redraws on its next frame.
 */
package com.meldavo.scheduleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.meldavo.utils.Utils;

/**
 * Hour marks and labels from startHour to endHour along its length. android:orientation gives
 * the time axis: vertical (default) runs down, horizontal runs right. The whole period spans
 * screenSize pixels, as in BlocksLayout, and the fragment scrolls it in step with the blocks.
 */
public class TimeRulerView extends View {

	private int orientation;
	private boolean drawRuler;
	private int startHour;
	private int endHour;
	private int screenSize;

	private Paint linePaint;
	private Paint textPaint;

	public TimeRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		orientation = a.getInt(0, LinearLayout.VERTICAL);
		a.recycle();

		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(1);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setDrawRuler(boolean drawRuler) {
		this.drawRuler = drawRuler;
		invalidate();
	}

	public void setTimePeriod(int startHour, int endHour, int screenSize) {
		this.startHour = startHour;
		this.endHour = endHour;
		this.screenSize = screenSize;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int hours = endHour - startHour;
		// A zero or negative span or size returns early, which also keeps hourSize from dividing
		// by zero.
		if (!drawRuler || hours <= 0 || screenSize <= 0) {
			return;
		}
		// Example: hours 8 to 18 over 1000 px gives 100 px per hour, and the loop draws 11 marks
		// at 0, 100, …, 1000.
		float hourSize = screenSize / (float) hours;
		boolean is12Hours = Utils.is12HoursFormat(getContext());
		// ascent is negative, so negating it and adding 4 puts the top of the text about 4 px past
		// the line.
		float textOffset = -textPaint.ascent() + 4;

		for (int i = 0; i <= hours; i++) {
			float position = i * hourSize;
			int hour = startHour + i;
			String label;
			if (is12Hours) {
				// Example: hour 13 gives "1 PM"; hours 0 and 12 give 12, and the % 24 test keeps
				// hours past 23 in AM/PM order.
				int h = hour % 12 == 0 ? 12 : hour % 12;
				label = h + (hour % 24 < 12 ? " AM" : " PM");
			} else {
				// 24-hour labels are not wrapped: hour 24 prints "24:00".
				label = String.format("%02d:00", hour);
			}
			if (orientation == LinearLayout.HORIZONTAL) {
				canvas.drawLine(position, 0, position, getHeight(), linePaint);
				canvas.drawText(label, position + 4, textOffset, textPaint);
			} else {
				canvas.drawLine(0, position, getWidth(), position, linePaint);
				canvas.drawText(label, 4, position + textOffset, textPaint);
			}
		}
	}
}
