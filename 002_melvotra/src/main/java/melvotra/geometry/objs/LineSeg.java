package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class LineSeg extends ACurve implements ICurve {
	static final long serialVersionUID = 1L;
	public final Point3d p1;
	public final Point3d p2;

	public LineSeg(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LineSeg)) {
			return false;
		}
		return equals((LineSeg)o, true);
	}

	/**
	 * Compare for geometric equality, possibly neglecting point order (i.e. direction)
	 * @param o Object to compare to.
	 * @param ordered {@code true} => AB and BA are not equal; only p1 equals other.p1 and p2 equals other.p2.<br>
	 * 			      {@code false} => AB is equal to BA
	 */
	public boolean equals(LineSeg o, boolean ordered) {
		if (o == this) {
			return true;
		}
		if (!ordered) {
			return (p1.equals(o.p1) && p2.equals(o.p2)) || (p1.equals(o.p2) && p2.equals(o.p1));
		}
		return p1.equals(o.p1) && p2.equals(o.p2);
	}

	public double getT(Point3d point) {
		return Util3D.tOnLineSeg(p1, p2, point);
	}

	/**
	 * Use the HashPool to create a new {@link LineSeg} optimized for assumption of shared data.<br>
	 * The {@link Point3d} endpoints in the {@link LineSeg} are replaced by 
	 * the shared {@link Point3d} instances from the pool.
	 */
	@Override
	public LineSeg optimize(HashPool<Point3d> pool) {
		Point3d p1 = pool.getExisting(this.p1);
		Point3d p2 = pool.getExisting(this.p2);
		// Reuse this instance only when both pooled endpoints are the very same objects already
		// held, so callers can test identity to see whether anything changed.
		if (p1 == this.p1 && p2 == this.p2) {
			return this;
		}
		return new LineSeg(p1, p2);
	}
	
	@Override
	/**
	 * Bounds the line by adding both endpoints to the box.
	 * @see ICurve#getBoundingBox(AABox)
	 */
	public AABox getBoundingBox(AABox box) {
		box.add(p1);
		box.add(p2);
		return box;
	}

	public Vector3d getTangent(double t, Orient orientation, boolean normalized) {
		Vector3d tangent;
		switch (orientation) {
		case POSITIVE:
			tangent = Util3D.vector(p1, p2);
			break;
		// Every orientation other than POSITIVE gives the reversed direction, p2 minus p1.
		default:
			tangent = Util3D.vector(p2, p1);
			break;
		}
		// A zero-length segment gives a zero tangent, and normalizing it does not give a unit
		// vector.
		if (normalized) {
			tangent.normalize();
		}

		return tangent;
	}

	public Point3d evaluate(double t) {
		// The exact endpoints are copied for t of 0 and 1, so no interpolation rounding enters;
		// the copy keeps callers from mutating the shared endpoint.
		if (t == 0) {
			return new Point3d(p1);
		}
		if (t == 1) {
			return new Point3d(p2);
		}
		return Util3D.linesegPoint(p1, p2, t);
	}

	public LineSeg negate() {
		return new LineSeg(p2, p1);
	}

	public LineSeg trim(double t1, double t2) {
		// The full range returns this same instance, not a copy, so the result may share its
		// endpoints with other segments.
		if (t1 == 0.0 && t2 == 1.0) {
			return this;
		}
		return new LineSeg(evaluate(t1), evaluate(t2));
	}

	public double length() {
		return p1.distance(p2);
	}

	/**
	 * @return Length squared.
	 */
	public double lengthSq() {
		return p1.distanceSquared(p2);
	}

	public IDOG getDOG() {
		return IDOG.FREE;
	}

	public LineSeg transform(Matrix4d xform) {
		return new LineSeg(
				Util3D.xform(xform, p1),
				Util3D.xform(xform, p2));
	}

	public Mesh getSegments(double maxAng) {
		Point3d[] verts = {p1, p2};
		int[] indices = {0, 1};
		return new Mesh(verts, indices, Mesh.PT_LINESEGS); 
	}

	public boolean intersectsBox(IIsectFilter intFilter, Box3d box) {
		return true;
	}

	public void pickPoints(IIsectCollector ic, IIsectFilter filt, Object owner, Point3d rayPos, Point3d rayEnd,
			Vector3d rayDir, ITest<AABox> t) throws HaltException {

		if (filt.acceptGeomType(GeomType.VERTEX)) {
			ic.add(owner, p1, GeomType.VERTEX);
			ic.add(owner, p2, GeomType.VERTEX);
		}

		// Only the segment parameter ts[1] is used, so the reported point always lies on this
		// segment and never on the ray.
		if (filt.acceptGeomType(GeomType.EDGE)) {
			double[] ts = Inter3D.lineSegLineSegProximityT(
					rayPos, rayEnd, p1, p2, 1e-06);
			if (ts != null) {
				Point3d iPoint = Util3D.linesegPoint(p1, p2, ts[1]);
				ic.add(owner, iPoint, GeomType.EDGE);
			}
		}
	}

	/**
	 * The tolerance is not used; the result is always the nearest point on the segment, clamped to
	 * the endpoints.
	 */
	public Point3d project(Point3d target, double tol) {
		return Inter3D.nearestPointOnLineSeg(p1, p2, target);
	}


}
