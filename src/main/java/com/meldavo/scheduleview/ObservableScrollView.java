/*
 * Pans one child that can be larger than this view along both axes at once and tells a listener of
 * each position change. Because the child is measured without limits, the scroll range is the
 * child's laid-out size minus this view's inner size after padding. onInterceptTouchEvent takes
 * over a gesture once it passes the touch slop or lands on a running fling; onTouchEvent then
 * drags and, on release, starts an OverScroller fling that computeScroll advances frame by frame
 * through the clamping scrollTo.
 */
package com.meldavo.scheduleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its single child in both directions (drag and fling) and reports every scroll change
 * to its OnScrollListener. The child is measured at its own size, unconstrained by this view.
 */
public class ObservableScrollView extends FrameLayout {

	/**
	 * Null until set; scroll changes are then not reported.
	 */
	private OnScrollListener onScrollListener;

	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;

	private float lastX, lastY;
	private boolean dragging;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this);
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED in both directions lets the child take its full wanted size, which may
		// exceed this view; that excess is the range getMaxScrollX and getMaxScrollY return.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	private int getMaxScrollX() {
		if (getChildCount() == 0) {
			return 0;
		}
		// Example: a child 1200 px wide in a 500 px view with 10 px padding each side gives 1200 -
		// 480 = 720; a child narrower than the inner area gives 0.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getMaxScrollY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * Keeps the position within the child.
	 */
	@Override
	public void scrollTo(int x, int y) {
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the fling ends, which stops the postInvalidate
		// loop that redraws and calls computeScroll again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// A touch during a fling stops it and keeps the gesture here.
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture becomes a drag only past the slop; resetting lastX and lastY here makes
			// the first drag step start from this point rather than jump by the slop distance.
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// Content moves against the finger: dragging 30 px right gives lastX - x = -30, so
			// scrollX drops by 30.
			scrollTo(getScrollX() + (int) (lastX - x), getScrollY() + (int) (lastY - y));
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the system maximum; it is negated in the
			// fling for the same reason as the drag, bounded by the current scroll range.
			velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocityX) > minimumFlingVelocity || Math.abs(velocityY) > minimumFlingVelocity) {
				scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
				postInvalidate();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// The tracker is released at the end of each gesture and obtained again on the next
			// touch event.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
