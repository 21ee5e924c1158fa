package melvotra.geometry;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Assert;
import org.junit.Test;

import melvotra.geometry.search.CollResult;

public class GeometryTest {

    /** A float R-tree finds the boxes a query box meets, and no others, after splits. */
    @Test
    public void testRTreeFind() {
        RTreef<String> tree = new RTreef<String>(2, 4);
        for (int i = 0; i < 10; i++) {
            // Box i spans x from i to i + 0.5, so the ten boxes are separated by gaps of 0.5.
            tree.insert(new AABox(i, 0, 0, i + 0.5, 1, 1).toAABoxf(), "b" + i);
        }
        List<String> found = new ArrayList<String>();
        // The query's x range 2.2..4.1 meets boxes 2 (2..2.5), 3 and 4 (4..4.5). Box 1 ends at 1.5
        // and box 5 starts at 5, and y and z overlap for every box.
        tree.find(new AABox(2.2, 0.5, 0.5, 4.1, 2, 2).toAABoxf(), new CollResult<String, String>(found));
        // Sorting lets the check ignore the order in which find reports hits.
        java.util.Collections.sort(found);
        Assert.assertEquals(java.util.Arrays.asList("b2", "b3", "b4"), found);
    }

    /** A frustum given with either winding holds the points between its faces. */
    @Test
    public void testBox3dContains() {
        Point3d[] c = new AABox(0, 0, 0, 1, 2, 3).getVerts();
        Box3d ccw = new Box3d(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]);
        // The same eight corners with each face's four listed in reverse order, giving the
        // opposite winding.
        Box3d cw = new Box3d(c[3], c[2], c[1], c[0], c[7], c[6], c[5], c[4]);
        for (Box3d b : new Box3d[] { ccw, cw }) {
            Assert.assertTrue(b.contains(new Point3d(0.5, 1, 1.5)));
            Assert.assertFalse(b.contains(new Point3d(0.5, 1, 3.5)));
        }
    }
}
