package com.dalronor.sdk.presenter;

/**
 * A PresenterEvent represents an identified event with its attached payload, which just has happened.
 */
class PresenterEvent {

	/**
	 * The back-reference to the {@link Presenter} that originated the event
	 */
	final Presenter presenter;

	/**
	 * The type of the event that just has happened
	 */
	final PresenterEventType type;

	/**
	 * An optional payload to the event
	 */
	final Object payload;

	/**
	 * An optional extra to be posted along with the event
	 */
	final Object extra;

	/**
	 * Constructor for a PresenterEvent
	 * 
	 * @param presenter The back-reference to the {@link Presenter} that originated the event
	 * @param type The type of the event that just has happened
	 * @param payload An optional payload to the event
	 * @param extra An optional extra to be posted along with the event
	 */
	PresenterEvent(Presenter presenter, PresenterEventType type, Object payload, Object extra) {
		// The presenter reference is stored but the handler takes the presenter from its own
		// field.
		this.presenter = presenter;
		this.type = type;
		this.payload = payload;
		this.extra = extra;
	}

}
