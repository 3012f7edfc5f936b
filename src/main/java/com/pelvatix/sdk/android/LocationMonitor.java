package com.pelvatix.sdk.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelvatix.sdk.android.datatypes.Bitplace;
import com.pelvatix.sdk.android.datatypes.UpdateRegionBitplace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Follows the device location and turns it into bitplace IN/OUT events for its delegate.
 * 
 * The monitor knows one tracking region at a time (a centre, a radius and the bitplaces the backend
 * returned for it). A fix outside that region, or with no region yet, makes it ask the delegate for
 * a new one. Every fix is checked against the known bitplaces: entering one gives an IN event,
 * leaving one an OUT event. Location updates arrive on the thread that started tracking, which must
 * have a Looper (the service's main thread).
 */
class LocationMonitor implements LocationListener
{
	private static final Logger LOG = PelvatixSDK.getLogger(LocationMonitor.class);

	/**
	 * Passed to requestLocationUpdates as hints: about 30 s and 20 m between fixes.
	 */
	private static final long MIN_UPDATE_TIME = 30 * 1000; //milliseconds
	private static final float MIN_UPDATE_DISTANCE = 20; //meters

	/**
	 * GPS is requested first, then network; only providers the device has are requested.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	interface LocationMonitorDelegate
	{
		/** The monitor stopped by itself, e.g. because every location provider was disabled. */
		void onLocationTrackingStopped();

		/** The location left the current tracking region, or there is none. */
		void onNewTrackingRegionNeeded(Location location);

		void onInEvent(Bitplace bitplace, Location location);

		void onOutEvent(Bitplace bitplace, Location location);
	}

	private final LocationManager locationManager;
	private final LocationMonitorDelegate delegate;
	private final Context context;

	private boolean trackingLocation = false;
	/**
	 * The providers actually requested; onProviderDisabled checks only these.
	 */
	private final List<String> requestedProviders = new ArrayList<String>();

	/**
	 * Kept so a region that arrives later can be checked at once, without waiting for the next
	 * fix.
	 */
	private Location lastLocation;

	/** Centre of the current tracking region; null when there is none. */
	private Location regionCenter;
	private double regionRadius;
	private final List<Bitplace> regionPelvatix = new ArrayList<Bitplace>();

	/** Set while the delegate is getting a new region, so it is asked only once. */
	private boolean regionRequestPending = false;

	/** Bitplaces the device is inside of. */
	private final Set<Bitplace> currentlyInPelvatix = new HashSet<Bitplace>();

	LocationMonitor(LocationManager locationManager, LocationMonitorDelegate delegate, Context context)
	{
		this.locationManager = locationManager;
		this.delegate = delegate;
		this.context = context;
	}

	void startTrackingLocation()
	{
		LOG.info("Starting location tracking");

		// Lists the providers present on the device, whether enabled or not.
		List<String> availableProviders = locationManager.getAllProviders();
		for (String provider : PROVIDERS)
		{
			if (availableProviders.contains(provider))
			{
				locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this);
				requestedProviders.add(provider);
			}
		}
		// Set even when no provider was requested, in which case no fix arrives.
		trackingLocation = true;
	}

	/**
	 * Stops the updates and forgets the region. The set of bitplaces the device is inside of is
	 * kept, like the persisted one.
	 */
	void stopTrackingLocation()
	{
		LOG.info("Stopping location tracking");

		locationManager.removeUpdates(this);
		requestedProviders.clear();
		trackingLocation = false;
		// Cleared so a region set after stopping does not check an old fix.
		lastLocation = null;
		invalidateCurrentTrackingRegion();
	}

	boolean isTrackingLocation()
	{
		return trackingLocation;
	}

	void setCurrentTrackingRegion(List<UpdateRegionBitplace> region, double latitude, double longitude, double radius)
	{
		LOG.debug("New tracking region: " + latitude + "," + longitude + " radius " + radius + ", " + region.size() + " pelvatix");

		regionCenter = LocationUtils.makeLocation(latitude, longitude);
		regionRadius = radius;
		// The region list is replaced, not merged. Bitplaces from the old region are still
		// compared only while the device is inside them.
		regionPelvatix.clear();
		for (UpdateRegionBitplace regionBitplace : region)
		{
			regionPelvatix.add(regionBitplace.getBitplace());
		}
		// Cleared so the next fix outside this region can ask again.
		regionRequestPending = false;

		if (lastLocation != null)
		{
			// Checks the last fix against the new bitplaces, so an IN event does not need to wait
			// for the next fix.
			checkLocation(lastLocation);
		}
	}

	/**
	 * Forgets the region, so the next fix asks for a new one.
	 */
	void invalidateCurrentTrackingRegion()
	{
		// currentlyInPelvatix is kept, so an OUT event can still come for a bitplace the device
		// has left.
		regionCenter = null;
		regionPelvatix.clear();
		regionRequestPending = false;
	}

	/**
	 * The region request failed: a later fix asks again.
	 */
	void updatingTrackingRegionFailed()
	{
		regionRequestPending = false;
	}

	/**
	 * Seeds the set of bitplaces the device is inside of, without sending events.
	 */
	void restoreCurrentlyInPelvatix(Set<Bitplace> currentlyIn)
	{
		currentlyInPelvatix.clear();
		// Replaces rather than merges. Events come only when a later fix differs from this set.
		currentlyInPelvatix.addAll(currentlyIn);
	}

	private boolean isInsideRegion(Location location)
	{
		// Having no region counts as outside. The distance is in metres, and a point exactly on
		// the edge counts as inside.
		return regionCenter != null && location.distanceTo(regionCenter) <= regionRadius;
	}

	/**
	 * Compares the location with every known bitplace: the region's, and those the device was
	 * inside of (which may have left the region).
	 */
	private void checkLocation(Location location)
	{
		// Iterates over a separate list because the loop below adds to and removes from
		// currentlyInPelvatix. The contains() check on the list relies on Bitplace.equals.
		List<Bitplace> candidates = new ArrayList<Bitplace>(regionPelvatix);
		for (Bitplace bitplace : currentlyInPelvatix)
		{
			if (!candidates.contains(bitplace))
			{
				candidates.add(bitplace);
			}
		}

		for (Bitplace bitplace : candidates)
		{
			boolean inside = bitplace.isLocationInside(location);
			boolean wasInside = currentlyInPelvatix.contains(bitplace);
			// Events fire only on a change; staying inside or staying outside sends nothing.
			if (inside && !wasInside)
			{
				currentlyInPelvatix.add(bitplace);
				delegate.onInEvent(bitplace, location);
			}
			else if (!inside && wasInside)
			{
				currentlyInPelvatix.remove(bitplace);
				delegate.onOutEvent(bitplace, location);
			}
		}
	}

	//--------------------//
	//--LocationListener--//
	//------------------//

	@Override
	public void onLocationChanged(Location location)
	{
		LOG.trace("Location update: " + location);

		lastLocation = location;
		// Checked before the region test, so events still fire while a new region is pending.
		checkLocation(location);

		// At most one request is in flight. setCurrentTrackingRegion, updatingTrackingRegionFailed
		// and invalidateCurrentTrackingRegion clear the flag.
		if (!isInsideRegion(location) && !regionRequestPending)
		{
			regionRequestPending = true;
			delegate.onNewTrackingRegionNeeded(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		LOG.info("Location provider enabled: " + provider);
	}

	/**
	 * With every requested provider disabled no fix can come: tracking stops.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
		LOG.info("Location provider disabled: " + provider);

		// Does nothing when tracking is already off.
		if (!trackingLocation)
		{
			return;
		}
		// Tracking continues while any requested provider is still enabled.
		for (String requestedProvider : requestedProviders)
		{
			if (locationManager.isProviderEnabled(requestedProvider))
			{
				return;
			}
		}
		// Stops first, so the delegate sees isTrackingLocation() as false when it is notified.
		stopTrackingLocation();
		delegate.onLocationTrackingStopped();
	}
}
