/*
 * JUnit 3 tests for ShapeGeom and GeomUtil.explodeToTypes. Each test wraps a shape with an
 * identity transform, explodes it by a given argument, and checks the types and counts of the
 * pieces. Two of the tests are empty placeholders.
 */
package melvotra.geometry.objs.test;

import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.vecmath.Matrix4d;

import junit.framework.TestCase;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.ShapeGeom;

/**
 * @see melvotra.geometry.objs.GeomUtil
 */
public class GeomTest extends TestCase {

    protected void setUp() throws Exception {
    }

    /*
     * @see melvotra.geometry.objs.GeomUtil
     * 
     * Check it explodes right
     */
    public void testMirrorAABoxGeom() {
        // TODO
    }

    /*
     * @see melvotra.geometry.objs.GeomUtil
     * 
     * Check it scales sensibly
     */
    public void testScale() {
        // TODO
    }

    /*
     * @see melvotra.geometry.objs.ShapeGeom
     * 
     * Check constructs the right type (ie. polygon)
     */
    public void testAreaShapeGeom() {
        Rectangle2D.Double r1 = new Rectangle2D.Double(0,0, 200, 100);
        Ellipse2D.Double e1 = new Ellipse2D.Double(50,25, 100, 50);
        
        // The 100x50 ellipse at (50,25) spans x 50 to 150 and y 25 to 75, wholly inside the
        // 200x100 rectangle. Subtracting it leaves one region with a hole, so the test expects one
        // polygon face with two loops.
        Area a = new Area(r1);
        a.subtract(new Area(e1));
        
        Matrix4d ident = new Matrix4d();
        // A new Matrix4d is all zeros, so setIdentity is needed for an untransformed geometry.
        ident.setIdentity();
        ShapeGeom pl = new ShapeGeom(a, ident);
        
        assertSame(1, pl.getNumPrims(1));
        List<?> l = GeomUtil.explodeToTypes(pl, 1);
        assertSame(1, l.size());
        assertTrue(l.get(0) instanceof IFace);
        IFace face = (IFace) l.get(0);
        assertTrue(face instanceof IPolygon);
        IPolygon poly = (IPolygon) face;
        assertSame(2, poly.getNumLoops());
    }

    /*
     * @see melvotra.geometry.objs.ShapeGeom
     * 
     * Check constructs the right type (ie. curve)
     */
    public void testGeneralShapeGeom() {
        Rectangle2D.Double r1 = new Rectangle2D.Double(0,0, 200, 100);
        Ellipse2D.Double e1 = new Ellipse2D.Double(50,25, 100, 50);
        
        Path2D p = new Path2D.Double(r1);
        // Unlike the Area case, appending with connect false leaves two separate outline subpaths
        // and no filled region. The test expects them as two pieces: a PolyLine for the rectangle
        // and a curve for the ellipse.
        p.append(e1, false);
        
        Matrix4d ident = new Matrix4d();
        ident.setIdentity();
        ShapeGeom pl = new ShapeGeom(p, ident);
        
        assertSame(2, pl.getNumPrims(2));
        List<?> l = GeomUtil.explodeToTypes(pl, 2);
        assertSame(2, l.size());
        assertTrue(l.get(0) instanceof PolyLine && l.get(1) instanceof ICurve);
        PolyLine pl_curve = (PolyLine) l.get(0);
        assertSame(5, pl_curve.verts.length);
    }

}
