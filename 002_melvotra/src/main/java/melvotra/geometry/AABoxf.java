package melvotra.geometry;

import java.io.Serializable;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Float form of {@link AABox}, for large search trees (see {@link RTreef}). A new box starts
 * inverted, like AABox.
 */
public class AABoxf implements ISearchVol, ITest<AABoxf>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Padding added to each extent so a flat box still has a nonzero volume that compares. A 2 x 3
	 * x 0 box gives about 6e-6 instead of 0.
	 */
	private static final double VOLUME_EPS = 1e-6;

	public float minx, miny, minz, maxx, maxy, maxz;

	public AABoxf() {
		// Inverted bounds: min is above any value and max below it, so the first add of a valid
		// box sets all six. isValid stays false until then.
		minx = miny = minz = Float.MAX_VALUE;
		maxx = maxy = maxz = -Float.MAX_VALUE;
	}

	public AABoxf(AABoxf b) {
		this(b.minx, b.miny, b.minz, b.maxx, b.maxy, b.maxz);
	}

	public AABoxf(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
		this.minx = minx;
		this.miny = miny;
		this.minz = minz;
		this.maxx = maxx;
		this.maxy = maxy;
		this.maxz = maxz;
	}

	/** The largest float not above d. */
	static float floor(double d) {
		// The cast rounds to the nearest float, which may lie on either side of d. Stepping one
		// float down (or up in ceil) makes float bounds enclose the double ones. For example,
		// (float) 0.1 is slightly above 0.1, so floor steps down.
		float f = (float) d;
		return f > d ? Math.nextDown(f) : f;
	}

	/** The smallest float not below d. */
	static float ceil(double d) {
		float f = (float) d;
		return f < d ? Math.nextUp(f) : f;
	}

	@Override
	public boolean isValid() {
		return minx <= maxx && miny <= maxy && minz <= maxz;
	}

	public void add(AABoxf b) {
		// A box inverted on any axis adds nothing, not even its valid axes.
		if (!b.isValid())
			return;
		minx = Math.min(minx, b.minx);
		miny = Math.min(miny, b.miny);
		minz = Math.min(minz, b.minz);
		maxx = Math.max(maxx, b.maxx);
		maxy = Math.max(maxy, b.maxy);
		maxz = Math.max(maxz, b.maxz);
	}

	@Override
	public void add(ISearchVol v) {
		// Throws ClassCastException for any other kind of volume.
		add((AABoxf) v);
	}

	@Override
	public double volumeEps() {
		if (!isValid())
			return 0;
		// Widened to double before subtracting, so the difference of two large floats is not
		// rounded again.
		return ((double) maxx - minx + VOLUME_EPS) * ((double) maxy - miny + VOLUME_EPS)
				* ((double) maxz - minz + VOLUME_EPS);
	}

	/**
	 * How box stands relative to this box: INSIDE if wholly within it, OUTSIDE if the two do not
	 * meet, else INTERSECTS.
	 */
	@Override
	public Containment test(AABoxf b) {
		// The comparisons are strict, so boxes that only share a face or corner count as meeting.
		if (b.maxx < minx || b.minx > maxx || b.maxy < miny || b.miny > maxy || b.maxz < minz || b.minz > maxz)
			return Containment.OUTSIDE;
		// A box equal to this one is INSIDE.
		if (b.minx >= minx && b.maxx <= maxx && b.miny >= miny && b.maxy <= maxy && b.minz >= minz && b.maxz <= maxz)
			return Containment.INSIDE;
		return Containment.INTERSECTS;
	}

	@Override
	public AABoxf clone() {
		return new AABoxf(this);
	}

	@Override
	public String toString() {
		return "AABoxf{(" + minx + ", " + miny + ", " + minz + ") --> (" + maxx + ", " + maxy + ", " + maxz + ")}";
	}
}
