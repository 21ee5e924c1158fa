package melvotra.geometry;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * Base of 2D parametric curves, giving segment crossings from line crossings.
 */
public abstract class AParametric2D implements IParametric2D {

	/**
	 * Crossings with the segment p1-p2, each as {t on this curve, s on the segment}, s running
	 * from 0 at p1 to 1 at p2. Crossings of the segment's line beyond its ends by more than
	 * threshold (in world units) are dropped; those within it are clamped onto the end.
	 */
	public List<double[]> getLinesegIsects(Point2d p1, Point2d p2, double threshold) {
		Vector2d d = Util2D.vector(p1, p2);
		List<double[]> isects = new ArrayList<double[]>();
		double len = d.length();
		// A zero-length segment has no crossings; returning here also keeps len out of the
		// division below.
		if (len == 0)
			return isects;
		// The tolerance is turned from world units into segment parameter. With len 10 and
		// threshold 0.5, sTol is 0.05, so s from -0.05 to 1.05 is kept.
		double sTol = threshold / len;
		for (double[] isect : getLineIsects(p1, d, threshold)) {
			double s = isect[1];
			if (s < -sTol || s > 1 + sTol)
				continue;
			isect[1] = Math.max(0, Math.min(1, s));
			isects.add(isect);
		}
		return isects;
	}
}
