/*
 * Lets the user resize an axis-aligned box geometry by dragging one of eight corner handles, each
 * tied to the three faces that meet at its corner through a bitmask of face flags. Every handle
 * turns its mask into outward face normals and builds one directional grip per normal plus a
 * composite grip over those three. The handle's location is the box corner picked by the mask.
 * When a new location arrives, each bound named by the mask moves to it, clamped against the
 * opposite bound. A new box geometry then replaces the first representative object's geometry.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.objs.AABoxGeom;

public class AABoxManipulator extends AbstractManipulator<IGeomSrc, PyroMod> {
    /**
     * Each face flag is its own bit (1, 2, 4, 8, 16, 32), so a corner's faces combine with | and
     * are tested with & against one flag; all flags are positive, so any nonzero test result is >
     * 0.
     */
    private static final int X_POS = 1;
    private static final int X_NEG = X_POS << 1;
    private static final int Y_POS = X_NEG << 1;
    private static final int Y_NEG = Y_POS << 1;
    private static final int Z_POS = Y_NEG << 1;
    private static final int Z_NEG = Z_POS << 1;

    private final Collection<IHandle<IGeomSrc>> d_handles;

    // one handle per box corner, each moving the three faces that meet there
    public AABoxManipulator(IGeomSrc src) {
        super(src, IGeomSrc.class);
        assert (src.getGeom() instanceof AABoxGeom);
        d_handles = new ArrayList<IHandle<IGeomSrc>>(18);
        // Every mask holds exactly one X, one Y and one Z flag, so each handle has three normals
        // and getLocation resolves all three axes to a face.
        d_handles.add(new AABoxFaceHandle(X_POS | Y_POS | Z_POS));
        d_handles.add(new AABoxFaceHandle(X_POS | Y_POS | Z_NEG));
        d_handles.add(new AABoxFaceHandle(X_POS | Y_NEG | Z_POS));
        d_handles.add(new AABoxFaceHandle(X_POS | Y_NEG | Z_NEG));
        d_handles.add(new AABoxFaceHandle(X_NEG | Y_POS | Z_POS));
        d_handles.add(new AABoxFaceHandle(X_NEG | Y_POS | Z_NEG));
        d_handles.add(new AABoxFaceHandle(X_NEG | Y_NEG | Z_POS));
        d_handles.add(new AABoxFaceHandle(X_NEG | Y_NEG | Z_NEG));
    }

    /************************Overrides**********************/
    @Override
    public Collection<IHandle<IGeomSrc>> getHandles() {
        return d_handles;
    }

    public IGeomSrc getRepresentativeObject() {
        // Needs at least one representative object, since next() on an empty collection throws
        // NoSuchElementException; handles read and rewrite the box of this first object only.
        return getRepresentativeObjects().iterator().next();
    }

    /************************Private Class**********************/
    private class AABoxFaceHandle extends AbstractHandle<IGeomSrc> {
        /**
         * Face bits for this handle's corner; getLocation and both coordinate helpers read it to
         * decide which box bounds follow the drag.
         */
        private int d_affectedFacesMask;
        private Collection<IHandleGrip<IGeomSrc>> d_grips;
        private Collection<Vector3d> d_faceNormals;

        public AABoxFaceHandle(int affectedFacesMask) {
            super(AABoxManipulator.this);
            d_affectedFacesMask = affectedFacesMask;
            d_grips = new ArrayList<IHandleGrip<IGeomSrc>>();
            d_faceNormals = new ArrayList<Vector3d>();
            Collection<IHandleGrip<IGeomSrc>> directionalGrips = new ArrayList<IHandleGrip<IGeomSrc>>();

            // One unit normal is added per set bit, in X, Y, Z order, each pointing out of a face
            // the handle moves.
            if ((d_affectedFacesMask & X_POS) > 0)
                d_faceNormals.add(new Vector3d(1, 0, 0));
            if ((d_affectedFacesMask & X_NEG) > 0)
                d_faceNormals.add(new Vector3d(-1, 0, 0));
            if ((d_affectedFacesMask & Y_POS) > 0)
                d_faceNormals.add(new Vector3d(0, 1, 0));
            if ((d_affectedFacesMask & Y_NEG) > 0)
                d_faceNormals.add(new Vector3d(0, -1, 0));
            if ((d_affectedFacesMask & Z_POS) > 0)
                d_faceNormals.add(new Vector3d(0, 0, 1));
            if ((d_affectedFacesMask & Z_NEG) > 0)
                d_faceNormals.add(new Vector3d(0, 0, -1));

            // The composite grip wraps the same directional grip objects that are exposed one by
            // one, so a corner handle offers four grips: one per face and one that drives all
            // three.
            for (Iterator<Vector3d> iter = d_faceNormals.iterator(); iter.hasNext();)
                directionalGrips.add(new DirectionalHandleGrip<IGeomSrc>(this, iter.next(), 1));

            d_grips.addAll(directionalGrips);
            d_grips.add(new CompositeHandleGrip<IGeomSrc>(this, directionalGrips));
        }

        @Override
        public Collection<IHandleGrip<IGeomSrc>> getGrips() {
            return d_grips;
        }

        @Override
        public Collection<Vector3d> getAttachedFaceNormals() {
            return d_faceNormals;
        }

        @Override
        public Point3d getLocation() {
            AABoxGeom boxGeom = (AABoxGeom) getRepresentativeObject().getGeom();

            double xMin = boxGeom.min.x;
            double xMax = boxGeom.max.x;
            double yMin = boxGeom.min.y;
            double yMax = boxGeom.max.y;
            double zMin = boxGeom.min.z;
            double zMax = boxGeom.max.z;

            // Setting both bounds of an axis to the chosen face makes the midpoint equal that
            // face, and an axis with neither flag keeps its centre; for min (0,0,0), max (2,4,6)
            // and mask X_POS|Y_NEG|Z_POS the result is (2,0,6).
            if ((d_affectedFacesMask & X_POS) > 0)
                xMin = boxGeom.max.x;
            else if ((d_affectedFacesMask & X_NEG) > 0)
                xMax = boxGeom.min.x;

            if ((d_affectedFacesMask & Y_POS) > 0)
                yMin = boxGeom.max.y;
            else if ((d_affectedFacesMask & Y_NEG) > 0)
                yMax = boxGeom.min.y;

            if ((d_affectedFacesMask & Z_POS) > 0)
                zMin = boxGeom.max.z;
            else if ((d_affectedFacesMask & Z_NEG) > 0)
                zMax = boxGeom.min.z;

            return new Point3d((xMin + xMax) * .5, (yMin + yMax) * .5, (zMin + zMax) * .5);
        }

        @Override
        public boolean modifyHandleLocation(Vector3d viewVector, Point3d newLocation) {
            IGeomSrc source = getRepresentativeObject();
            AABoxGeom boxGeom = (AABoxGeom) source.getGeom();
            Point3d oldMin = boxGeom.min;
            Point3d oldMax = boxGeom.max;

            // Only bounds whose face is in the mask move, and the rest are copied; a moved bound
            // is clamped at the opposite bound, so the box can flatten but never invert: an X_POS
            // corner of x in [0,2] dragged to x=-1 gives max.x = max(-1, 0) = 0.
            Point3d newMin = new Point3d(getNewCoordinateL(oldMin.x, oldMax.x, newLocation.x, X_NEG),
                                         getNewCoordinateL(oldMin.y, oldMax.y, newLocation.y, Y_NEG),
                                         getNewCoordinateL(oldMin.z, oldMax.z, newLocation.z, Z_NEG));
            Point3d newMax = new Point3d(getNewCoordinateG(oldMax.x, oldMin.x, newLocation.x, X_POS),
                                         getNewCoordinateG(oldMax.y, oldMin.y, newLocation.y, Y_POS),
                                         getNewCoordinateG(oldMax.z, oldMin.z, newLocation.z, Z_POS));

            // Returning false when no bound changed tells the caller nothing was edited; otherwise
            // a new geometry that keeps the old swizzle replaces the source's geometry.
            if (newMin.equals(oldMin) && newMax.equals(oldMax))
                return false;
            else {
                source.setGeom(new AABoxGeom(newMin, newMax, boxGeom.swizzle));
                return true;
            }
        }

        /**
         * Lower-bound helper: a masked face takes newCoord capped at the opposite (upper) bound,
         * and an unmasked one keeps thisCoord; getNewCoordinateG mirrors this for upper bounds.
         */
        private double getNewCoordinateL(double thisCoord, double oppositeCoord, double newCoord, int face) {
            if ((d_affectedFacesMask & face) > 0)
                return newCoord < oppositeCoord ? newCoord : oppositeCoord;
            else
                return thisCoord;
        }

        private double getNewCoordinateG(double thisCoord, double oppositeCoord, double newCoord, int face) {
            if ((d_affectedFacesMask & face) > 0)
                return newCoord > oppositeCoord ? newCoord : oppositeCoord;
            else
                return thisCoord;
        }
    } // END AABoxManipulator.AABoxFaceHandle
}
