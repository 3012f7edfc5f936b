package com.dalronor.sdk.cluster;

/**
 * Works like an IP netmask over the 160 bits UUID(128) . major(16) . minor(16): a beacon belongs to
 * the cluster when its first {@code netmask} bits equal those of the base id. So 128 matches every
 * beacon with the base UUID, 144 also requires the major, and 160 is the base beacon alone.
 */
public final class NetmaskBeaconCluster implements BeaconCluster {

	final BeaconId baseId;
	final int netmask;

	public NetmaskBeaconCluster(final BeaconId baseId, final int netmask) {
		this.baseId = baseId;
		this.netmask = netmask;
	}

	@Override
	public boolean contains(final BeaconId beaconId) {
		// Each word gets the netmask minus the bits in front of it. With netmask 144, both UUID
		// words get 144 and 80 bits, so they are compared whole, and the tail gets 16 bits, the
		// major alone.
		return matches(baseId.getUuid().getMostSignificantBits(), beaconId.getUuid().getMostSignificantBits(), netmask)
				&& matches(baseId.getUuid().getLeastSignificantBits(), beaconId.getUuid().getLeastSignificantBits(), netmask - 64)
				&& matches(tail(baseId), tail(beaconId), netmask - 128);
	}

	/**
	 * Major and minor as the top 32 bits of a 64 bit word.
	 */
	private static long tail(final BeaconId beaconId) {
		// Masked to 16 bits, so only the low 16 bits of major and minor take part. The low 32 bits
		// of the word are zero, so a netmask above 160 acts like 160.
		return (((long) (beaconId.getMajorId() & 0xFFFF)) << 48) | (((long) (beaconId.getMinorId() & 0xFFFF)) << 32);
	}

	/**
	 * Compares the first {@code bits} bits of two 64 bit words; 0 or fewer bits always match.
	 */
	private static boolean matches(final long a, final long b, final int bits) {
		if (bits <= 0) {
			return true;
		}
		if (bits >= 64) {
			return a == b;
		}
		// For bits = 16 the mask is 0xFFFF000000000000.
		long mask = -1L << (64 - bits);
		return (a & mask) == (b & mask);
	}

}
