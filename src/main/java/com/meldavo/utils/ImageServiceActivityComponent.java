/*
 * Ties image requests to an activity's lifecycle. It binds to ImageService when the activity is
 * created and keeps one ManagedImageRequest per URL until the bitmap arrives. It cancels the
 * service work on pause and resubmits every pending URL on resume or when the service connects.
 * Results come back through onImageDownloaded, which removes the URL's entry and delivers the
 * bitmap to its ImageView or listener and to any requests chained to it.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ImageServiceActivityComponent extends ActivityComponent implements ImageServiceListener {

	private Activity activity;
	private ImageService imageService;
	private ServiceConnection imageServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imageService = ((ImageService.ServiceBinder) service).getService();
			// Requests added before the connection existed were only recorded, so they are
			// submitted now.
			restartPendingRequests();
		}

	};

	private HashMap<String, ManagedImageRequest> managedImageRequests;
	private MemoryCache memoryCache;

	public ImageServiceActivityComponent(Activity activity, MemoryCache memoryCache) {
		this.activity = activity;
		this.memoryCache = memoryCache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The binding is made on the application context, and onDestroy unbinds through the
		// application context as well.
		if (activity.getApplication().bindService(new Intent(activity, ImageService.class),
				imageServiceConnection, Context.BIND_AUTO_CREATE)) {
			System.out.println("Connecting");
		} else {
			System.out.println("failed connection");
		}

		// The map is created right after bindService returns. onServiceConnected is delivered
		// later on the main thread, so restartPendingRequests finds the map in place.
		managedImageRequests = new HashMap<String, ManagedImageRequest>();

	}

	@Override
	public void onDestroy() {

		// Unbinding is skipped when the service never connected or has since disconnected.
		if (imageService != null) {
			activity.getApplicationContext().unbindService(imageServiceConnection);
		}

	};

	@Override
	public void onPause() {
		// Pending entries stay in the map, so onResume can submit them again.
		cancelPendingRequests();
	}

	@Override
	public void onResume() {
		restartPendingRequests();
	}

	@Override
	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	private static class ManagedImageRequest {

		public static enum Type {
			LISTENER, IMAGE_VIEW
		};

		private String url;
		private ImageView imageView;
		private ImageServiceListener listener;
		/**
		 * These are later requests for the same URL, each served with this request's bitmap.
		 */
		private LinkedList<ManagedImageRequest> similarRequest;

		private Type type;

		public ManagedImageRequest(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
			this.type = Type.IMAGE_VIEW;
		}

		public void addSimilarRequest(ManagedImageRequest request) {
			if (similarRequest == null) {
				similarRequest = new LinkedList<ManagedImageRequest>();
			}
			similarRequest.add(request);
		}

		public ManagedImageRequest(String url, ImageServiceListener listener) {
			this.url = url;
			this.listener = listener;
			this.type = Type.LISTENER;
		}

		/**
		 * Delivers to this request first and then to each chained request, in the order they were
		 * added.
		 */
		public void processImageResponse(Bitmap bitmap) {

			if (type == Type.LISTENER) {
				listener.onImageDownloaded(url, bitmap);
			} else if (type == Type.IMAGE_VIEW) {
				imageView.setImageBitmap(bitmap);
			}

			if (similarRequest != null) {
				for (ManagedImageRequest request : similarRequest) {
					request.processImageResponse(bitmap);
				}
			}

		}

	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
		// The entry is removed before delivery, so a second result for the same URL is ignored
		// until that URL is requested again.
		if (url != null && managedImageRequests.containsKey(url)) {
			ManagedImageRequest request = managedImageRequests.remove(url);
			request.processImageResponse(bitmap);			
		}
	}

	public void addManagedImageRequest(String url, ImageView imageView) {
		ManagedImageRequest request = new ManagedImageRequest(url, imageView);
		addManagedImageRequest(request);
	}

	public void addManagedImageRequest(String url, ImageServiceListener listener) {
		ManagedImageRequest request = new ManagedImageRequest(url, listener);
		addManagedImageRequest(request);
	}

	private void addManagedImageRequest(ManagedImageRequest request) {
		if (managedImageRequests.containsKey(request.url)) {
			ManagedImageRequest oldRequest = managedImageRequests.get(request.url);
			// A duplicate URL is attached to the existing request and the service request is
			// restarted. The existing request stays the map entry and delivers to the new one.
			oldRequest.addSimilarRequest(request);

			if (imageService != null) {
				// Cancelling and resubmitting leaves a single service request for the URL, and its
				// result serves the whole chain.
				imageService.cancelImageRequest(oldRequest.url);
				imageService.addImageRequest(oldRequest.url, this);
			}
			return;
		}

		managedImageRequests.put(request.url, request);

		if (imageService != null) {
			imageService.addImageRequest(request.url, this);
		}
	}

	protected void restartPendingRequests() {
		if (imageService != null) {
			// Resubmits every URL still waiting for a result, including ones already queued.
			// ImageService keeps only the latest Future for each URL.
			Set<String> keySet = managedImageRequests.keySet();
			for (String key : keySet) {
				imageService.addImageRequest(key, this);
			}
		}
	}

	private void cancelPendingRequests() {
		if ( managedImageRequests != null ) {
			try {
				Set<String> keySet = managedImageRequests.keySet();
				for (String key : keySet) {
					// This expects a connected service. Any exception is printed and ends the
					// loop.
					imageService.cancelImageRequest(key);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
