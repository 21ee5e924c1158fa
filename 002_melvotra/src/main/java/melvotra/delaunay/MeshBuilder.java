package melvotra.delaunay;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;

/**
 * Gathers constraint edges by their end points and builds a {@link Mesh} from them. End points
 * closer than the tolerance are taken as one point, the first one given.
 */
public class MeshBuilder {
    /**
     * Inclusive: points exactly the tolerance apart merge.
     */
    private final double d_tolerance;
    private final List<Point2d> d_points = new ArrayList<Point2d>();
    private final List<int[]> d_edges = new ArrayList<int[]>();

    public MeshBuilder(double tolerance) {
        d_tolerance = tolerance;
    }

    public void addEdge(Point2d a, Point2d b) {
        d_edges.add(new int[] { indexOf(a), indexOf(b) });
    }

    private int indexOf(Point2d p) {
        // The first stored point within tolerance wins, not the nearest one.
        for (int i = 0; i < d_points.size(); i++) {
            if (d_points.get(i).distance(p) <= d_tolerance)
                return i;
        }
        d_points.add(new Point2d(p));
        return d_points.size() - 1;
    }

    /**
     * A mesh holding the points, in the order first given, and the edges; edges whose ends came
     * together are left out.
     */
    public Mesh build() {
        Mesh m = new Mesh();
        for (Point2d p : d_points)
            m.addPoint(p.x, p.y);
        for (int[] e : d_edges) {
            // Edges whose two ends merged into one point are dropped here rather than passed on.
            if (e[0] != e[1])
                m.addEdge(e[0], e[1]);
        }
        return m;
    }
}
