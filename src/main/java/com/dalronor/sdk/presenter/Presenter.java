package com.dalronor.sdk.presenter;

import com.dalronor.sdk.exception.SdkException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The {@link Presenter} is a singleton class, which handles events asynchronously on its own thread.
 */
public final class Presenter {

	/**
	 * Configuration for the one and only {@link Presenter}
	 */
	final PresenterConfiguration configuration;

	/**
	 * The singleton instance of the {@link Presenter}
	 */
	static Presenter instance = null;

	/**
	 * This queue keeps incoming events (i.e., operations) until they can be processed
	 */
	final BlockingQueue<PresenterEvent> eventQueue = new LinkedBlockingQueue<PresenterEvent>();

	/**
	 * The handling thread
	 */
	final EventQueueHandler eventQueueHandler;

	/**
	 * Package-internal (i.e, for the scope of this class and the {@link EventQueueHandler} list of running
	 * {@link Presentation}s.
	 * <p>
	 * Synchronized access is used to keep this list consistent.
	 */
	final List<Presentation> presentations;

	/**
	 * Synchronization object to serialize access to the {@link #presentations} list
	 */
	final Object presentationLock;

	/**
	 * Synchronized list for listeners
	 */
	final List<PresenterListener> listeners;

	/**
	 * Synchronization object to serialize access to the {@link #listeners} list
	 */
	final Object listenerLock;

	/**
	 * Constructor
	 * 
	 * @param configuration The {@link PresenterConfiguration} to configure the {@link Presenter}.
	 */
	private Presenter(PresenterConfiguration configuration) {
		// The thread is created before the lists exist but is only started after all fields are
		// set, so it never sees them as null.
		this.eventQueueHandler = new EventQueueHandler(this);
		this.presentationLock = new Object();
		this.presentations = new ArrayList<Presentation>();
		this.listenerLock = new Object();
		this.listeners = new ArrayList<PresenterListener>();

		this.configuration = configuration;
		this.eventQueueHandler.start();
	}

	/**
	 * Returns the one and only {@link Presenter} for this application. If the {@link Presenter} was not previously
	 * initialized using {@link #getInstance(PresenterConfiguration)}, this method will throw an
	 * {@link IllegalStateException}.
	 * 
	 * @return The one and only {@link Presenter} instance
	 */
	public static Presenter getInstance() {
		// Access to the instance is not synchronized, so initialization and later calls are
		// expected on one thread or in a fixed order.
		if (Presenter.instance == null) {
			throw new IllegalStateException("Presenter not initialized");
		}
		return Presenter.instance;
	}

	/**
	 * Returns the one and only {@link Presenter} for this application. It is only possible to initialize the
	 * {@link Presenter} once. Calling this method twice will raise an {@link IllegalStateException}.
	 * 
	 * @param configuration a {@link PresenterConfiguration} for the {@link Presenter}
	 * @return The one and only {@link Presenter} instance
	 */
	public static Presenter getInstance(PresenterConfiguration configuration) {
		// Check and assignment are not atomic; two threads calling at once could both create a
		// presenter.
		if (Presenter.instance != null) {
			throw new IllegalStateException("Presenter already initialized");
		}
		Presenter.instance = new Presenter(configuration);
		return Presenter.instance;
	}

	/**
	 * Posts a {@link PresenterEventType#PRESENTATION_FAILED} event
	 * 
	 * @param presentation The {@link Presentation} which failed
	 * @param throwable An optional {@link Throwable} with more information on the error
	 */
	void postPresentationFailed(Presentation presentation, Throwable throwable) {
		// post this as an event to our event queue
		this.eventQueue.add(new PresenterEvent(this, PresenterEventType.PRESENTATION_FAILED, presentation, throwable));
	}

