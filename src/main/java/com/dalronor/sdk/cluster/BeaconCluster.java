package com.dalronor.sdk.cluster;

/**
 * A set of beacons a scan listens for.
 */
public interface BeaconCluster {

	/**
	 * Called for every event dispatched to a scan that holds this cluster.
	 */
	boolean contains(BeaconId beaconId);

}
