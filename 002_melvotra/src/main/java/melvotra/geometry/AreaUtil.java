package melvotra.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;

import javax.vecmath.Point2d;

import melvotra.delaunay.Mesh;
import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;

public class AreaUtil {

	/**
	 * Triangulates an area: its outline, flattened to within flatness and moved by at (may be
	 * null), is filled by the even-odd rule. Points within tolerance are taken as one. An area
	 * that cannot be triangulated gives no triangles.
	 */
	public static TriangulatorInfo triangulate(Area area, AffineTransform at, double flatness, double tolerance) {
		MeshBuilder mb = new MeshBuilder(tolerance);
		double[] c = new double[6];
		Point2d start = null, last = null;
		// A flattening iterator turns curves into lines, so only MOVETO, LINETO and CLOSE arrive
		// here.
		for (PathIterator it = area.getPathIterator(at, flatness); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				start = last = new Point2d(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				Point2d p = new Point2d(c[0], c[1]);
				mb.addEdge(last, p);
				last = p;
				break;
			case PathIterator.SEG_CLOSE:
				// No closing edge when the subpath already ends at its start; Point2d.equals
				// compares by value.
				if (last != null && !last.equals(start))
					mb.addEdge(last, start);
				// After a close, the current point returns to the subpath start, as PathIterator
				// defines.
				last = start;
				break;
			}
		}
		Mesh m = mb.build();
		m.triangulateEvenOdd(0, 0);
		return m.getOutput();
	}
}
