package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * Mobile Event Guide Base ListAdapter
 */
public abstract class MEGBaseAdapter extends BaseAdapter implements MEGAdapter {

	protected int containerLayoutId;

	protected ContentValues cursorValues;

	protected Hashtable<String, Object> instanceObject;

	/**
	 * Wraps the item view into the container layout, replacing the container's
	 * placeholder view with id android:id/content.
	 */
	public View addMarginToView(int position, View view) {
		// The tag check stops a view that was already wrapped (for example, a recycled wrapper)
		// from being wrapped again. A containerLayoutId of 0 turns wrapping off.
		if (view.getTag() != this && containerLayoutId != 0) {
			Context context = view.getContext();
			ViewGroup wrapper = getWrapperView(context, position);
			View baseView = wrapper.findViewById(android.R.id.content);
			if (baseView != null) {
				ViewGroup    parent = (ViewGroup) baseView.getParent();
				int     index  = parent.indexOfChild(baseView); //need the correct zero-based index here

				ViewGroup.LayoutParams layoutParams = baseView.getLayoutParams();
				// A view can only have one parent, so it is detached from any old one before being
				// inserted.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				// It is inserted at the placeholder's index with the placeholder's layout params,
				// so it takes the placeholder's place in the layout. The placeholder is removed
				// only after this.
				parent.addView(view,index,layoutParams);
				view.setId(android.R.id.content);
				//remove the baseView from its position in the tree
				parent.removeView(baseView);
				view = wrapper;
				view.setTag(this);
			}
			
		}
		return view;
	}

	public ViewGroup getWrapperView(Context context, int position) {
		return (ViewGroup) View.inflate(context, containerLayoutId, null);
	}

	@Override
	public void initFrom(ContentValues cursorValues,
			Hashtable<String, Object> instanceObjects) {
		this.cursorValues = cursorValues;
		this.instanceObject = instanceObjects;
	}

	@Override
	public String getTitle() {
		// The title comes from the cursor values given to initFrom. It is null before initFrom is
		// called.
		return cursorValues != null ? cursorValues
				.getAsString(EntityColumns.TITLE) : null;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> listView,
			ImageServiceActivityComponent imageServiceActivityComponent,
			int alreadyDisplayedImagesCount) {
		
	}

	/**
	 * The container layout must contain a placeholder view with id android:id/content.
	 */
	public void setContainerLayoutId(int containerLayoutId) {
		this.containerLayoutId = containerLayoutId;
	}

}
