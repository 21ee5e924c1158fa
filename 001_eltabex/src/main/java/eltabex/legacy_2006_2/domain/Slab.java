/*
 * Models a triangular slab: three points define a triangle that is extruded along the triangle's
 * normal by a signed thickness, giving a prism with five faces. There are two triangle ends and
 * three quad sides. Each face is a SlabFace that holds its own material and a back pointer to the
 * slab, and it works out its vertices on demand from the slab's points and thickness. Single
 * setters fire one domain event through changed(). Multi-step edits (imprint, scale, undo) wrap
 * their setters in pauseUpdates/resumeUpdates so listeners see one event at the end. SaveGeomTask
 * snapshots the geometry so an edit can be undone, and the flags are written as PERMIT_HOLE,
 * SAWTOOTH and THICKEN on an "OBST" record.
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

import org.jscience.physics.units.SI;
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
import eltabex.legacy_2006_2.geom.Util;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import melvotra.util.Task;

public class Slab extends AbstractFDSObject {
    static final long serialVersionUID = 1;

    /**
     * Face indices 0..4 match the FACE_* constants below and SlabFace.getGeomVerts().
     */
    public static final int NUM_FACES = 5;

    /**
     * Looked up by SlabFace.getName() using the face index.
     */
    private static final String[] FDS_FACE_NAMES = {
        "Min X", "Max X", "Min Y", "Max Y", "Min Z", "Max Z"
    };

    private static final int FACE_POINTS = 0;
    private static final int FACE_POINTS_EXTRUDED = 1;
    private static final int FACE_P1_P2 = 2;
    private static final int FACE_P2_P3 = 3;
    private static final int FACE_P3_P1 = 4;

    private transient boolean d_selected;

    private boolean d_thicken = false;
    private boolean d_permitHole = true;
    private boolean d_sawtooth = false;

    /**
     * Signed: a negative value flips the extrusion to the other side of the triangle (see
     * getGeomVerts).
     */
    private UnitDouble d_thickness;
    /**
     * Triangle corners in winding order; the order fixes the normal and so the extrusion
     * direction.
     */
    private UnitPoint3D d_pt1;
    private UnitPoint3D d_pt2;
    private UnitPoint3D d_pt3;

    public Slab(Material material) {
        this(new UnitPoint3D(0, 0, 0, SI.METER),
             new UnitPoint3D(1, 0, 0, SI.METER),
             new UnitPoint3D(0, 1, 0, SI.METER),
             material);
    }

    public Slab(UnitPoint3D pt1, UnitPoint3D pt2, UnitPoint3D pt3, Material material) {
        this(pt1, pt2, pt3, new UnitDouble(0.2, SI.METER), material);
    }

    /**
     * Faces must exist before setMaterial(material) runs, because it assigns the material to every
     * face.
     */
    public Slab(UnitPoint3D pt1, UnitPoint3D pt2, UnitPoint3D pt3,
                UnitDouble thickness, Material material) {
        d_faces = new Vector<IFace>(NUM_FACES);

        // Create faces
        for(int i = 0; i < NUM_FACES; i++)
            d_faces.add(new SlabFace(this, i));

        setPoints(pt1, pt2, pt3);
        setThickness(thickness);
        setMaterial(material);
    }


    //
    // Setters
    //


    public void setIsSawtoothed(boolean sawtooth) {
        d_sawtooth = sawtooth;
        changed();
    }

    public void setIsThickened(boolean thicken) {
        d_thicken = thicken;
        changed();
    }

    public void setPermitsHole(boolean permitHole) {
        d_permitHole = permitHole;
        changed();
    }

    public void setPoints(UnitPoint3D pt1, UnitPoint3D pt2, UnitPoint3D pt3) {
        d_pt1 = pt1;
        d_pt2 = pt2;
        d_pt3 = pt3;

        changed();
    }

    /**
     * n selects pt1, pt2 or pt3 as 0, 1 or 2; any other value trips the assert and still fires a
     * change event.
     */
    public void setPoint(int n, UnitPoint3D newPt) {
        switch(n) {
            case 0:
                d_pt1 = newPt;
                break;
            case 1:
                d_pt2 = newPt;
                break;
            case 2:
                d_pt3 =  newPt;
                break;
            default:
                assert false;
                break;
        }

        changed();
    }

    public void setThickness(UnitDouble thickness) {
        d_thickness = thickness;
        changed();
    }

    /**
     * Ignores anything that is not a Slab; otherwise copies the stamp's state into this slab with
     * updates paused, then sends a single event.
     */
    protected void imprint(Object stamp) {
        if(!(stamp instanceof Slab))
            return;

        ADomainObject.pauseUpdates(this, false);

        super.imprint(stamp);

        Slab slab = (Slab)stamp;

        // For the faces, they have their own pointers to the slab.  Update.
        Iterator faces = getFaceIterator();
        while(faces.hasNext()) {
            SlabFace face = (SlabFace)faces.next();
            // Re-points each face at this slab rather than at the stamp, so face geometry is read
            // from this object's points.
            face.d_slab = this;
        }

        // Copy over geometry
        d_thickness = (UnitDouble)slab.d_thickness.clone();
        // Clones are stored so later edits to the stamp's points do not reach this slab through
        // shared objects.
        d_pt1 = (UnitPoint3D)slab.d_pt1.clone();
        d_pt2 = (UnitPoint3D)slab.d_pt2.clone();
        d_pt3 = (UnitPoint3D)slab.d_pt3.clone();

        ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
    }

    protected void fillExtraRecords(FDSInputRecord outputRecord) {
        outputRecord.setValue("PERMIT_HOLE",
                              new Boolean(d_permitHole));

        outputRecord.setValue("SAWTOOTH",
                              new Boolean(d_sawtooth));

        outputRecord.setValue("THICKEN",
                              new Boolean(d_thicken));
    }


    //
    // Getters
    //


    public String getFDSType() {
        return "OBST";
    }

    public void getInputRecords(Collection<FDSInputRecord> outputRecords) {
    }

    public int getNumFaces() {
        return 5;
    }

    public String getTypeDescription() {
        return "Slab";
    }

    public UnitPoint3D[] getPoints() {
        return new UnitPoint3D[] { d_pt1, d_pt2, d_pt3 };
    }

    public UnitDouble getThickness() {
        return d_thickness;
    }

    public boolean isSawtoothed() {
        return d_sawtooth;
    }

    public boolean isThickened() {
        return d_thicken;
    }

    public boolean permitsHole() {
        return d_permitHole;
    }

    public boolean isRasterizable() {
        return true;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    public IFDSFragGenerator getInteriorFragGenerator() {
        return null;
    }

    /**
     * Despite taking an index, any n below 5 assigns mat to all five faces.
     */
    public void setMaterial(int n, Material mat) {
        if(n < getNumFaces()) {
            Iterator<IFace> iterator = d_faces.iterator();
            while (iterator.hasNext())
                iterator.next().setMaterial(mat);

            changed();
        }
    }

    /**
     * n must be non-negative; values of 5 or more return null, and a negative n makes Vector.get
     * throw.
     */
    public Material getMaterial(int n) {
        if(n < getNumFaces()) {
            return d_faces.get(n).getMaterial();
        }

        return null;
    }

    protected Task taskSaveGeometry() {
        return new SaveGeomTask(0);
    }

    /**
     * Rotates the three corners about pt in GEOM_LENGTH_UNIT; thickness is left alone because the
     * extrusion follows the normal, which turns with the points.
     */
    protected void rotate(UnitPoint3D pt, Vector3d axis, UnitDouble deg) {
        final Unit prefUnit = Geometry.GEOM_LENGTH_UNIT;

        Point3d basePt = pt.getPoint3dValue(prefUnit);
        Matrix3d rotMat = getRotateMat(axis, deg);

        Point3d pt1 = d_pt1.getPoint3dValue(prefUnit);
        Point3d pt2 = d_pt2.getPoint3dValue(prefUnit);
        Point3d pt3 = d_pt3.getPoint3dValue(prefUnit);

        rotatePoint(pt1, basePt, rotMat);
        rotatePoint(pt2, basePt, rotMat);
        rotatePoint(pt3, basePt, rotMat);

        // Update the points
        setPoints(new UnitPoint3D(pt1, prefUnit),
                  new UnitPoint3D(pt2, prefUnit),
                  new UnitPoint3D(pt3, prefUnit));
    }

    protected void mirror(int axis, UnitDouble d) {
        // Mirroring is not supported for slabs.
    }

    // Factors must be non-negative (asserted)
    protected void scale(UnitPoint3D basePt, Tuple3d scaleFactors) {
        assert(scaleFactors.x >= 0 && scaleFactors.y >= 0 && scaleFactors.z >=0);

        // Scale the three points around the base point, then scale the
        // extrusion vector to get the new thickness.
        Unit prefUnit = Geometry.GEOM_LENGTH_UNIT;

        // Everything is converted to GEOM_LENGTH_UNIT first so the factors act on plain numbers.
        Point3d basePt3d = basePt.getPoint3dValue(prefUnit);
        Point3d pt1 = d_pt1.getPoint3dValue(prefUnit);
        Point3d pt2 = d_pt2.getPoint3dValue(prefUnit);
        Point3d pt3 = d_pt3.getPoint3dValue(prefUnit);

        double thickness =
                d_thickness.getValue(prefUnit);

        scalePoint(pt1, basePt3d, scaleFactors);
        scalePoint(pt2, basePt3d, scaleFactors);
        scalePoint(pt3, basePt3d, scaleFactors);

        // Takes the scaled points, so the new thickness is measured along the normal of the scaled
        // triangle.
        double newThickness = scaleThickness(thickness, basePt3d, scaleFactors,
                                             pt1, pt2, pt3);

        // Pausing merges the events from setPoints and setThickness into the one sent by
        // resumeUpdates.
        ADomainObject.pauseUpdates(this, false);

        setPoints(new UnitPoint3D(pt1, prefUnit),
                  new UnitPoint3D(pt2, prefUnit),
                  new UnitPoint3D(pt3, prefUnit));

        setThickness(new UnitDouble(newThickness, prefUnit));

        ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
    }

    // Returns scaled thickness, signed to be in the same direction the
    // scaled extrusion op (normal to points) should be.
    private double scaleThickness(double thickness, Point3d basePt,
                                  Tuple3d scaleFactors, Point3d... points) {
        // Builds the old-thickness extrusion vector on the scaled triangle's normal and scales it
        // like a point offset; its length becomes the new thickness magnitude.
        Vector3d v = getExtrusionVec(thickness, points);
        scaleVector(v, basePt, scaleFactors);

        // Keep the sign of the original thickness.
        if(thickness < 0)
            return -v.length();
        return v.length();
    }

    /**
     * Moves each stored point in place by offset; thickness and normal are unaffected by a
     * translation.
     */
    protected void translate(UnitPoint3D offset) {
        d_pt1.add(offset);
        d_pt2.add(offset);
        d_pt3.add(offset);

        changed();
    }


    //
    // Internals
    //


    private void changed() {
        ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 5));
    }

    /**
     * Returns the unit normal times -extrusionLength. For example, corners (0,0,0),(1,0,0),(0,1,0)
     * with length 0.2 give normal (0,0,1) and vector (0,0,-0.2), so a positive thickness extrudes
     * against the right-hand normal.
     */
    private static Vector3d getExtrusionVec(
            double extrusionLength, Point3d... points) {
        // Scale normal by thickness
        Vector3d vec = getNormal(points);
        vec.scale(-extrusionLength);

        return vec;
    }

    /**
     * Unit normal of the first three points by the right-hand rule: (p1-p0) × (p2-p0), normalized.
     */
    private static Vector3d getNormal(Point3d... points) {
        assert(points.length >= 3);

        Vector3d normal = new Vector3d();

        Vector3d v1 = new Vector3d();
        v1.sub(points[1], points[0]);

        Vector3d v2 = new Vector3d();
        v2.sub(points[2], points[0]);

        normal.cross(v1, v2);
        normal.normalize();

        return normal;
    }

    /**
     * One face of the prism; it stores only its index and material and derives its vertices from
     * the slab each time.
     */
    private static class SlabFace implements IFace, Serializable {
        static final long serialVersionUID = 1;

        /**
         * Public and non-final so Slab.imprint can re-point it at the slab it now belongs to.
         */
        public Slab d_slab;
        public final int d_faceIndex;
        private Material d_material;

        public SlabFace(Slab slab, int faceIndex) {
            d_slab = slab;
            d_faceIndex = faceIndex;
        }

        public Object clone() {
            try {
                return super.clone();
            } catch(CloneNotSupportedException e) {
                return null;
            }
        }

        public String getName() {
            return FDS_FACE_NAMES[d_faceIndex];
        }

        public Material getMaterial() {
            return d_material;
        }

        public void setMaterial(Material mat) {
            d_material = mat;
        }

        /**
         * Adds one Triangle for the two end faces (3 vertices) or one Quad for the three sides (4
         * vertices), using this face's material and the slab's color.
         */
        public void getGeometry(Geometry geom) {
            // Get the vertices
            Point3d[] verts = getGeomVerts();

            PrimProps props = new PrimProps(getMaterial(), d_slab.getColor());

            if(verts.length == 3)
                geom.addTriangle(new Triangle(verts, props));
            else
                geom.addQuad(new Quad(verts, props));
        }

        // To be used by generating geometry.
        private Point3d[] getGeomVerts() {
            Unit prefUnit = Geometry.GEOM_LENGTH_UNIT;

            // Read directly from the slab's fields, so the vertices always reflect the current
            // geometry.
            double thickness = d_slab.d_thickness.getValue(prefUnit);
            Point3d[] slabPts =
                    Util.convertArray(prefUnit, d_slab.d_pt1, d_slab.d_pt2, d_slab.d_pt3);

            // Flip if thickness is negative
            if(thickness < 0) {
                // Direction of thickness has been handled.
                thickness = -thickness;

                // Flip the slab points
                slabPts = new Point3d[] { slabPts[2], slabPts[1], slabPts[0] };
            }

            Point3d[] retval;

            Vector3d normal;

            switch(d_faceIndex) {
                case FACE_POINTS:
                    retval = new Point3d[] { slabPts[0], slabPts[1], slabPts[2]};
                    break;
                case FACE_POINTS_EXTRUDED:
                    normal = getExtrusionVec(thickness, slabPts);
                    // Reuses the local corner objects in reverse order, giving the far triangle
                    // the opposite winding to face 0, and shifts them in place by the extrusion
                    // vector.
                    retval = new Point3d[] {
                        slabPts[2], slabPts[1], slabPts[0]
                    };

                    retval[0].add(normal);
                    retval[1].add(normal);
                    retval[2].add(normal);

                    break;
                case FACE_P1_P2:
                    normal = getExtrusionVec(thickness, slabPts);
                    // Copies are made before shifting so slabPts[0] and slabPts[1] stay on the
                    // base triangle for this quad.
                    Point3d pt1s = new Point3d(slabPts[0]);
                    pt1s.add(normal);

                    Point3d pt2s = new Point3d(slabPts[1]);
                    pt2s.add(normal);

                    // Side quad ordered base corner, its extruded copy, next extruded copy, next
                    // base corner, which keeps one winding around the quad.
                    retval = new Point3d[] { slabPts[0], pt1s, pt2s, slabPts[1] };

                    break;
                case FACE_P2_P3:
                    normal = getExtrusionVec(thickness, slabPts);
                    Point3d pt2s2 = new Point3d(slabPts[1]);
                    pt2s2.add(normal);

                    Point3d pt3s = new Point3d(slabPts[2]);
                    pt3s.add(normal);

                    retval = new Point3d[] { slabPts[1], pt2s2, pt3s, slabPts[2] };

                    break;
                case FACE_P3_P1:
                    normal = getExtrusionVec(thickness, slabPts);
                    Point3d pt3s2 = new Point3d(slabPts[2]);
                    pt3s2.add(normal);

                    Point3d pt1s2 = new Point3d(slabPts[0]);
                    pt1s2.add(normal);

                    retval = new Point3d[] { slabPts[2], pt3s2, pt1s2, slabPts[0] };

                    break;
                default:
                    retval = null;
                    assert false;
                    break;
            }

            return retval;
        }

        public Iterator getVentIterator() {
            return null;
        }

        public boolean isSelected() {
            return d_slab.isSelected();
        }

        public void setSelected(boolean isSelected) {
            d_slab.setSelected(isSelected);
        }

        public FDSObject getAttachedObj() {
            return d_slab;
        }

        /**
         * Same vertices as the rendered geometry, wrapped back into UnitPoint3D in
         * GEOM_LENGTH_UNIT.
         */
        public UnitPoint3D[] getVerts() {
            return Util.convertArray(Geometry.GEOM_LENGTH_UNIT,
                                     getGeomVerts());
        }

        /**
         * A block generator is created on each call; its face props read the slab's flags at call
         * time, and the cell priority depends on whether the slab permits holes.
         */
        public IFDSFragGenerator getFDSFragGenerator() {
            // Create a block generator
            return new BlockFragGenerator(new AFDSFaceProps(this) {
                public boolean isThickened() {
                    return d_slab.isThickened();
                }

                public boolean permitsHoles() {
                    return d_slab.permitsHole();
                }

                public boolean isSawtoothed() {
                    return d_slab.isSawtoothed();
                }
            }, FDSRasterization.getCellPriority(false, true, d_slab.permitsHole()));
        }

    }

    /**
     * Undo record for geometry edits: run() snapshots clones of the thickness and points, and
     * undo() writes them back.
     */
    private class SaveGeomTask extends ATask {
        private UnitDouble d_thickness;
        private UnitPoint3D d_pt1;
        private UnitPoint3D d_pt2;
        private UnitPoint3D d_pt3;

        public SaveGeomTask(int mergeGroup) {
            super(mergeGroup, true);
        }

        /**
         * Restores thickness and points with updates paused, so listeners get one event instead of
         * two.
         */
        public void undo() {
            ADomainObject.pauseUpdates(Slab.this, false);

            Slab.this.setThickness(d_thickness);
            Slab.this.setPoints(d_pt1, d_pt2, d_pt3);

            ADomainObject.resumeUpdates(Slab.this, new FDSObjectDomainEvent(Slab.this, 5));
        }

        public void run() {
            // Clones are taken so later in-place changes, such as translate's add on the points,
            // do not alter the snapshot.
            d_thickness = (UnitDouble)Slab.this.d_thickness.clone();

            d_pt1 = (UnitPoint3D)Slab.this.d_pt1.clone();
            d_pt2 = (UnitPoint3D)Slab.this.d_pt2.clone();
            d_pt3 = (UnitPoint3D)Slab.this.d_pt3.clone();
        }
    }
}
