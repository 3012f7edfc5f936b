/*
 * Checks NetmaskBeaconCluster.contains against prefixes of 128, 144, 160 and 120 bits, counted
 * over the 16-byte UUID followed by the 16-bit major and the 16-bit minor.
 */
package com.dalronor.sdk.cluster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

public class NetmaskBeaconClusterTest {
	static final UUID REGION = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

	@Test
	public void theNetmaskSetsHowManyLeadingBitsOfUuidMajorAndMinorMustMatch() {
		BeaconId base = new BeaconId(REGION, 1, 1);
		// 128 bits cover the UUID alone, so any major and minor match, but a UUID that differs
		// only in its last bit does not.
		NetmaskBeaconCluster region = new NetmaskBeaconCluster(base, 128);
		assertTrue(region.contains(new BeaconId(REGION, 7, 0xffff)));
		assertFalse(region.contains(new BeaconId(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893f"), 1, 1)));

		// 128 + 16 = 144 adds the major to the prefix; 144 + 16 = 160 covers the whole id and
		// leaves nothing free.
		NetmaskBeaconCluster major = new NetmaskBeaconCluster(base, 144);
		assertTrue(major.contains(new BeaconId(REGION, 1, 9)));
		assertFalse(major.contains(new BeaconId(REGION, 2, 1)));

		NetmaskBeaconCluster exact = new NetmaskBeaconCluster(base, 160);
		assertTrue(exact.contains(base));
		assertFalse(exact.contains(new BeaconId(REGION, 1, 2)));

		// a mask inside the UUID's second half leaves its last byte free
		assertTrue(new NetmaskBeaconCluster(base, 120).contains(new BeaconId(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e08900"), 5, 5)));
	}
}
