package melvotra.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Helpers for java.awt shapes placed in 3D: shape coordinates lie in the local z = 0 plane and
 * a local-to-world matrix moves them into place.
 */
public class ShapeUtil {

	/**
	 * The local point (x, y, 0) moved by lwXform.
	 */
	public static Point3d xform(Matrix4d lwXform, double x, double y) {
		// z is 0 because shapes lie in the local z = 0 plane. Transforming a Point3d applies the
		// matrix's translation as well.
		Point3d p = new Point3d(x, y, 0);
		lwXform.transform(p);
		return p;
	}

	/**
	 * The 2D point held at coords[i], coords[i + 1], as a path iterator fills them.
	 */
	public static Point2d extract2d(double[] coords, int i) {
		return new Point2d(coords[i], coords[i + 1]);
	}

	/**
	 * The point held at coords[i], coords[i + 1], moved into world space by lwXform.
	 */
	public static Point3d extract3d(Matrix4d lwXform, double[] coords, int i) {
		return xform(lwXform, coords[i], coords[i + 1]);
	}

	/**
	 * The world box of the shape's 2D bounds moved by lwXform.
	 */
	public static AABox getBounds(Shape shape, Matrix4d lwXform) {
		// All four corners are moved because a rotation can turn any corner into a world extreme.
		// Moving only min and max would miss that.
		Rectangle2D r = shape.getBounds2D();
		AABox box = new AABox();
		box.add(xform(lwXform, r.getMinX(), r.getMinY()));
		box.add(xform(lwXform, r.getMaxX(), r.getMinY()));
		box.add(xform(lwXform, r.getMaxX(), r.getMaxY()));
		box.add(xform(lwXform, r.getMinX(), r.getMaxY()));
		return box;
	}

	/**
	 * A path iterator with curves flattened into lines no farther than flatness from them.
	 */
	public static PathIterator getPathIterator(Shape shape, AffineTransform at, double flatness) {
		return shape.getPathIterator(at, flatness);
	}

	/**
	 * The piece of the curve from t1 to t2 (0 &lt;= t1 &lt;= t2 &lt;= 1), by de Casteljau
	 * splitting.
	 */
	public static QuadCurve2D subcurve(QuadCurve2D c, double t1, double t2) {
		double[] x = { c.getX1(), c.getCtrlX(), c.getX2() };
		double[] y = { c.getY1(), c.getCtrlY(), c.getY2() };
		// Example: t1 = 0.25 and t2 = 0.5 first keep 0..0.5, then cut that piece at 0.25 / 0.5 =
		// 0.5.
		subcurve(x, t1, t2);
		subcurve(y, t1, t2);
		return new QuadCurve2D.Double(x[0], y[0], x[1], y[1], x[2], y[2]);
	}

	/**
	 * The piece of the curve from t1 to t2 (0 &lt;= t1 &lt;= t2 &lt;= 1), by de Casteljau
	 * splitting.
	 */
	public static CubicCurve2D subcurve(CubicCurve2D c, double t1, double t2) {
		double[] x = { c.getX1(), c.getCtrlX1(), c.getCtrlX2(), c.getX2() };
		double[] y = { c.getY1(), c.getCtrlY1(), c.getCtrlY2(), c.getY2() };
		subcurve(x, t1, t2);
		subcurve(y, t1, t2);
		return new CubicCurve2D.Double(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3]);
	}

	/** Cuts the Bezier control values b, in place, to the range t1..t2. */
	private static void subcurve(double[] b, double t1, double t2) {
		// keep the part before t2
		if (t2 < 1)
			splitKeepFirst(b, t2);
		// then the part of that after t1, whose parameter is t1 / t2 there
		if (t1 > 0)
			splitKeepSecond(b, t2 == 0 ? 0 : t1 / t2);
	}

	/**
	 * Replaces b with the control values of the piece 0..t. After round k of de Casteljau, w[0] is
	 * the k-th new control value, and b[0] stays as it is.
	 */
	private static void splitKeepFirst(double[] b, double t) {
		int n = b.length;
		// A working copy, so w still holds the previous round while b is overwritten.
		double[] w = b.clone();
		for (int k = 1; k < n; k++) {
			for (int i = 0; i < n - k; i++)
				w[i] = w[i] + (w[i + 1] - w[i]) * t;
			b[k] = w[0];
		}
	}

	/**
	 * Keeps the piece t..1. After round k, w[n-1-k] is the last value of that round and becomes
	 * control value n-1-k, and b[n-1] stays as it is.
	 */
	private static void splitKeepSecond(double[] b, double t) {
		int n = b.length;
		double[] w = b.clone();
		for (int k = 1; k < n; k++) {
			for (int i = 0; i < n - k; i++)
				w[i] = w[i] + (w[i + 1] - w[i]) * t;
			b[n - 1 - k] = w[n - 1 - k];
		}
	}

	/**
	 * Writes a shape as its path: whether it is an Area, the winding rule, then each segment's
	 * type and coordinates, ended by -1.
	 */
	public static void writeShape(ObjectOutputStream out, Shape shape) throws IOException {
		// Only the path is written, so an Area is stored as a flag and rebuilt from the path on
		// reading.
		out.writeBoolean(shape instanceof Area);
		PathIterator it = shape.getPathIterator(null);
		out.writeInt(it.getWindingRule());
		double[] c = new double[6];
		for (; !it.isDone(); it.next()) {
			// currentSegment fills only as many of the six values as the type uses, and coordCount
			// writes exactly those.
			int type = it.currentSegment(c);
			out.writeInt(type);
			for (int i = 0; i < coordCount(type); i++)
				out.writeDouble(c[i]);
		}
		// -1 is no PathIterator segment type, so readShape stops on it.
		out.writeInt(-1);
	}

	/**
	 * Reads a shape written by writeShape: a Path2D.Double, or an Area if one was written.
	 */
	public static Shape readShape(ObjectInputStream in) throws IOException {
		boolean area = in.readBoolean();
		// This is the winding rule from writeShape. Path2D rejects any value other than
		// WIND_EVEN_ODD or WIND_NON_ZERO.
		Path2D.Double path = new Path2D.Double(in.readInt());
		double[] c = new double[6];
		for (int type = in.readInt(); type != -1; type = in.readInt()) {
			for (int i = 0; i < coordCount(type); i++)
				c[i] = in.readDouble();
			switch (type) {
			case PathIterator.SEG_MOVETO: path.moveTo(c[0], c[1]); break;
			case PathIterator.SEG_LINETO: path.lineTo(c[0], c[1]); break;
			case PathIterator.SEG_QUADTO: path.quadTo(c[0], c[1], c[2], c[3]); break;
			case PathIterator.SEG_CUBICTO: path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
			case PathIterator.SEG_CLOSE: path.closePath(); break;
			// An unknown type has already read no coordinates, because coordCount gives 0 for it.
			default: throw new IOException("bad path segment type " + type);
			}
		}
		return area ? new Area(path) : path;
	}

	private static int coordCount(int segType) {
		switch (segType) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO: return 2;
		case PathIterator.SEG_QUADTO: return 4;
		case PathIterator.SEG_CUBICTO: return 6;
		// SEG_CLOSE carries no coordinates.
		default: return 0;
		}
	}
}
