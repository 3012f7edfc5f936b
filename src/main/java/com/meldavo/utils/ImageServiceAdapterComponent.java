/*
 * Feeds downloaded images into the rows of an AdapterView. addManagedImageRequest records which
 * adapter position wants a URL and requests it through the activity component. When the bitmap
 * arrives it is stored in the shared memory cache and shown at once if that position's row is on
 * screen. Adapters call applyCachedImage when binding a row to show the cached image, a
 * placeholder, or nothing.
 */
package com.meldavo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageServiceAdapterComponent implements ImageServiceListener {

	private ImageServiceActivityComponent activityComponent;
	private MemoryCache memoryCache;
	/**
	 * Maps each URL to its adapter position. A URL requested for two positions keeps only the last
	 * one.
	 */
	private HashMap<String, Integer> managedRequests;
	/**
	 * Offset added when turning an adapter position into a child index.
	 */
	private int topViews;
	private AdapterView<?> listView;
	private int imageViewId;
	private int imageNotAvailableId;

	public ImageServiceAdapterComponent(ImageServiceActivityComponent activityComponent, AdapterView<?> listView, int imageViewId, int imageNotAvailableId, int topViews) {
		this.activityComponent = activityComponent;
		this.managedRequests = new HashMap<String, Integer>();
		this.listView = listView;	
		this.imageViewId = imageViewId;
		this.imageNotAvailableId = imageNotAvailableId;
		this.topViews = topViews;
		this.memoryCache = activityComponent.getMemoryCache();
	}

	public void addManagedImageRequest(String url, int position) {
		managedRequests.put(url, position);
		activityComponent.addManagedImageRequest(url, this);
	}
	
	public void setTopViews(int topViews, AdapterView<?> listView) {
		this.listView = listView;
		this.topViews = topViews;
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {

		Integer pos = managedRequests.remove(url);

		memoryCache.put(url, new BitmapDrawable(bitmap));
		
		int start = listView.getFirstVisiblePosition();

		// Converts the position into a child index. Position 12, with first visible position 10
		// and topViews 1, gives child 3. Rows that are off screen are skipped and pick up the
		// cached image when they are rebound.
		int loc = pos - start + topViews;
		if (loc >= 0 && loc < listView.getChildCount()) {
			View child = listView.getChildAt(loc);
			View imageView = child.findViewById(getImageViewId());
			if (imageView != null && imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		}

	}

	public boolean applyCachedImage(String url, View convertView) {
		boolean result = false;
		BitmapDrawable bitmap = (BitmapDrawable) memoryCache.get(url);

		ImageView imageView = (ImageView) convertView.findViewById(getImageViewId());	
		
		if (bitmap != null) {
			if (imageView != null) {
				imageView.setImageDrawable(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
			result = true;
		} else if(imageView != null && imageNotAvailableId > 0) {
			imageView.setImageResource(imageNotAvailableId);
			imageView.setVisibility(View.VISIBLE);
		} else if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
		return result;
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public void setAdapterView(AdapterView<?> adapterView) {
		listView = adapterView;
	}
	
	public boolean isInCache(String url) {
		return memoryCache.isInCache(url);
	}

}
