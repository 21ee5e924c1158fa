/*
 * Represents a flat convex polygon of three or four points carrying a single face. The face keeps
 * the material and reads the owner's point array whenever geometry or FDS fragments are built, so
 * point changes show up without touching the face. Translate, rotate and scale convert every point
 * to the geometry length unit, transform it and replace it, then fire a change event. SaveGeomTask
 * snapshots points and material so an edit can be undone, and imprint copies another polygon's
 * state into this one with updates paused.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.BlockFragGenerator;
import eltabex.legacy_2006_2.domain.rasterization.FDSRasterization;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.PrimProps;
import eltabex.legacy_2006_2.geom.Quad;
import eltabex.legacy_2006_2.geom.Triangle;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import melvotra.util.Task;

/**
 * A single-faced convex polygon.
 * <p>
 * It is not solid, and its one face is drawn as a triangle or a quad
 * depending on whether it has three or four points.
 */
public class FDSConvexPoly extends AbstractFDSObject implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The polygon's only face; d_obj is the back-reference used both to read the points and to
     * report material changes.
     */
    private static class ConvexPolyFace implements IFace, Serializable
    {
        static final long serialVersionUID = 1L;
        
        private Material d_mat;
        private FDSConvexPoly d_obj;

        public ConvexPolyFace(FDSConvexPoly obj)
        {
            d_obj = obj;
        }

        //Documented in IFace.
        public Object clone()
        {
            try {
                return super.clone();
            } catch(CloneNotSupportedException cnse) {
                assert false;

                return null;
            }
        }

        public String getName()
        {
            return "Triangle Face";
        }

        //Documented in IFace.
        public void getGeometry(Geometry g)
        {
            // Each call builds its primitive from the owner's current points and color, converted
            // to the geometry length unit.
            PrimProps props = new PrimProps(d_mat, d_obj.getColor());

            Unit gu = Geometry.GEOM_LENGTH_UNIT;

            // Three points give a triangle and four give a quad; any other count adds nothing to
            // the geometry.
            if(d_obj.d_points.length == 3) {
                Point3d p1 = d_obj.d_points[0].getPoint3dValue(gu);
                Point3d p2 = d_obj.d_points[1].getPoint3dValue(gu);
                Point3d p3 = d_obj.d_points[2].getPoint3dValue(gu);

                g.addTriangle(new Triangle(p1, p2, p3, props));
            } else if(d_obj.d_points.length == 4) {
                Point3d p1 = d_obj.d_points[0].getPoint3dValue(gu);
                Point3d p2 = d_obj.d_points[1].getPoint3dValue(gu);
                Point3d p3 = d_obj.d_points[2].getPoint3dValue(gu);
                Point3d p4 = d_obj.d_points[3].getPoint3dValue(gu);

                g.addQuad(new Quad(p1, p2, p3, p4, props));
            }
        }

        //Documented in IFace.
        public Material getMaterial()
        {
            return d_mat;
        }

        //Documented in IFace.
        public void setMaterial(Material mat)
        {
            d_mat = mat;

            // Changing the material fires the owner's change event, which also happens once during
            // the owner's construction.
            d_obj.changed();
        }

        public Iterator getVentIterator()
        {
            return null;
        }

        public boolean isSelected()
        {
            return false;
        }

        public void setSelected(boolean b)
        {
            //do nothing
        }

        public UnitPoint3D[] getVerts()
        {
            // Returns the owner's array itself, so changes made through it alter the polygon
            // without firing an event.
            return d_obj.d_points;
        }

        public IFDSFragGenerator getFDSFragGenerator()
        {
            // Fragments come from a block generator over a face that is neither thickened nor
            // sawtoothed and permits holes.
            IFDSFragGenerator gen =
                new BlockFragGenerator(new AFDSFaceProps(this) {
                    public boolean isThickened()
                    {
                        return false;
                    }

                    public boolean permitsHoles()
                    {
                        return true;
                    }

                    public boolean isSawtoothed()
                    {
                        return false;
                    }
                }, FDSRasterization.getCellPriority(false, true, true));

            return gen;
        }

        public FDSObject getAttachedObj()
        {
            return d_obj;
        }
    }

    /**
     * The points that define the polygon.
     */
    private UnitPoint3D[] d_points;

    /**
     * Construct a single-faced convex poly using the specified material and
     * points.  The points must constitute a planar convex polygon.
     *
     * @param mat the material to associate with the polygon.
     * @param points the points defining the polygon.
     */
    public FDSConvexPoly(Material mat, UnitPoint3D... points)
    {
        // The varargs array is stored as given, so a caller that keeps the array shares it with
        // the polygon.
        super("Convex Polygon");

        d_points = points;

        // The face must exist before it is stored as face 0, which getFace later casts back to
        // ConvexPolyFace.
        ConvexPolyFace face = new ConvexPolyFace(this);

        face.setMaterial(mat);

        d_faces = new Vector<IFace>(1);
        d_faces.add(face);
    }

    private void changed()
    {
        // Every geometry or material change goes through this single event.
        ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this,
                5));
    }

    //Documented in parent.
    public void setPoints(UnitPoint3D... points)
    {
        d_points = points;

        changed();
    }

    //Documented in parent.
    public UnitPoint3D[] getPoints()
    {
        return d_points;
    }

    //Documented in parent.
    public int getNumPoints()
    {
        return d_points.length;
    }

    //Documented in parent.
    public UnitPoint3D getPoint(int index)
    {
        // Index checks are assertions, so they apply only when assertions are enabled; otherwise
        // an array index error is thrown.
        assert index >= 0 && index < d_points.length;

        return d_points[index];
    }

    //Documented in parent.
    public void setPoint(int index, UnitPoint3D pt)
    {
        assert index >= 0 && index < d_points.length;

        // The array is updated in place, which is visible to anyone holding it from getPoints or
        // getVerts.
        d_points[index] = pt;

        changed();
    }

    private ConvexPolyFace getFace()
    {
        return (ConvexPolyFace)getFace(0);
    }

    protected void imprint(Object src)
    {
        //Objects other than an FDSConvexPoly are ignored.
        if(!(src instanceof FDSConvexPoly)) {
            return;
        }

        // The updates from super.imprint and the point copy run between pause and resume.
        ADomainObject.pauseUpdates(this);

        super.imprint(src);

        // The face is pointed back at this polygon, so its geometry and change events use this
        // object's points.
        getFace().d_obj = this;

        // Points are cloned so the two polygons never share point objects.
        d_points = clonePoints(((FDSConvexPoly)src).d_points);

        changed();

        ADomainObject.resumeUpdates(this);
    }

    /**
     * Get a clone of an array of points.
     */
    private static UnitPoint3D[] clonePoints(UnitPoint3D[] aPoints)
    {
        UnitPoint3D[] clones = new UnitPoint3D[aPoints.length];

        for(int ii = 0; ii < aPoints.length; ii++) {
            clones[ii] = (UnitPoint3D)aPoints[ii].clone();
        }

        return clones;
    }

    protected Task taskSaveGeometry()
    {
        // Creates a snapshot task with task ID 0; its run must come before undo, since undo
        // restores the captured values.
        return this.new SaveGeomTask(0);
    }

    /**
     * For example, a point (1, 2, 3) moved by a delta (0.5, 0, 0), both in the geometry length
     * unit, becomes (1.5, 2, 3).
     */
    protected void translate(UnitPoint3D ptDelta)
    {
        Unit gu = Geometry.GEOM_LENGTH_UNIT;

        Point3d p3dDelta = ptDelta.getPoint3dValue(gu);

        for(int ii = 0; ii < d_points.length; ii++) {
            Point3d p3dCur = d_points[ii].getPoint3dValue(gu);

            p3dCur.add(p3dDelta);

            d_points[ii] = new UnitPoint3D(p3dCur, gu);
        }

        changed();
    }

    protected void rotate(UnitPoint3D ptCenter, Vector3d v3dAxis,
                          UnitDouble angle)
    {
        Unit gu = Geometry.GEOM_LENGTH_UNIT;

        Point3d p3dCenter = ptCenter.getPoint3dValue(gu);

        // One rotation matrix is built and applied to every point about the same center.
        Matrix3d matrix = getRotateMat(v3dAxis, angle);

        for(int ii = 0; ii < d_points.length; ii++) {
            Point3d p3dPt = d_points[ii].getPoint3dValue(gu);

            rotatePoint(p3dPt, p3dCenter, matrix);

            d_points[ii] = new UnitPoint3D(p3dPt, gu);
        }

        changed();
    }

    protected void mirror(int axis, UnitDouble position)
    {
        //TODO - Implement
    }

    protected void scale(UnitPoint3D ptCenter, Tuple3d p3dScale)
    {
        // Scale factors must be non-negative, which is checked only when assertions are enabled.
        assert p3dScale.x >= 0 && p3dScale.y >= 0 && p3dScale.z >= 0;

        Unit gu = Geometry.GEOM_LENGTH_UNIT;

        Point3d p3dCenter = ptCenter.getPoint3dValue(gu);

        for(int ii = 0; ii < d_points.length; ii++) {
            Point3d p3dPt = d_points[ii].getPoint3dValue(gu);

            scalePoint(p3dPt, p3dCenter, p3dScale);

            d_points[ii] = new UnitPoint3D(p3dPt, gu);
        }

        changed();
    }

    //Documented in parent.
    public int getNumFaces()
    {
        return 1;
    }

    //Documented in parent.
    public void setMaterial(int face, Material material)
    {
        // The face index is ignored because the polygon has only one face.
        getFace().setMaterial(material);
    }

    //Documented in parent.
    public Material getMaterial(int face)
    {
        return getFace().getMaterial();
    }

    public void getInputRecords(Collection<FDSInputRecord> collFDSInputRecords)
    {
    }

    //Documented in parent.
    public String getFDSType()
    {
        return "POLY";
    }

    @Override
    public String getTypeDescription()
    {
        return "Convex Polygon";
    }

    //Documented in parent.
    public boolean isRasterizable()
    {
        return true;
    }

    //Documented in parent.
    public boolean isSolid()
    {
        return false;
    }

    //Documented in parent.
    public IFDSFragGenerator getInteriorFragGenerator()
    {
        return null;
    }

    private class SaveGeomTask extends ATask
    {
        private UnitPoint3D[] d_points;
        private Material d_mat;

        public SaveGeomTask(int iTaskID)
        {
            super(iTaskID, true);
        }

        public void undo()
        {
            // Points and material are restored between pause and resume.
            ADomainObject.pauseUpdates(FDSConvexPoly.this);

            FDSConvexPoly.this.setPoints(d_points);
            FDSConvexPoly.this.setMaterial(d_mat);

            ADomainObject.resumeUpdates(FDSConvexPoly.this);
        }

        public void run()
        {
            // Points are cloned so later edits to the polygon do not change the snapshot.
            d_points = clonePoints(FDSConvexPoly.this.d_points);
            d_mat = FDSConvexPoly.this.getMaterial();
        }
    }
}
