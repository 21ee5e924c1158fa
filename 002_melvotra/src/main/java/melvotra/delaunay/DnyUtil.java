/*
 * Locates a point in a triangulation stored as flat int arrays: triangles holds three vertex
 * indices per triangle, and adjTris holds, for each edge slot, the number of the triangle across
 * that edge, with a negative value meaning no neighbor. findTriangle picks a start triangle,
 * either the one given or the best of a few seeded samples. It then walks from triangle to
 * triangle with a Handle, choosing each step by GeomTests.orient2d signs. It stops when the point
 * is inside a triangle, on an edge or on a vertex, or returns null when the walk leaves the mesh.
 * contains is a separate inclusive test that the unit tests use to confirm each result.
 */
package melvotra.delaunay;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.vecmath.Point2d;

import org.junit.Assert;
import org.junit.Test;

public class DnyUtil {

    /**
     * The overloads taking TriangulatorInfo wrap its point array as a list; the overloads without
     * a tri argument pass -1 so a start triangle is sampled.
     */
    public static FindResult findTriangle(final TriangulatorInfo input, final Point2d where) {
        return findTriangle(Arrays.asList(input.points), input.triangles, input.adjTris, where);
    }

    public static FindResult findTriangle(final TriangulatorInfo input, final Point2d where, final int tri) {
        return findTriangle(Arrays.asList(input.points), input.triangles, input.adjTris, where, tri);
    }

    public static FindResult findTriangle(final List<? extends Point2d> points, final int[] triangles, final int[] adjTris, final Point2d where) {
        return findTriangle(points, triangles, adjTris, where, -1);
    }

    /**
     * tri is a triangle number, not an array offset; -1 or any negative value asks for sampling.
     */
    public static FindResult findTriangle(final List<? extends Point2d> points, final int[] triangles, final int[] adjTris, final Point2d where, final int tri) {
        if (triangles.length == 0) return null;
        // Converts the triangle number to its offset in triangles; a negative value here is
        // replaced by the sampled offset below.
        int startTriIdx = tri * 3;
        final int triCount = triangles.length / 3;
        if (tri < 0) {
            // sample about cbrt(triCount) triangles and start from the one whose first vertex is closest
            int k = 0;
            while (k * k * k < triCount) k++;
            // With triCount 100, k ends at 5 because 4^3 = 64 < 100 <= 125, so five samples are
            // drawn, possibly with repeats.
            double bestD = Double.MAX_VALUE;
            int bestTriIdx = 0;
            // The fixed seed makes every call with the same mesh and point start from the same
            // triangle.
            final Random rand = new Random(0);
            for (int i=0; i<k; i++) {
                // floor(u * triCount) is in 0..triCount-1, so the offset is a multiple of 3 within
                // the array.
                final int triIdx = (int)(rand.nextDouble()*triCount) * 3;
                final double d = points.get(triangles[triIdx+0]).distanceSquared(where);
                if (d < bestD) {
                    bestD = d;
                    bestTriIdx = triIdx;
                }
            }
            startTriIdx = bestTriIdx;
        }
        // Only slots 0 and 1 are checked here; slot 2 becomes C and is checked on the first loop
        // pass.
        if (points.get(triangles[startTriIdx+0]).equals(where) ||
            points.get(triangles[startTriIdx+1]).equals(where))
            return new FindResult(startTriIdx/3, FindClass.ONVERT);

        Handle handle = new Handle(triangles, adjTris, startTriIdx, 0);

        // A negative result means where is strictly on the clockwise side of A→B, so the walk
        // first crosses that edge; moveToNeighbor then orients the new triangle so that the
        // crossed edge is its A→B edge.
        if (GeomTests.orient2d(
                points.get(handle.getA()),
                points.get(handle.getB()),
                where) < 0) {
            handle.moveToNeighbor(handle.getNeighborA());
        }

        // A negative tri means the walk stepped across an edge with no neighbor, so where lies
        // outside the mesh.
        while (handle.tri >= 0) {
            final Point2d a = points.get(handle.getA());
            final Point2d b = points.get(handle.getB());
            final Point2d c = points.get(handle.getC());
            if (c.equals(where)) {
                return new FindResult(handle.tri / 3, FindClass.ONVERT);
            }
            // Edge A→B is the edge just entered through, so only B→C and C→A are tested: bcap > 0
            // means where is beyond B→C, and cabp > 0 means it is beyond C→A.
            final double bcap = GeomTests.orient2d(c, b, where);
            final double cabp = GeomTests.orient2d(a, c, where);
            final boolean moveC;
            if (bcap > 0) {
                if (cabp > 0) {
                    // both sides are candidates: pick by direction relative to edge ab
                    final double dot = (c.x - where.x) * (b.x - a.x) + (c.y - where.y) * (b.y - a.y);
                    moveC = dot > 0;
                } else {
                    moveC = false;
                }
            } else {
                if (cabp > 0) {
                    moveC = true;
                } else {
                    // on edge if either test is == 0
                    final FindClass fc = bcap != 0 && cabp != 0 ? FindClass.INSIDE : FindClass.ONEDGE;
                    return new FindResult(handle.tri / 3, fc);
                }
            }
            if (moveC) {
                handle.moveToNeighbor(handle.getNeighborC());
            } else {
                handle.moveToNeighbor(handle.getNeighborB());
            }
        }
        return null;
    }

