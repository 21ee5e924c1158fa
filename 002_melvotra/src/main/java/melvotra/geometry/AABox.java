package melvotra.geometry;

import java.io.Serializable;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Axis aligned box kept as a min corner and a max corner. A new box starts inverted, min at
 * +MAX_VALUE and max at -MAX_VALUE, so it is not valid until the first add sets both corners.
 * <p>The corner accessors name each axis in x, y, z order, m for its min and M for its max: mMm()
 * is (min x, max y, min z).</p>
 */
public class AABox implements ISearchVol, ITest<AABox>, Serializable {
	private static final long serialVersionUID = 1L;

	/** Padding given to each extent by volumeEps, so flat boxes still have a volume. */
	private static final double VOLUME_EPS = 1e-6;

	/**
	 * Final, so the live corners handed out by getMin and getMax stay tied to this box.
	 */
	private final Point3d d_min = new Point3d();
	private final Point3d d_max = new Point3d();

	public AABox() {
		reset();
	}

	public AABox(AABox box) {
		set(box.d_min, box.d_max);
	}

	/**
	 * A box holding the single point p.
	 */
	public AABox(Point3d p) {
		set(p, p);
	}

	/**
	 * The corners are copied as given; they are not reordered.
	 */
	public AABox(Point3d min, Point3d max) {
		set(min, max);
	}

	/**
	 * No reordering; min above max on an axis makes the box invalid.
	 */
	public AABox(double minx, double miny, double minz, double maxx, double maxy, double maxz) {
		d_min.set(minx, miny, minz);
		d_max.set(maxx, maxy, maxz);
	}

	public void set(Point3d min, Point3d max) {
		d_min.set(min);
		d_max.set(max);
	}

