package com.pelvatix.sdk.android;

import android.location.Location;

/**
 * Location helpers of the SDK.
 */
public class LocationUtils
{
	private static final String PROVIDER = "pelvatix";

	private LocationUtils()
	{
	}

	/**
	 * Builds a Location holding only the given coordinates, e.g. a bitplace centre to measure
	 * distances to.
	 */
	public static Location makeLocation(double latitude, double longitude)
	{
		// Only latitude and longitude are set, with no time or accuracy. That suits distanceTo, as
		// used in LocationMonitor.isInsideRegion.
		Location location = new Location(PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
