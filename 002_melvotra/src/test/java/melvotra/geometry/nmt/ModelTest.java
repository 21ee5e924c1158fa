package melvotra.geometry.nmt;

import javax.vecmath.Point3d;

import org.junit.Assert;
import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;

public class ModelTest {

    /**
     * Every face gets its own plane and is tagged with group, which testMergeSharesFaces later
     * reads back.
     */
    private static Model box(AABox b, int group) {
        Model m = new Model();
        for (Point3d[] face : b.getFaces()) {
            Assert.assertTrue(m.addPolygonFace(group, new Plane3d(face), face));
        }
        return m;
    }

    /** A box with a box-shaped bite taken out of one side keeps the rest and loses the bite. */
    @Test
    public void testSubtractSolids() {
        Model a = box(new AABox(0, 0, 0, 2, 2, 2), 1);
        // b reaches past a's x = 2 side, so inside a the bite is x 1..2, y 0.5..1.5, z 0.5..1.5.
        Model b = box(new AABox(1, 0.5, 0.5, 3, 1.5, 1.5), 2);
        Assert.assertEquals(6, a.getFaces().size());
        Assert.assertTrue(a.contains(new Point3d(1.5, 1, 1)));

        Model r = BooleanOp.subtract(a, true, b, true);
        Assert.assertNotSame(a, r);
        Assert.assertTrue(r.contains(new Point3d(0.5, 1, 1)));
        // This point has the bite's x but lies at y 0.25, below the bite's 0.5, so it stays
        // inside.
        Assert.assertTrue(r.contains(new Point3d(1.5, 0.25, 1)));
        Assert.assertFalse(r.contains(new Point3d(1.5, 1, 1)));
        // 2.5 was only ever inside b, which is subtracted rather than added.
        Assert.assertFalse(r.contains(new Point3d(2.5, 1, 1)));
        // the inputs are left as they were
        Assert.assertTrue(a.contains(new Point3d(1.5, 1, 1)));
    }

    /** A point inside the solid on the plane of a face, but off that face, is still inside. */
    @Test
    public void testContainsOnPlaneOffFace() {
        Model a = box(new AABox(0, 0, 0, 2, 2, 2), 1);
        Model b = box(new AABox(1, 0.5, 0.5, 3, 1.5, 1.5), 2);
        Model r = BooleanOp.subtract(a, true, b, true);
        // y = 0.5 is the plane of the bite's lower face, which spans only x 1..2
        Assert.assertTrue(r.contains(new Point3d(0.5, 0.5, 1)));
    }

    /** Two boxes side by side share the faces where they touch. */
    @Test
    public void testMergeSharesFaces() {
        Model a = box(new AABox(0, 0, 0, 1, 1, 1), 1);
        a.merge(box(new AABox(1, 0, 0, 2, 1, 1), 2));
        // The x = 1 face of each box should become one face tagged with both groups, with an area
        // of 1.
        int shared = 0;
        for (Face f : a.getFaces()) {
            if (f.partOfGroup(1) && f.partOfGroup(2)) {
                shared++;
                Assert.assertEquals(1, f.getArea(), 1e-9);
            }
        }
        Assert.assertEquals(1, shared);
        // 6 + 6 faces, less one for the two touching faces joined into one, gives 11.
        Assert.assertEquals(11, a.getFaces().size());
    }
}
