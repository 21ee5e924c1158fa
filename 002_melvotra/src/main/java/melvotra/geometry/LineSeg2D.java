package melvotra.geometry;

import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * A 2D line segment from p1 (t = 0) to p2 (t = 1); the points are kept, not copied.
 */
public class LineSeg2D extends AParametric2D implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Point2d p1, p2;

	public LineSeg2D(Point2d p1, Point2d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public IParametric2D reverse() {
		return new LineSeg2D(p2, p1);
	}

	@Override
	public IParametric2D subsegment(double t1, double t2) {
		return new LineSeg2D(Util2D.linePoint(p1, p2, t1), Util2D.linePoint(p1, p2, t2));
	}

	/**
	 * The crossing with the line l + s * d as {t, s}; none when the two run parallel or the
	 * crossing lies off this segment by more than threshold (in world units).
	 */
	@Override
	public List<double[]> getLineIsects(Point2d l, Vector2d d, double threshold) {
		List<double[]> isects = new ArrayList<double[]>();
		Vector2d r = Util2D.vector(p1, p2);
		// Parallel or zero-length pieces give no crossing. The test is for exact zero, so nearly
		// parallel ones give very large t and s.
		double den = Util2D.cross(r, d);
		if (den == 0)
			return isects;
		Vector2d q = Util2D.vector(p1, l);
		// Solves p1 + t r = l + s d with 2D cross products: t = (q x d) / (r x d), s = (q x r) /
		// (r x d).
		double t = Util2D.cross(q, d) / den;
		double s = Util2D.cross(q, r) / den;
		// The world-unit threshold is scaled into t by the segment length. NaN marks a crossing
		// dropped for lying too far off the segment.
		t = Util.clampTIfValid(t, 0, 1, threshold / r.length());
		if (!Double.isNaN(t))
			isects.add(new double[] { t, s });
		return isects;
	}

	@Override
	public void append(Path2D.Double path) {
		// Only p2 is added; path must already stand at p1.
		path.lineTo(p2.x, p2.y);
	}
}
