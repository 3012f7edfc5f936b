/*
 * Bound service that decodes images on pool threads and hands each result to a listener on the
 * main thread. addImageRequest submits an ImageRequest to a pool of one to six threads and records
 * its Future under the URL. The request loads the bitmap through LoadImageService and posts itself
 * to the handler, which calls the listener. It posts only if its URL is still recorded and the
 * bitmap is not null, so a cancelled request that still runs delivers nothing.
 */
package com.meldavo.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.meldavo.service.LoadImageService;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageService extends Service {

	private ServiceBinder binder;
	private ThreadPoolExecutor threadPool;
	private HashMap<String, Future<?>> requests;
	private ImageListenerHandler handler;
	private LinkedBlockingLIFOQueue<Runnable> queue;

	class ImageRequest implements Runnable {

		private String url;
		private Bitmap bitmap;
		private ImageServiceListener listener;

		public ImageRequest(String url, ImageServiceListener listener) {
			super();
			this.url = url;
			this.listener = listener;
		}

		public ImageServiceListener getListener() {
			return listener;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public void run() {
			
			try {
				// The image is loaded inline because this already runs on a pool thread. No
				// handler is passed, so the result comes only through the listener.
				bitmap = LoadImageService.loadImage(ImageService.this, getUrl(), null, 0, false);
			} catch (Exception e1) {				
				e1.printStackTrace();
			}
			
			// invoke the listener in the main UI Thread
			synchronized (requests) {
				// All requests share one map keyed by URL. Submitting the same URL twice
				// overwrites the first Future, and only the first task to finish delivers.
				if (requests.containsKey(url)) {
					requests.remove(url);
					if (bitmap != null) {					
						handler.sendMessage(handler.obtainMessage(0, this));
					}
				}
			}
			
		}
		
	}
	
	private class ImageListenerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				ImageRequest request = (ImageRequest) msg.obj;
				request.getListener().onImageDownloaded(request.getUrl(), request.getBitmap());
			}
		}
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.binder = new ServiceBinder();
		this.queue = new LinkedBlockingLIFOQueue<Runnable>();
		// The queue is handed to the pool, so its ordering decides which waiting request runs
		// next.
		threadPool = new ThreadPoolExecutor(1, 6, 100, TimeUnit.MILLISECONDS, queue);

		requests = new HashMap<String, Future<?>>();
		handler = new ImageListenerHandler();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void addImageRequest(String url, ImageServiceListener listener) {

		try {
			ImageRequest request = new ImageRequest(url, listener);
			synchronized (requests) {
				Future<?> future = threadPool.submit(request);	
				requests.put(url, future);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void cancelImageRequest(String url) {
		Future<?> future;
		synchronized (requests) {
			future = requests.get(url);
			if (future != null) {
				requests.remove(url);
			}
		}
		if (future != null) {
			// cancel(false) lets a task that is already running finish. purge then drops cancelled
			// tasks still waiting in the queue.
			future.cancel(false);
			try {		
				threadPool.purge();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ServiceBinder extends Binder {

		public ImageService getService() {
			return ImageService.this;
		}

	}

}
