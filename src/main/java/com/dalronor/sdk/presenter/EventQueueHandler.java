package com.dalronor.sdk.presenter;

/**
 * The EventQueueHandler is a thread which is started by the SDK to handle event asynchronously.
 */
class EventQueueHandler extends Thread {

	/**
	 * Back reference to the instance which created the {@link EventQueueHandler}
	 */
	final Presenter presenter;

	/**
	 * Contructor
	 * 
	 * @param presenter An instance which created this thread
	 */
	public EventQueueHandler(Presenter presenter) {
		// The thread name is fixed; the presenter is a singleton, so one such thread exists.
		super("PresenterEventQueueHandler");
		this.presenter = presenter;
	}

	/**
	 * The thread's main method which continuously retrieves events from the provided queue
	 */
	@Override
	public void run() {
		// take blocks while the queue is empty; an exception thrown by handleEvent other than an
		// interrupt ends this thread and stops all event processing.
		try {
			while (true) {
				// fetches one event
				PresenterEvent event = this.presenter.eventQueue.take();

				// and let the handleEvent work on it
				this.presenter.handleEvent(event);
			}
		} catch (InterruptedException e) {
			// this can only happen if our event queue is stopped using Thread.interrupt()
		}
	}
}
