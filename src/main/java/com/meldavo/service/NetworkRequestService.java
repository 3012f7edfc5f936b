package com.meldavo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the started services that do one network request per intent. Intents are handled one
 * after the other on a worker thread (IntentService), which calls {@link #runRequest(Intent)}; the
 * service stops itself when no intent is left. Work that must touch the UI (toasts, dialogs) is
 * posted through {@link #getHandler()}, which runs on the main thread.
 */
public abstract class NetworkRequestService extends IntentService {

	/**
	 * Bound to the main looper when the service is created, so anything posted runs on the UI
	 * thread whichever thread calls getHandler().
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public NetworkRequestService() {
		super("NetworkRequestService");
	}

	/**
	 * Runs on the worker thread. Both services return false: the request is finished and is not
	 * repeated.
	 */
	public abstract boolean runRequest(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		// The return value of runRequest is not used here; the next intent is handled either way.
		runRequest(intent);
	}

	protected Handler getHandler() {
		return handler;
	}

}
