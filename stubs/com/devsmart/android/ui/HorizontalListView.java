// Stand-in for com.devsmart.android.ui.HorizontalListView (devsmart's horizontal list view, a
// source-only library that no registry serves). A small working horizontal AdapterView: it shows
// every adapter view side by side (child i is adapter position i, no recycling), scrolls by drag,
// rebuilds on notifyDataSetChanged and reports a tap on an item to the OnItemClickListener and,
// like devsmart's view, to the OnItemSelectedListener.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mScrollToSelection;
	private int mContentWidth;

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			resetChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetChildren();
	}

	@Override
	public View getSelectedView() {
		// devsmart's view returns null here. This stub gives the child at the position last set by
		// setSelection or by a tap.
		return mSelectedPosition == INVALID_POSITION ? null : getChildAt(mSelectedPosition);
	}

	/** Marks the item as selected and scrolls it into view. */
	@Override
	public void setSelection(int position) {
		// devsmart's setSelection does nothing. This stub records the position, and the next
		// onLayout scrolls that child into view.
		mSelectedPosition = position;
		mScrollToSelection = true;
		requestLayout();
	}

	/** One child per adapter item, in adapter order. */
	private void resetChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = getPaddingLeft() + getPaddingRight();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		mContentWidth = contentWidth;
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (mScrollToSelection && mSelectedPosition >= 0 && mSelectedPosition < getChildCount()) {
			View selected = getChildAt(mSelectedPosition);
			if (selected.getLeft() < getScrollX()) {
				scrollToClamped(selected.getLeft() - getPaddingLeft());
			} else if (selected.getRight() > getScrollX() + getWidth()) {
				scrollToClamped(selected.getRight() + getPaddingRight() - getWidth());
			}
		}
		mScrollToSelection = false;
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		int max = Math.max(0, mContentWidth - getWidth());
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					mLastX = event.getX();
				}
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					scrollToClamped(getScrollX() + (int) (mLastX - event.getX()));
					mLastX = event.getX();
				}
				return true;
			// Lifting the finger stops the scroll where it is. devsmart's view goes on with a
			// fling through its Scroller, and this stub has no fling.
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					onItemTapped((int) event.getX() + getScrollX(), (int) event.getY());
				}
				mDragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void onItemTapped(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				long id = mAdapter.getItemId(i);
				mSelectedPosition = i;
				performItemClick(child, i, id);
				if (getOnItemSelectedListener() != null) {
					getOnItemSelectedListener().onItemSelected(this, child, i, id);
				}
				return;
			}
		}
	}
}