	/**
	 * Back to the inverted, empty box.
	 */
	public void reset() {
		// MAX_VALUE rather than infinity, so isInfinite is false for an empty box and the first
		// point replaces both corners on every axis.
		d_min.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		d_max.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	/**
	 * False for the empty box; a flat box (min equal to max on an axis) is valid.
	 */
	public boolean isValid() {
		// A NaN coordinate also makes the box invalid, since every comparison with it is false.
		return d_min.x <= d_max.x && d_min.y <= d_max.y && d_min.z <= d_max.z;
	}

	public boolean isInfinite() {
		return Double.isInfinite(d_min.x) || Double.isInfinite(d_min.y) || Double.isInfinite(d_min.z)
				|| Double.isInfinite(d_max.x) || Double.isInfinite(d_max.y) || Double.isInfinite(d_max.z);
	}

	/**
	 * Returns the live corner, not a copy; changing it changes the box.
	 */
	public Point3d getMin() {
		return d_min;
	}

	public Point3d getMax() {
		return d_max;
	}

	public double getMinX() { return d_min.x; }
	public double getMinY() { return d_min.y; }
	public double getMinZ() { return d_min.z; }
	public double getMaxX() { return d_max.x; }
	public double getMaxY() { return d_max.y; }
	public double getMaxZ() { return d_max.z; }

	/** Extent along x. */
	public double getWidth() {
		return d_max.x - d_min.x;
	}

	/** Extent along y. */
	public double getDepth() {
		return d_max.y - d_min.y;
	}

	/** Extent along z. */
	public double getHeight() {
		return d_max.z - d_min.z;
	}

	public Point3d getCenter() {
		return new Point3d(
				0.5 * (d_min.x + d_max.x),
				0.5 * (d_min.y + d_max.y),
				0.5 * (d_min.z + d_max.z));
	}

	public Point3d mmm() { return new Point3d(d_min.x, d_min.y, d_min.z); }
	public Point3d Mmm() { return new Point3d(d_max.x, d_min.y, d_min.z); }
	public Point3d mMm() { return new Point3d(d_min.x, d_max.y, d_min.z); }
	public Point3d MMm() { return new Point3d(d_max.x, d_max.y, d_min.z); }
	public Point3d mmM() { return new Point3d(d_min.x, d_min.y, d_max.z); }
	public Point3d MmM() { return new Point3d(d_max.x, d_min.y, d_max.z); }
	public Point3d mMM() { return new Point3d(d_min.x, d_max.y, d_max.z); }
	public Point3d MMM() { return new Point3d(d_max.x, d_max.y, d_max.z); }

	/**
	 * The eight corners, as new points: the min z face counter-clockwise seen from +z (mmm, Mmm,
	 * MMm, mMm), then the max z face in the same order, so corner i and i + 4 share an x,y edge.
	 */
	public Point3d[] getVerts() {
		return new Point3d[] { mmm(), Mmm(), MMm(), mMm(), mmM(), MmM(), MMM(), mMM() };
	}

	/**
	 * The six faces in the order min x, max x, min y, max y, min z, max z. The corners of each
	 * face run counter-clockwise seen from outside the box, so a plane through them faces out.
	 */
	public Point3d[][] getFaces() {
		return new Point3d[][] {
				{ mmm(), mmM(), mMM(), mMm() },
				{ Mmm(), MMm(), MMM(), MmM() },
				{ mmm(), Mmm(), MmM(), mmM() },
				{ mMm(), mMM(), MMM(), MMm() },
				{ mmm(), mMm(), MMm(), Mmm() },
				{ mmM(), MmM(), MMM(), mMM() } };
	}

	public void addPoint(double x, double y, double z) {
		// Two separate tests rather than else-if, so the first point sets both min and max.
		if (x < d_min.x) d_min.x = x;
		if (x > d_max.x) d_max.x = x;
		if (y < d_min.y) d_min.y = y;
		if (y > d_max.y) d_max.y = y;
		if (z < d_min.z) d_min.z = z;
		if (z > d_max.z) d_max.z = z;
	}

	/**
	 * Grows the box just enough to hold p, each axis on its own.
	 */
	public void add(Point3d p) {
		addPoint(p.x, p.y, p.z);
	}

	public void add(Point3d... points) {
		for (Point3d p : points)
			add(p);
	}

	public void add(Collection<? extends Point3d> points) {
		for (Point3d p : points)
			add(p);
	}

	/**
	 * Grows the box to hold box; an empty box adds nothing.
	 */
	public void add(AABox box) {
		if (!box.isValid())
			return;
		add(box.d_min);
		add(box.d_max);
	}

	@Override
	public void add(ISearchVol v) {
		add((AABox) v);
	}

	/**
	 * Moves only the min corner; the max corner keeps its value.
	 */
	public void addForMin(Point3d p) {
		if (p.x < d_min.x) d_min.x = p.x;
		if (p.y < d_min.y) d_min.y = p.y;
		if (p.z < d_min.z) d_min.z = p.z;
	}

	public void addForMax(Point3d p) {
		if (p.x > d_max.x) d_max.x = p.x;
		if (p.y > d_max.y) d_max.y = p.y;
		if (p.z > d_max.z) d_max.z = p.z;
	}

	/**
	 * Replaces untouched axes with -size..size (xySize for x and y, zSize for z), and pads a box
	 * of no extent on all three axes by the same sizes on every side.
	 */
	public AABox ensureValidSize(double xySize, double zSize) {
		// Untouched axes are found by the reset values; an empty box with (10, 5) becomes -10..10
		// in x and y and -5..5 in z.
		if (d_min.x == Double.MAX_VALUE) d_min.x = -xySize;
		if (d_max.x == -Double.MAX_VALUE) d_max.x = xySize;
		if (d_min.y == Double.MAX_VALUE) d_min.y = -xySize;
		if (d_max.y == -Double.MAX_VALUE) d_max.y = xySize;
		if (d_min.z == Double.MAX_VALUE) d_min.z = -zSize;
		if (d_max.z == -Double.MAX_VALUE) d_max.z = zSize;
		// A single-point box at (1, 2, 3) with (10, 5) becomes -9..11, -8..12, -2..8.
		if (d_max.x == d_min.x && d_max.y == d_min.y && d_max.z == d_min.z) {
			d_min.x -= xySize; d_max.x += xySize;
			d_min.y -= xySize; d_max.y += xySize;
			d_min.z -= zSize; d_max.z += zSize;
		}
		return this;
	}

	/**
	 * True if p lies outside the box.
	 */
	public boolean cull(Point3d p) {
		// Points on the boundary are inside.
		return p.x < d_min.x || p.x > d_max.x
			|| p.y < d_min.y || p.y > d_max.y
			|| p.z < d_min.z || p.z > d_max.z;
	}

	/**
	 * How box stands relative to this box: INSIDE if wholly within it, OUTSIDE if the two do not
	 * meet, else INTERSECTS. Touching boxes meet.
	 */
	@Override
	public Containment test(AABox box) {
		// An empty box passed in is OUTSIDE any valid box, since its max lies below every min.
		if (box.d_max.x < d_min.x || box.d_min.x > d_max.x
				|| box.d_max.y < d_min.y || box.d_min.y > d_max.y
				|| box.d_max.z < d_min.z || box.d_min.z > d_max.z)
			return Containment.OUTSIDE;
		if (box.d_min.x >= d_min.x && box.d_max.x <= d_max.x
				&& box.d_min.y >= d_min.y && box.d_max.y <= d_max.y
				&& box.d_min.z >= d_min.z && box.d_max.z <= d_max.z)
			return Containment.INSIDE;
		return Containment.INTERSECTS;
	}

	/**
	 * Replaces this box by the box holding its eight corners transformed by m.
	 */
	public void transformEq(Matrix4d m) {
		// Without this, an empty box's corners at MAX_VALUE would be transformed.
		if (!isValid())
			return;
		Point3d[] verts = getVerts();
		// getVerts has already copied the corners, so resetting here loses nothing.
		reset();
		for (Point3d v : verts) {
			// Transformed as points, translation included; the copies are changed, not the
			// corners.
			m.transform(v);
			add(v);
		}
	}

	@Override
	public double volumeEps() {
		if (!isValid())
			return 0;
		// A flat 2 x 3 x 0 box gives about 6e-6, so flat boxes still order by area.
		return (getWidth() + VOLUME_EPS) * (getDepth() + VOLUME_EPS) * (getHeight() + VOLUME_EPS);
	}

	/**
	 * The float box that encloses this one: each corner is rounded outward.
	 */
	public AABoxf toAABoxf() {
		return new AABoxf(
				AABoxf.floor(d_min.x), AABoxf.floor(d_min.y), AABoxf.floor(d_min.z),
				AABoxf.ceil(d_max.x), AABoxf.ceil(d_max.y), AABoxf.ceil(d_max.z));
	}

	@Override
	public AABox clone() {
		return new AABox(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AABox))
			return false;
		AABox b = (AABox) obj;
		return d_min.equals(b.d_min) && d_max.equals(b.d_max);
	}

	@Override
	public int hashCode() {
		// Built from the same corners as equals, so equal boxes hash alike.
		return d_min.hashCode() * 31 + d_max.hashCode();
	}

	@Override
	public String toString() {
		return "AABox{" + d_min + " --> " + d_max + "}";
	}
}
