package com.dalronor.sdk.presenter;

/**
 * The {@link PresenterEventType} describes in the package-internal asynchronous event queue whan kind of operation is
 * requested.
 */
enum PresenterEventType {
	/**
	 * Internal state which signals a presentation start request
	 */
	PRESENTATION_START_REQUESTED,

	/**
	 * Internal state which signals a presentation stop request
	 */
	PRESENTATION_STOP_REQUESTED,

	/**
	 * Internal signal to stop all presentations
	 */
	FULL_STOP_REQUESTED,

	/**
	 * Internal state to signal the end of a presentation
	 */
	PRESENTATION_FINISHED,

	/**
	 * Internal state to signal an failed presentation
	 */
	PRESENTATION_FAILED
}
