package melvotra.delaunay;

import javax.vecmath.Point2d;

import org.junit.Assert;
import org.junit.Test;

public class MeshTest {

    private static double area(TriangulatorInfo info) {
        double sum = 0;
        for (int i = 0; i < info.triangles.length; i += 3) {
            sum += GeomTests.orient2d(info.points[info.triangles[i]], info.points[info.triangles[i + 1]],
                    info.points[info.triangles[i + 2]]) / 2;
        }
        return sum;
    }

    private static void loop(MeshBuilder mb, double... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int j = (i + 2) % xy.length;
            mb.addEdge(new Point2d(xy[i], xy[i + 1]), new Point2d(xy[j], xy[j + 1]));
        }
    }

    /** An inner loop is a hole; an edge given twice neither bounds nor fills anything. */
    @Test
    public void testEvenOddHole() {
        MeshBuilder mb = new MeshBuilder(1e-06);
        loop(mb, 0, 0, 4, 0, 4, 4, 0, 4);
        loop(mb, 1, 1, 1, 3, 3, 3, 3, 1);
        mb.addEdge(new Point2d(0, 0), new Point2d(1, 1));
        mb.addEdge(new Point2d(1, 1), new Point2d(0, 0));
        Mesh m = mb.build();
        Assert.assertTrue(m.triangulateEvenOdd(0, 0));
        Assert.assertEquals(12, area(m.getOutput()), 1e-9);
    }

    /** A point on a corner of the hint triangle is found on a vertex, as it is without a hint. */
    @Test
    public void testFindVertexWithHint() {
        Mesh m = new Mesh();
        m.addPoint(0, 0);
        m.addPoint(1, 0);
        m.addPoint(1, 1);
        Assert.assertTrue(m.triangulateConvexHull(0));
        TriangulatorInfo info = m.getOutput(1);
        for (int i = 0; i < 3; i++) {
            Point2d corner = info.points[info.triangles[i]];
            Assert.assertEquals(DnyUtil.FindClass.ONVERT, DnyUtil.findTriangle(info, corner, 0).where);
        }
    }
}
