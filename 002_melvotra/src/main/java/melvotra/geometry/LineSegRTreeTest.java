package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Tests boxes against a line segment: a box the segment passes through INTERSECTS, any other is
 * OUTSIDE. Used to walk a search tree along a pick ray.
 */
public class LineSegRTreeTest implements ITest<AABox> {
	/**
	 * Kept, not copied.
	 */
	private final Point3d d_p1;
	private final Vector3d d_dir;

	public LineSegRTreeTest(Point3d p1, Point3d p2) {
		d_p1 = p1;
		// Not normalised, so t from 0 to 1 spans exactly p1 to p2.
		d_dir = Util3D.vector(p1, p2);
	}

	@Override
	public Containment test(AABox box) {
		if (!box.isValid())
			return Containment.OUTSIDE;
		double[] ts = Inter3D.lineAABoxIsect(d_p1, d_dir, box.getMin(), box.getMax(), 1e-12);
		// The box's entry-exit interval must overlap 0..1. This test never returns INSIDE.
		if (ts == null || ts[1] < 0 || ts[0] > 1)
			return Containment.OUTSIDE;
		return Containment.INTERSECTS;
	}
}
