package melvotra.geometry;

import java.awt.geom.Path2D;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * A 2D curve P(t) for t from 0 (start) to 1 (end).
 */
public interface IParametric2D {

	/**
	 * The same curve run from end to start.
	 */
	public IParametric2D reverse();

	/**
	 * The piece of this curve from t1 to t2; when t2 &lt; t1 the piece runs backward.
	 */
	public IParametric2D subsegment(double t1, double t2);

	/**
	 * Crossings with the infinite line l + s * d, each as {t on this curve, s on the line}.
	 */
	public List<double[]> getLineIsects(Point2d l, Vector2d d, double threshold);

	/**
	 * Adds this curve to path, which must already end at the curve's start.
	 */
	public void append(Path2D.Double path);
}
