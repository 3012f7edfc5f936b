/*
 * Callback that receives a downloaded bitmap with its source URL.
 */
package com.meldavo.utils;

import android.graphics.Bitmap;

public interface ImageServiceListener {
	public void onImageDownloaded(String url, Bitmap bitmap);	
}
