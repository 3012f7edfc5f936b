// Stand-in for com.artifex.mupdf.MuPDFActivity, the app's MuPDF-based floor-map viewer (MuPDF is a
// native PDF renderer; it is not served by any registry and not rebuilt here). This plain viewer
// does not render PDF: a map file that is an image (PNG/JPG) is shown as the page, a PDF page is
// shown as a white sheet of the page's /MediaBox proportions with the hotspot outlines and the file
// name. Everything else the map screen relies on is real: the page view with its overlays laid
// out exactly over the page, pan and pinch zoom (the page is re-laid-out at the zoomed size),
// setCenterAndScale, hotspot taps in normalized page coordinates and the "pdf_loaded" broadcast.
package com.artifex.mupdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.map.HotSpot;
import com.meldavo.map.MapBoothNamesLayer;
import com.meldavo.map.MapFavoriteView;
import com.meldavo.map.MapMarkerLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFActivity {

	/** Receives the hotspots under a tap (possibly none) in the order they were added. */
	public interface OnClickHotspots {
		void onClickHotSpots(Vector<HotSpot> hotspots);

		void onLongPressHotSpots(Vector<HotSpot> hotspots);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 10f;
	/** Width / height of a page whose size cannot be read (4:3 landscape). */
	private static final float DEFAULT_PAGE_ASPECT = 4f / 3f;
	private static final int MAX_BITMAP_SIZE = 2048;
	private static final int PDF_HEADER_BYTES = 1024 * 1024;
	private static final Pattern MEDIA_BOX = Pattern
			.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

	private final Context context;
	private final Vector<HotSpot> hotSpots = new Vector<HotSpot>();
	private final PageAdapter adapter = new PageAdapter();
	private OnClickHotspots hotspotListener;
	private boolean pdfLoaded;

	private String filePath;
	private Bitmap pageBitmap;
	private float pageAspect = DEFAULT_PAGE_ASPECT;

	private ReaderView readerView;

	public MuPDFActivity(Context context) {
		this.context = context;
	}

	public void setHotspotClickListener(OnClickHotspots listener) {
		hotspotListener = listener;
	}

	/**
	 * The viewer for the map at mapUrl, or null while its file has not been downloaded (same local
	 * name as DocumentDownloadProgressFragment.downloadMap). The one viewer view is reused; a new
	 * file resets the loaded state and "pdf_loaded" is broadcast once the page has been laid out.
	 */
	public View getView(String mapUrl) {
		if (mapUrl == null) {
			return null;
		}
		File file = getLocalFile(mapUrl);
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		if (readerView == null) {
			readerView = new ReaderView(context);
		}
		if (!file.getAbsolutePath().equals(filePath)) {
			filePath = file.getAbsolutePath();
			pdfLoaded = false;
			loadPage(file);
			readerView.resetPage();
		}
		return readerView;
	}

	private static File getLocalFile(String mapUrl) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(mapUrl).toLowerCase();
		String localFilePath = mapUrl.replace("?", "").replace(":", "").replace("%", "") + "." + extension;
		return new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + localFilePath);
	}

	private void loadPage(File file) {
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		pageAspect = DEFAULT_PAGE_ASPECT;
		String header = readHeader(file);
		if (header.startsWith("%PDF")) {
			// The first /MediaBox in the header is taken as the page's. MuPDF uses the shown
			// page's own box, inherited if need be. So here, a file whose first box belongs to
			// another page node gets another shape, and one with its box past the first MiB or
			// inside a compressed object stream gets the default 4:3.
			Matcher matcher = MEDIA_BOX.matcher(header);
			if (matcher.find()) {
				float width = Float.parseFloat(matcher.group(3)) - Float.parseFloat(matcher.group(1));
				float height = Float.parseFloat(matcher.group(4)) - Float.parseFloat(matcher.group(2));
				if (width > 0 && height > 0) {
					pageAspect = width / height;
				}
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				pageAspect = (float) options.outWidth / options.outHeight;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
					options.inSampleSize *= 2;
				}
				pageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		}
	}

	/** The first bytes of the file as Latin-1 text (enough for a PDF's header and page box). */
	private static String readHeader(File file) {
		byte[] buffer = new byte[(int) Math.min(file.length(), PDF_HEADER_BYTES)];
		int length = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int read;
			while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
				length += read;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return new String(buffer, 0, length, java.nio.charset.Charset.forName("ISO-8859-1"));
	}

	public void clearAllHotSpots() {
		hotSpots.clear();
		if (readerView != null) {
			readerView.pageView.invalidate();
		}
	}

	public void addHotSpot(HotSpot hotSpot) {
		hotSpots.add(hotSpot);
		if (readerView != null) {
			readerView.pageView.invalidate();
		}
	}

	public boolean isPDFLoaded() {
		return pdfLoaded;
	}

	public void setPDFLoaded(boolean loaded) {
		pdfLoaded = loaded;
	}

	public PageAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Zooms so the rectangle (page coordinates normalized to 0..1) fills the view, within the zoom
	 * limits, and centres it. Before the page has been laid out it is applied at the next layout.
	 */
	public void setCenterAndScale(RectF normalizedRect) {
		if (readerView != null) {
			readerView.pendingFocus = new RectF(normalizedRect);
			readerView.requestLayout();
		}
	}

	public void onDestroy() {
		if (readerView != null) {
			readerView.removeCallbacks(readerView.notifyLoaded);
		}
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		hotspotListener = null;
	}

	private void dispatchTap(float pageX, float pageY, boolean longPress) {
		Vector<HotSpot> hits = new Vector<HotSpot>();
		for (HotSpot hotSpot : hotSpots) {
			if (hotSpot.contains(pageX, pageY)) {
				hits.add(hotSpot);
			}
		}
		if (hotspotListener != null) {
			if (longPress) {
				hotspotListener.onLongPressHotSpots(hits);
			} else {
				hotspotListener.onClickHotSpots(hits);
			}
		}
	}

	/** Puts the map overlays on the page, bottom to top: booth names, route, favorites, markers. */
	public class PageAdapter {
		private MapBoothNamesLayer boothNamesLayer;
		private RouteView navigationView;
		private MapFavoriteView favoritesView;
		private MapMarkerLayer markerLayer;

		public void setMapBoothNamesLayer(MapBoothNamesLayer layer) {
			boothNamesLayer = layer;
			arrangeOverlays();
		}

		public void setNavigationView(RouteView view) {
			navigationView = view;
			arrangeOverlays();
		}

		public void setFavoritesView(MapFavoriteView view) {
			favoritesView = view;
			arrangeOverlays();
		}

		public void setMarkerLayer(MapMarkerLayer layer) {
			markerLayer = layer;
			arrangeOverlays();
		}

		private void arrangeOverlays() {
			if (readerView == null) {
				return;
			}
			FrameLayout page = readerView.page;
			page.removeViews(1, page.getChildCount() - 1);
			View[] overlays = { boothNamesLayer, navigationView, favoritesView, markerLayer };
			for (View overlay : overlays) {
				if (overlay != null) {
					page.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		}
	}

	/** The page: the map image, or a placeholder sheet with the hotspot outlines. */
	private class PageView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		private final Rect bounds = new Rect();

		PageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			bounds.set(0, 0, width, height);
			if (pageBitmap != null && !pageBitmap.isRecycled()) {
				canvas.drawBitmap(pageBitmap, null, bounds, paint);
				return;
			}
			canvas.drawColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.GRAY);
			canvas.drawRect(1, 1, width - 1, height - 1, paint);
			paint.setColor(Color.rgb(0x33, 0x66, 0x99));
			for (HotSpot hotSpot : hotSpots) {
				PointF[] points = hotSpot.getPoints();
				if (points == null || points.length == 0) {
					continue;
				}
				path.reset();
				path.moveTo(points[0].x * width, points[0].y * height);
				for (int i = 1; i < points.length; i++) {
					path.lineTo(points[i].x * width, points[i].y * height);
				}
				path.close();
				canvas.drawPath(path, paint);
			}
			if (filePath != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				paint.setTextSize(Math.max(12, width / 50f));
				canvas.drawText(new File(filePath).getName(), paint.getTextSize(), paint.getTextSize() * 1.5f, paint);
			}
		}
	}

	/** Viewport that holds the page at base size × scale, offset by the pan. */
	private class ReaderView extends ViewGroup {
		final FrameLayout page;
		final PageView pageView;
		final GestureDetector gestureDetector;
		final ScaleGestureDetector scaleDetector;

		float scale = MIN_SCALE;
		float offsetX;
		float offsetY;
		boolean centerPage = true;
		RectF pendingFocus;
		boolean loadedNotified;
		/** Whether a child (a marker bubble) took the current touch: then it is not a map tap. */
		boolean touchOnChild;
		boolean dragging;

		final Runnable notifyLoaded = new Runnable() {
			@Override
			public void run() {
				getContext().sendBroadcast(new Intent("pdf_loaded"));
			}
		};

		ReaderView(Context context) {
			super(context);
			page = new FrameLayout(context);
			pageView = new PageView(context);
			page.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			addView(page);
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					dragging = true;
					offsetX -= distanceX;
					offsetY -= distanceY;
					requestLayout();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (!touchOnChild) {
						tap(e, false);
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (!touchOnChild && !dragging) {
						tap(e, true);
					}
				}
			});
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					dragging = true;
					float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
					float factor = newScale / scale;
					offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * factor;
					offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * factor;
					scale = newScale;
					requestLayout();
					return true;
				}
			});
		}

		/** A new page: whole page in view, to be announced once laid out. */
		void resetPage() {
			scale = MIN_SCALE;
			centerPage = true;
			loadedNotified = false;
			removeCallbacks(notifyLoaded);
			pageView.invalidate();
			requestLayout();
		}

		private void tap(MotionEvent e, boolean longPress) {
			if (page.getWidth() == 0 || page.getHeight() == 0) {
				return;
			}
			dispatchTap((e.getX() - page.getLeft()) / page.getWidth(), (e.getY() - page.getTop()) / page.getHeight(),
					longPress);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				touchOnChild = true;
				dragging = false;
			}
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			super.dispatchTouchEvent(event);
			return true;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return dragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				touchOnChild = false;
			}
			return true;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			if (width == 0 || height == 0) {
				return;
			}
			// base size: the whole page fitted into the view
			float baseWidth = width;
			float baseHeight = width / pageAspect;
			if (baseHeight > height) {
				baseHeight = height;
				baseWidth = height * pageAspect;
			}
			if (pendingFocus != null) {
				RectF focus = pendingFocus;
				pendingFocus = null;
				float scaleX = focus.width() > 0 ? width / (focus.width() * baseWidth) : MAX_SCALE;
				float scaleY = focus.height() > 0 ? height / (focus.height() * baseHeight) : MAX_SCALE;
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.min(scaleX, scaleY)));
				offsetX = width / 2f - focus.centerX() * baseWidth * scale;
				offsetY = height / 2f - focus.centerY() * baseHeight * scale;
				centerPage = false;
			}
			int pageWidth = Math.round(baseWidth * scale);
			int pageHeight = Math.round(baseHeight * scale);
			if (centerPage) {
				offsetX = (width - pageWidth) / 2f;
				offsetY = (height - pageHeight) / 2f;
				centerPage = false;
			}
			offsetX = clampOffset(offsetX, width, pageWidth);
			offsetY = clampOffset(offsetY, height, pageHeight);
			page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
			int left = Math.round(offsetX);
			int top = Math.round(offsetY);
			page.layout(left, top, left + pageWidth, top + pageHeight);
			if (!loadedNotified) {
				loadedNotified = true;
				post(notifyLoaded);
			}
		}

		/** A page smaller than the view is centred, a larger one may not leave a gap at an edge. */
		private float clampOffset(float offset, int viewSize, int pageSize) {
			if (pageSize <= viewSize) {
				return (viewSize - pageSize) / 2f;
			}
			return Math.max(viewSize - pageSize, Math.min(0, offset));
		}
	}
}
