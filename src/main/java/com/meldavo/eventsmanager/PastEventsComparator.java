package com.meldavo.eventsmanager;

import java.util.Comparator;

/**
 * Orders past events by end date, the most recent first.
 */
public class PastEventsComparator implements Comparator<Event> {

	@Override
	public int compare(Event lhs, Event rhs) {
		long lhsEnd = lhs.getEndDateMillis();
		long rhsEnd = rhs.getEndDateMillis();
		// Compared rather than subtracted, so large millisecond gaps cannot overflow an int.
		return lhsEnd > rhsEnd ? -1 : (lhsEnd == rhsEnd ? 0 : 1);
	}
}
