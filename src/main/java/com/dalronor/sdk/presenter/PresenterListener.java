package com.dalronor.sdk.presenter;

import com.dalronor.sdk.resolver.BeaconEvent;

/**
 * Receives the outcome of presentations. Called on the Presenter's queue thread, not on the UI
 * thread.
 */
public interface PresenterListener {

	/**
	 * Implementations must move any UI work to the main thread themselves.
	 */
	void onPresentationFailed(Presentation presentation, Throwable throwable);

	void onPresentationFinished(Presentation presentation, BeaconEvent beaconEvent);

}
