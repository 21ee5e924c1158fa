package melvotra.scene3d.picking;

import melvotra.util.theUtil;

/**
 * Orders hits by radial distance from the ray, then by distance along it.
 */
public class RayPointProx implements Comparable<RayPointProx> {
	
	/**
	 * If two radial distances differ within this value, z-sort is used to break the tie.
	 */
	private static final double RDIST_EPSILON = 1e-9;
	
	/**
	 * If two z distances differ by this value or less, they are considered equal.
	 */
	private static final double ZDIST_EPSILON = 1e-6;
	
	private final double d_zDist;

	private final double d_rDist;

	public RayPointProx(double zDist, double rDist) {
		d_zDist = zDist;
		d_rDist = rDist;
	}

	@Override
	public int compareTo(RayPointProx o) {
		if (o == this) {
			return 0;
		}
		
		// Radial distances within 1e-9 count as tied and fall back to depth; for example, 0.5 and
		// 0.5000000001 compare by z.
		if (Math.abs(d_rDist - o.d_rDist) < RDIST_EPSILON) {
			// Depths within 1e-6 compare equal, so the ordering is tolerant rather than strictly
			// transitive.
			return theUtil.compare(d_zDist, o.d_zDist, ZDIST_EPSILON);
		} else if (d_rDist < o.d_rDist) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Distance along ray.
	 */
	public double getZDist() {
		return d_zDist;
	}
	
	/**
	 * Distance from closest point on ray to point specified when RayPointProx object is created.
	 */ 
	public double getRDist() {
		return d_rDist;
	}

}