    /**
     * Takes a triangle number and resolves its three vertices through the triangles array.
     */
    public static boolean contains(final Point2d[] points, final int[] triangles, final int tri, final Point2d where) {
        final int triIdx = tri * 3;
        return contains(
                points[triangles[triIdx + 0]],
                points[triangles[triIdx + 1]],
                points[triangles[triIdx + 2]],
                where);
    }

    public static boolean contains(final Point2d va, final Point2d vb, final Point2d vc, final Point2d where) {
        final double left = GeomTests.orient2d(va, vb, where);
        final double right = GeomTests.orient2d(vb, vc, where);
        final double bottom = GeomTests.orient2d(vc, va, where);
        // Inclusive, so points on an edge or at a vertex count as contained.
        return left >= 0 && right >= 0 && bottom >= 0;
    }

    /**
     * Reads the values as x,y pairs; an odd count throws when the second index runs past the end.
     * Returns null if convex-hull triangulation fails.
     */
    private static TriangulatorInfo testTriangulate(double... data) {
        Mesh m = new Mesh();

        for (int i = 0; i < data.length;) {
            m.addPoint(data[i++], data[i++]);
        }

        if (!m.triangulateConvexHull(0)) return null;

        return m.getOutput(1);
    }

    @Test
    public void testFind1() {
        final TriangulatorInfo info = testTriangulate(0,0, 1,0, 1,1);
        Assert.assertNotNull(info);
        final Point2d where = new Point2d(0.6, 0.6);
        final FindResult fr = findTriangle(info, where);
        Assert.assertNotNull(fr);
        Assert.assertSame(0, fr.tri);
        Assert.assertTrue(contains(info.points, info.triangles, fr.tri, where));

        // The triangle covers only points with y <= x, so (0.4, 0.5) lies outside and the walk
        // must leave the mesh.
        Assert.assertNull(findTriangle(info, new Point2d(0.4, 0.5)));
    }

    @Test
    public void testFind2() {
        final TriangulatorInfo info = testTriangulate(0,0, 1,0, 1,1, .5,.5);
        Assert.assertNotNull(info);
        final Point2d where = new Point2d(0.6, 0.6);
        final FindResult fr = findTriangle(info, where);
        Assert.assertNotNull(fr);
        Assert.assertTrue(contains(info.points, info.triangles, fr.tri, where));

        Assert.assertNull(findTriangle(info, new Point2d(0.4, 0.5)));
    }


