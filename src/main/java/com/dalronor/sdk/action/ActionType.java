package com.dalronor.sdk.action;

/**
 * Kinds of action a resolved beacon event can carry. The id is what {@link Action#getType()}
 * returns.
 */
public enum ActionType {

	STRING(1), STRING_LIST(2), STRING_MAP(3), BINARY(4), BINARY_LIST(5), MESSAGE(6), MESSAGE_URI(7);

	private final int id;

	private ActionType(final int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id no type has.
	 */
	public static ActionType fromId(final int id) {
		// Linear search over the seven values. An id none of them has yields null, so callers must
		// check for it.
		for (ActionType actionType : values()) {
			if (actionType.id == id) {
				return actionType;
			}
		}
		return null;
	}

}
