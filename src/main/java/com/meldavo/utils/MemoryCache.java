package com.meldavo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * In-memory image cache keyed by URL. It keeps the most recently used images up to an eighth of
 * the heap and drops the least recently used ones beyond that. A null URL is never cached.
 */
public class MemoryCache {

	private LruCache<String, BitmapDrawable> cache;

	public MemoryCache() {
		// The budget is in kilobytes, the same unit sizeOf returns. For example, a 64 MB heap
		// gives 8192 KB.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {

			@Override
			protected int sizeOf(String url, BitmapDrawable drawable) {
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap == null) {
					// Each entry counts as at least 1 KB, so small or empty bitmaps still use part
					// of the budget.
					return 1;
				}
				// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes x 100 = 40000 bytes,
				// which counts as 39 KB.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}

		};
	}

	public void put(String url, BitmapDrawable drawable) {
		if (url != null && drawable != null) {
			cache.put(url, drawable);
		}
	}

	public Drawable get(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	public boolean isInCache(String url) {
		return get(url) != null;
	}

}