    @Test
    public void testFind3() {
        final double xmin = 1, xmax = 150;
        final double ymin = -29, ymax = 34;
        double xsize = xmax - xmin;
        double ysize = ymax - ymin;

        Mesh m = new Mesh();
        m.addPoint(xmin, ymin); // will be 0
        m.addPoint(xmax, ymin); // will be 1
        m.addPoint(xmax, ymax); // will be 2
        m.addPoint(xmin, ymax); // will be 3

        m.addEdge(0,1);
        m.addEdge(1,2);
        m.addEdge(2,3);
        m.addEdge(3,0);

        m.setMaxArea(xsize * ysize / 30);

        Assert.assertTrue(m.triangulateConvexHull(1, 30));

        final TriangulatorInfo out = m.getOutput(1);

        final Random r = new Random(0);

        // Each search starts from the previous hit, which exercises walks that begin from
        // arbitrary triangles.
        int lastTriIdx = -1;
        final int count = 100;
        for (int i=0; i<count; i++) {
            final double x = generateCoord(r, xmin, xsize);
            final double y = generateCoord(r, ymin, ysize);
            final Point2d point = new Point2d(x, y);
            final FindResult fr = findTriangle(out, point, lastTriIdx);
            Assert.assertNotNull(fr);
            Assert.assertTrue(contains(out.points, out.triangles, fr.tri, point));
            lastTriIdx = fr.tri;
        }

        // Both points lie outside the rectangle; one uses a given start and the other uses
        // sampling.
        Assert.assertNull(findTriangle(out, new Point2d(-30, 40), lastTriIdx));
        Assert.assertNull(findTriangle(out, new Point2d(200, 0)));
    }

    private static double generateCoord(final Random r, double min, double munge) {
        return min + munge * r.nextDouble();
    }

    public static class Handle {

        /**
         * Cyclic successor tables, so that orient plus one and orient plus two wrap within 0..2.
         */
        private static final int plus1mod3[] = { 1, 2, 0 };
        private static final int plus2mod3[] = { 2, 0, 1 };

        public final int[] tris;
        public final int[] adj;
        // these must always be kept consistent:
        public int tri;
        public int orient;

        public Handle(final int[] tris, final int[] adj, final int tri, final int orient) {
            this.tris = tris;
            this.adj = adj;
            this.tri = tri;
            this.orient = orient;
        }

        public int getA() {
            return tris[tri + orient];
        }

        public int getB() {
            return tris[tri + plus1mod3[orient]];
        }

        public int getC() {
            return tris[tri + plus2mod3[orient]];
        }

        /**
         * Returns the neighbor across edge A→B as an offset; a negative adjacency entry stays
         * negative after the *3, which ends the walk.
         */
        public int getNeighborA() {
            return adj[tri + orient] * 3;
        }

        public int getNeighborB() {
            return adj[tri + plus1mod3[orient]] * 3;
        }

        public int getNeighborC() {
            return adj[tri + plus2mod3[orient]] * 3;
        }

        /**
         * Finds the slot in newTri whose neighbor is the current triangle, so that the shared edge
         * becomes edge A→B. The search starts at 1 because a failed match falls back to 0 anyway.
         */
        public void moveToNeighbor(int newTri) {
            int newOrient = 0;
            if (newTri >= 0) {
                for (int i=1; i<3; i++) {
                    if (adj[newTri+i] * 3 == tri) {
                        newOrient = i;
                        break;
                    }
                }
            }
            tri = newTri;
            orient = newOrient;
        }
    }

    /**
     * ONVERT means where equals a triangle vertex, and ONEDGE means a tested edge gave an
     * orientation of exactly zero.
     */
    public enum FindClass {
        INSIDE,
        ONVERT,
        ONEDGE,
    }

    /**
     * tri is the triangle number, which is the array offset divided by 3.
     */
    public static class FindResult {
        public final int tri;
        public final FindClass where;

        public FindResult(final int tri, final FindClass where) {
            this.tri = tri;
            this.where = where;
        }
    }
}