	/**
	 * Here all {@link PresenterEvent}s get handled
	 * 
	 * @param event The {@link PresenterEvent} to handle
	 */
	void handleEvent(PresenterEvent event) {
		// Holding presentationLock keeps isPresentationRunning from reading the list mid-change;
		// listener callbacks also run under it.
		synchronized (this.presentationLock) {
			Presentation presentation;
			switch (event.type) {
				case PRESENTATION_START_REQUESTED:
					presentation = (Presentation) event.payload;
					// Duplicate start requests are ignored while the presentation is still in the
					// list.
					if (!this.presentations.contains(presentation)) {
						if (this.presentations.add(presentation)) {
							// update the start time of the requested presentation
							presentation.startTime = System.currentTimeMillis();

							// show the notification
							presentation.showNotification();
						}
					}
					break;

				case PRESENTATION_STOP_REQUESTED:
					presentation = (Presentation) event.payload;
					// Stopping one that is not running does nothing and notifies no one.
					if (this.presentations.remove(presentation)) {
						// reset the start time of the requested presentation
						presentation.startTime = 0;

						// cancel the notification
						presentation.cancelNotification();

						// notify listeners
						synchronized (this.listenerLock) {
							for (PresenterListener listener : this.listeners) {
								listener.onPresentationFailed(presentation, new SdkException("Presentation stopped"));
							}
						}
					}
					break;

				case FULL_STOP_REQUESTED:
					// Each presentation is cancelled and reported as failed before the list is
					// cleared at the end, so the loop never changes the list it walks.
					if (!this.presentations.isEmpty()) {
						for (Presentation presentationLocal : this.presentations) {
							// reset the start time of the requested presentation
							presentationLocal.startTime = 0;

							// cancel the notification
							presentationLocal.cancelNotification();

							// notify listeners
							synchronized (this.listenerLock) {
								for (PresenterListener listener : this.listeners) {
									listener.onPresentationFailed(presentationLocal, new SdkException("Presentation stopped"));
								}
							}
						}
						this.presentations.clear();
					}
					break;

				// Nothing in this package posts this event type.
				case PRESENTATION_FINISHED:
					presentation = (Presentation) event.payload;

					// reset the start time of the requested presentation
					presentation.startTime = 0;

					// notify listeners
					synchronized (this.listenerLock) {
						for (PresenterListener listener : this.listeners) {
							listener.onPresentationFinished(presentation, presentation.configuration.beaconEvent);
						}
					}
					// Removal happens after listeners are notified, so during the callback
					// isRunning still returns true.
					this.presentations.remove(presentation);
					break;

				case PRESENTATION_FAILED:
					presentation = (Presentation) event.payload;
					// Any Throwable may arrive here; for failures from showNotification it is
					// never null.
					Throwable throwable = (Throwable) event.extra;

					// reset the start time of the requested presentation
					presentation.startTime = 0;

					// notify listeners
					synchronized (this.listenerLock) {
						for (PresenterListener listener : this.listeners) {
							listener.onPresentationFailed(presentation, throwable);
						}
					}
					// A failed presentation leaves the list, so a later start request can try it
					// again.
					this.presentations.remove(presentation);
					break;

				default:
			}
		}
	}

	/**
	 * Adds a {@link PresenterListener} to the list of listeners.
	 * <p>
	 * Note that all notifications are done in the context of the {@link Presenter}'s internal event queue which is
	 * running on its own background thread, not on the user interface thread. Listeners also need to take care of long
	 * runtimes themselves.
	 * 
	 * @param listener The {@link PresenterListener} to add
	 */
	public void addPresenterListener(PresenterListener listener) {
		// Listeners are called on the presenter thread with both locks held, so slow listeners
		// delay all further events.
		synchronized (this.listenerLock) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Creates a {@link Presentation} with a given {@link PresentationConfiguration}.
	 * 
	 * @param configuration The {@link PresentationConfiguration} for the {@link Presentation}
	 * @return The newly created and configured {@link Presentation}
	 */
	public Presentation createPresentation(PresentationConfiguration configuration) {
		// The presentation is not started and not tracked until start is called.
		Presentation presentation = new Presentation(this, configuration);
		return presentation;
	}

	/**
	 * Returns true iff {@link Presentation#start()} was called and the {@link Presentation} has not, yet, been stopped
	 * by {@link Presentation#stop()}
	 * 
	 * @param presentation The {@link Presentation} to check
	 * @return {@code true} for running {@link Presentation}s, {@code false} otherwise
	 */
	public boolean isPresentationRunning(Presentation presentation) {
		synchronized (this.presentationLock) {
			return this.presentations.contains(presentation);
		}
	}

	/**
	 * Removes a {@link PresenterListener} from the list of listeners.
	 * 
	 * @param listener The {@link PresenterListener} to remove
	 */
	public void removePresenterListener(PresenterListener listener) {
		synchronized (this.listenerLock) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Starts a {@link Presentation} by pushing a start request to the presenter event queue. Changes to the
	 * {@link Presentation}'s configuration after calling this method may not have effect, depending on the current
	 * state of the event queue!
	 * 
	 * @param presentation The {@link Presentation} which is started asynchronously. If the {@link Presentation} has been
	 *            started before, it won't have any effect.
	 */
	public void startPresentation(Presentation presentation) {
		// post this as an event to our event queue
		this.eventQueue.add(new PresenterEvent(this, PresenterEventType.PRESENTATION_START_REQUESTED, presentation, null));
	}

	/**
	 * This method forces a complete stop of all {@link Presentation}s asynchronously. After all {@link Presentation}s
	 * have stopped, all notifications are cancelled!
	 */
	public void stopAllPresentations() {
		// Queued like the others, so start requests posted before this are handled first and then
		// stopped too.
		this.eventQueue.add(new PresenterEvent(this, PresenterEventType.FULL_STOP_REQUESTED, null, null));
	}

	/**
	 * Stops a {@link Presentation} by pushing a stop request to the presenter event queue.
	 * 
	 * @param presentation The {@link Presentation} which is stopped asynchronously. If the {@link Presentation} hasn't
	 *            been started before, or already stopped, the stop request won't have any effect.
	 */
	public void stopPresentation(Presentation presentation) {
		// post this as an event to our event queue
		this.eventQueue.add(new PresenterEvent(this, PresenterEventType.PRESENTATION_STOP_REQUESTED, presentation, null));
	}

}
