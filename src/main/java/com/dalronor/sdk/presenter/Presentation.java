package com.dalronor.sdk.presenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.action.ActionType;
import com.dalronor.sdk.action.MessageAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.exception.BeaconEventExpiredException;
import com.dalronor.sdk.exception.BeaconEventSuppressedException;
import com.dalronor.sdk.exception.UnknownActionTypeException;
import com.dalronor.sdk.exception.UnsupportedActionTypeException;
import com.dalronor.sdk.resolver.BeaconEvent;

/**
 * A {@link Presentation} represents the display of a {@link com.dalronor.sdk.resolver.BeaconEvent} along with its
 * action
 */
public final class Presentation {

	/**
	 * Own copy of the configuration, which was used to setup this {@link Presentation}. Note that all values are
	 * package-private.
	 */
	final PresentationConfiguration configuration;

	/**
	 * Back-reference to the {@link Presenter} which was used to create this {@link Presentation}
	 */
	final Presenter presenter;

	/**
	 * Timestamp (not a Date, but UTC milliseconds) the last time {@link #start()} succeeded for this
	 * {@link Presentation}
	 */
	long startTime;

	/**
	 * Constructor
	 * 
	 * @param presenter Back-reference to a {@link Presenter} for convenience methods
	 * @param configuration {@link PresentationConfiguration} to configure this {@link Presentation}
	 */
	protected Presentation(Presenter presenter, PresentationConfiguration configuration) {
		// The configuration is copied so later setter calls on the caller's object do not change
		// this presentation; the beacon event itself is shared, not copied.
		this.configuration = new PresentationConfiguration(configuration);
		this.presenter = presenter;
		this.startTime = 0;
	}

	/**
	 * Shows a notification for this {@link Presentation}. This method is called asynchronously from within the
	 * {@link Presenter}'s own event queue.
	 */
	protected void showNotification() {
		// Runs on the presenter thread while presentationLock is held, so failures here are only
		// queued and handled after this method returns.
		BeaconEvent beaconEvent = this.configuration.beaconEvent;

		// check if the beacon event is valid (i.e., not expired) else
		if (beaconEvent.isExpired()) {
			// fail presentation
			this.presenter.postPresentationFailed(this, new BeaconEventExpiredException());

		} else if (beaconEvent.checkAndSetSuppressed()) {
			// event suppressed -> fail presentation
			this.presenter.postPresentationFailed(this, new BeaconEventSuppressedException());

		} else {
			// get action from beacon event
			Action action = beaconEvent.getAction();

			// verify, handle and display action
			ActionType actionType = ActionType.fromId(action.getType());
			// fromId gives null for an unknown id; without this check the switch would throw a
			// NullPointerException.
			if (actionType == null) {
				this.presenter.postPresentationFailed(this, new UnknownActionTypeException());
			} else {
				switch (actionType) {
					case MESSAGE_URI:
					case MESSAGE:
						// Falls through for both message types; the cast requires that the action
						// object for these ids is a MessageAction.
						MessageAction messageAction = (MessageAction) action;

						// create the notification
						Notification.Builder notificationBuilder = new Notification.Builder(this.presenter.configuration.application);
						// With auto cancel the notification disappears once tapped, but the
						// presentation stays in the running list until stopped.
						notificationBuilder.setAutoCancel(true);
						if (actionType == ActionType.MESSAGE_URI) {
							UriMessageAction uriMessageAction = (UriMessageAction) messageAction;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriMessageAction.getUri()));
							// Request code 0 with FLAG_UPDATE_CURRENT means every URI notification
							// shares one PendingIntent, and the newest URI replaces earlier ones.
							PendingIntent pendingIntent = PendingIntent.getActivity(this.presenter.configuration.application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							notificationBuilder.setContentIntent(pendingIntent);
						}
						notificationBuilder.setContentTitle(messageAction.getTitle());
						notificationBuilder.setContentText(messageAction.getContent());
						// Light blinks on for 100 ms and off for 900 ms, about once per second.
						notificationBuilder.setLights(Color.argb(255, 192, 0, 192), 100, 900);
						notificationBuilder.setSmallIcon(this.configuration.notificationIcon);
						// Pattern alternates pause and vibrate durations: no delay, then three 200
						// ms pulses separated by 100 ms pauses.
						notificationBuilder.setVibrate(new long[] { 0, 200, 100, 200, 100, 200 });
						notificationBuilder.setWhen(beaconEvent.getEventTime());

						// get the notification manager and display the notification
						NotificationManager notificationManager = (NotificationManager) this.presenter.configuration.application
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Notifications with the same ID replace each other, so presentations
						// sharing the default ID show only one notification.
						notificationManager.notify(this.configuration.notificationId, notificationBuilder.build());
						break;

					case STRING:
					case STRING_LIST:
					case STRING_MAP:
					case BINARY:
					case BINARY_LIST:
						// these are not supported!
						this.presenter.postPresentationFailed(this, new UnsupportedActionTypeException());
						break;

					default:
						// any other action type is unknown
						this.presenter.postPresentationFailed(this, new UnknownActionTypeException());
						break;
				}
			}
		}
	}

	/**
	 * Cancels a previously showed notification for this {@link Presentation}. This method is called asynchronously from
	 * within the {@link Presenter}'s own event queue.
	 */
	protected void cancelNotification() {
		// Cancels by ID only, so it also removes any other presentation's notification that uses
		// the same ID.
		NotificationManager notificationManager = (NotificationManager) this.presenter.configuration.application
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(this.configuration.notificationId);
	}

	/**
	 * Returns true if the {@link Presentation} is started with {@link #start()} and not, yet, stopped with
	 * {@link #stop()}.
	 * 
	 * @return {@code true} for running {@link Presentation}s, {@code false} otherwise
	 */
	public boolean isRunning() {
		// Reflects the presenter's list, so it stays false until the queued start request has been
		// processed.
		return this.presenter.isPresentationRunning(this);
	}

	/**
	 * Starts this {@link Presentation} by forwarding the request to the {@link Presenter}
	 */
	public void start() {
		this.presenter.startPresentation(this);
	}

	/**
	 * Stops this {@link Presentation} by forwarding the request to the {@link Presenter}
	 */
	public void stop() {
		this.presenter.stopPresentation(this);
	}

}
