package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.domain.IGeomSrc;
import eltabex.mv.snappers.PolarSnapper;
import eltabex.mv.snappers.Snapper;
import eltabex.util.GeomUtil;

import melvotra.geometry.GeomConstants;
import melvotra.units.UnitDouble;
import melvotra.util.Memento;
import melvotra.util.theUtil;

/**
 * A manipulator to rotate one or more objects around an axis.  The allowed
 * rotations about the axis are taken from the DOG of all the objects
 * being manipulated.
 *
 */
public class RotateManipulator extends ATransformManipulator {

    // Implementation notes:
    // - The order of operations is always that the arm is rotated to 
    //  correspond to the d_refArm.  The arm is rotated a second time to 
    //  calculate the angle of rotation.  However the total rotation is 
    //  expressed relative to the reference arm.  Therefore, it is never
    //  rotated relative to itself, only to the reference arm.
    
    private boolean d_snapAngle = false;
    /**
     * Snaps the dragged angle arm about the handle; its base point is reset at every drag start
     * and its axis at every working-object update.
     */
    private final PolarSnapper d_angleSnapper;
    private Vector3d d_desiredRotateAxis = new Vector3d(0.0, 0.0, -1.0);

    public RotateManipulator() {
        d_angleSnapper = new PolarSnapper();
    }

    /**
     * The snapper applies only while a rotation grip is being dragged and the DOG restricts
     * rotation; dragging the base grip, or a free axis, gets no angle snapping.
     */
    public Snapper getSnapper() {
        if (isManipulating() && !getRotateHandle().d_baseGrip.isActive() &&
                d_snapAngle) {
            return d_angleSnapper;
        } else {
            return null;
        }
    }

    @Override
    protected TransformHandle createHandle() {
        return new FDSORotateHandle();
    }

    public FDSORotateHandle getRotateHandle() {
        return (FDSORotateHandle) getDefaultHandle();
    }

    @Override
    protected IHandleGrip getDefaultGrip() {
        return getRotateHandle().getDefaultGrip();
    }

    @Override
    public Map<IGeomSrc, IGeomSrc> startManipulating(IHandleGrip<IGeomSrc> grip) {
        // The base point must be set before the drag begins, because the handle may have been
        // moved by the base grip since the last update.
        d_angleSnapper.setBasePoint(getRotateHandle().getLocation());
        return super.startManipulating(grip);
    }

    /**
     * Sets the preferred axis of rotation for this manipulator.
     * @param axis
     */
    public void setDesiredRotateAxis(Vector3d axis) {
        // The axis is stored as given, not copied, and updateWorkingObjects recomputes the allowed
        // rotation for it right away.
        d_desiredRotateAxis = axis;
        updateWorkingObjects(getAttachedObjects());
    }

    /**
     * Updates the objects that are being rotated.
     * @param objs
     */
    public void updateWorkingObjects(Collection<? extends IGeomSrc> objs) {
        // The DOG is looked up for the axis nearest the desired rotate axis: 1 means quarter
        // turns, 2 means free rotation, and anything else locks the angle to zero.
        int dog = GeomUtil.getDOG(objs).getAllowedRotation(
                GeomUtil.getDOGAxis(d_desiredRotateAxis));
        if (dog == 1) {
            // only quarter turns are allowed
            d_angleSnapper.setAngle(new UnitDouble(1.5707963267948966, SI.RADIAN));
            d_angleSnapper.setSnapRequired(true);
            d_snapAngle = true;
        } else if (dog == 2) {
            d_snapAngle = false;
            d_angleSnapper.setSnapRequired(false);
        } else {
            // A zero snap angle with snapping required holds the arm on the reference, so no
            // rotation is possible about this axis.
            d_angleSnapper.setAngle(new UnitDouble(0.0, SI.RADIAN));
            d_angleSnapper.setSnapRequired(true);
            d_snapAngle = true;
        }
        // The snapper and the handle must share one axis, or snapped points would fall outside the
        // plane the rotation grip works in.
        d_angleSnapper.setAxis(d_desiredRotateAxis);
        FDSORotateHandle rh = getRotateHandle();
        rh.setRotateAxis(d_desiredRotateAxis);
        rh.resetLocationToCenterOfObjects(objs);
        // The reference arm is set last because it rotates the angle arm about the axis just set;
        // the snapper's reference is where 0 degrees lies.
        rh.setReferenceArm(d_angleSnapper.getReference());
    }

    /**
     * A ModvelView manipulator that let's you rotate geometry objects.
     */
    public class FDSORotateHandle extends TransformHandle {

        private final Collection<IHandleGrip<IGeomSrc>> d_grips;
        /**
         * The grip the user drags; its arm relative to the reference arm gives the rotation angle.
         */
        private final RotationalHandleGrip<IGeomSrc> d_rotateGrip;
        /**
         * Marks where zero rotation lies; changing it carries the angle arm along, so the angle is
         * kept.
         */
        private final RotationalHandleGrip<IGeomSrc> d_referenceGrip;
        private final IHandleGrip<IGeomSrc> d_baseGrip;
        /**
         * Replaced, not mutated, by setRotateAxis, so a caller's vector is never stored.
         */
        private Vector3d d_rotAxis = new Vector3d(GeomConstants.VEC3D_ZPOS);
        private double d_angleRad;
        /**
         * Cached transform, built lazily; null means it must be rebuilt from d_angleRad.
         */
        private Matrix4d d_xform;

        public FDSORotateHandle() {
            d_rotateGrip = new RotationalHandleGrip<IGeomSrc>(this, d_rotAxis,
                    GeomConstants.VEC3D_XPOS, 1);
            d_referenceGrip = new ShortenedRotationalHandleGrip(this, d_rotAxis,
                    GeomConstants.VEC3D_XPOS, 1);
            d_baseGrip = new MoveBaseGrip();
            // Every drag of the angle arm recomputes the angle against the reference arm.
            d_rotateGrip.addArmModifiedListener(
                    new RotationalHandleGrip.IArmModifiedListener<IGeomSrc>() {

                        @Override
                        public void armatureChanged(RotationalHandleGrip<IGeomSrc> hgrip) {
                            updateAngle();
                        }
                    });
            // Dragging the reference arm carries the angle arm with it, so the current angle stays
            // as it was.
            d_referenceGrip.addArmModifiedListener(
                    new RotationalHandleGrip.IArmModifiedListener<IGeomSrc>() {

                        @Override
                        public void armatureChanged(RotationalHandleGrip<IGeomSrc> hgrip) {
                            updateReferenceArm();
                        }
                    });
            // Grip order here is the order getGrips reports them.
            d_grips = new Vector<IHandleGrip<IGeomSrc>>(3);
            d_grips.add(d_rotateGrip);
            d_grips.add(d_referenceGrip);
            d_grips.add(d_baseGrip);

            // set initial handle location at center of objects being displayed.
            resetLocationToCenterOfObjects();
        }

        @Override
        public Collection<IHandleGrip<IGeomSrc>> getGrips() {
            return d_grips;
        }

        @Override
        public int getDisplayMode() {
            return 1;
        }

        public IHandleGrip<IGeomSrc> getDefaultGrip() {
            return d_baseGrip;
        }

        private void invalidateTransforms() {
            d_xform = null;
        }

        @Override
        public Memento memento() {
            return new StateMemento();
        }

        @Override
        public void restore(Memento m) {
            assert (m instanceof StateMemento);
            StateMemento mento = (StateMemento) m;

            // The axis goes first because setAxis turns both arms; setting the arms afterward
            // leaves them exactly as saved.
            setRotateAxis(mento.d_rotAxis);
            d_referenceGrip.setArm(mento.d_refArm);
            d_rotateGrip.setArm(mento.d_rotArm);

            // The angle is recomputed from the restored arms rather than saved, so it always
            // matches them.
            updateAngle();
        }

        /**
         * Sets the axis of rotation.  This is the new axis of rotation,
         * the previous axis will not be changed. 
         */
        public void setRotateAxis(Vector3d axis) {
            // The copy keeps later changes to the caller's vector from moving the axis.
            d_rotAxis = new Vector3d(axis);
            d_rotateGrip.setAxis(d_rotAxis);
            d_referenceGrip.setAxis(d_rotAxis);
            invalidateTransforms();
        }

        /**
         * Sets the angle arm, and the angle.  Does not alter the reference arm.
         * @param arm
         */
        public void setAngleArm(Vector3d arm) {
            d_rotateGrip.setArm(arm);
            updateAngle();
        }

        /**
         * Sets the reference arm and rotates the angle arm so that the
         * current angle is kept.
         * @param arm
         */
        public void setReferenceArm(Vector3d arm) {
            d_referenceGrip.setArm(arm);
            updateReferenceArm();
        }

        public Vector3d getRotateAxis() {
            return d_rotAxis;
        }

        public Vector3d getReferenceArm() {
            return d_referenceGrip.getArm();
        }

        public Vector3d getAngleArm() {
            return d_rotateGrip.getArm();
        }

        public UnitDouble getRotateAngle() {
            return new UnitDouble(d_angleRad, SI.RADIAN);
        }

        private Matrix4d getTransform(double angle) {
            // transform is rotation about the transform handle's axis 
            // relative to the reference arm.

            // in order to rotate about an arbitrary point, we need to 
            // translate the objects to the rotation origin, perform the 
            // rotation and then translate back from the rotation origin.
            // referenceArm * (H(loc) * R(angle) * H(-loc))
            final Point3d loc = getLocation();
            Vector3d negLoc = new Vector3d(loc);
            negLoc.negate();

            final AxisAngle4d aa = new AxisAngle4d(d_rotAxis, angle);
            final Vector3d eye = new Vector3d(loc);
            final Matrix4d r = new Matrix4d();
            final Matrix4d m = new Matrix4d();

            // This builds T(loc) * R * T(-loc): points move to the origin, are rotated, then are
            // moved back.
            m.set(eye);
            r.set(aa);
            m.mul(r);
            r.set(negLoc);
            m.mul(r);

            return m;
        }

        @Override
        protected Matrix4d getTransform() {
            if (d_xform == null) {
                d_xform = getTransform(d_angleRad);
            }
            return d_xform;
        }

        @Override
        protected void resetChanges() {
            // After a commit the reference arm takes the current arm position, so the next drag
            // begins again at zero.
            d_angleRad = 0.0;
            d_referenceGrip.setArm(d_rotateGrip.getArm());
            invalidateTransforms();
        }

        @Override
        public boolean modifyHandleLocation(Vector3d direction, Point3d pixLoc) {
            // the rotate handle itself is never moved by dragging it
            return false;
        }

        private void updateReferenceArm() {
            // The angle arm is the reference arm turned by the current angle about the axis, which
            // keeps d_angleRad unchanged.
            AxisAngle4d aa = new AxisAngle4d(d_rotAxis, d_angleRad);
            Matrix3d rMat = new Matrix3d();
            rMat.set(aa);
            Vector3d arm = new Vector3d(d_referenceGrip.getArm());
            rMat.transform(arm);
            d_rotateGrip.setArm(arm);
        }

        private void updateAngle() {
            Vector3d refArm = d_referenceGrip.getArm();
            Vector3d angleArm = d_rotateGrip.getArm();
            // The result is a signed angle in (-pi, pi], measured about the axis from the
            // reference arm to the angle arm.
            d_angleRad = theUtil.angleBetweenNPIToPPI(d_rotAxis, refArm, angleArm);

            invalidateTransforms();
        }
        //
        // private helper classes
        //
        private class StateMemento implements Memento {

            /**
             * Copies are taken, so later changes to the arms do not change a saved state.
             */
            Vector3d d_rotAxis;
            Vector3d d_refArm;
            Vector3d d_rotArm;

            StateMemento() {
                d_rotAxis = new Vector3d(getRotateAxis());
                d_refArm = new Vector3d(d_referenceGrip.getArm());
                d_rotArm = new Vector3d(d_rotateGrip.getArm());
            }
        }

        private class MoveBaseGrip extends AUnconstrainedHandleGrip<IGeomSrc> {

            public MoveBaseGrip() {
                super(FDSORotateHandle.this);
            }

            @Override
            public Point3d getLocation() {
                return FDSORotateHandle.this.getLocation();
            }

            @Override
            public boolean modifyGripLocation(Vector3d dir, Point3d wcLoc) {
                FDSORotateHandle.this.setLocation(wcLoc);
                return true;
            }

            @Override
            public boolean modifiesObjects() {
                return false;
            }
        }

        private class ShortenedRotationalHandleGrip extends RotationalHandleGrip<IGeomSrc> {

            public ShortenedRotationalHandleGrip(IHandle<IGeomSrc> handle, Vector3d axis,
                    Vector3d armature, double distFromHandle) {
                super(handle, axis, armature, distFromHandle);
            }

            @Override
            public void setDistFromHandle(double distFromHandle) {
                // The reference grip sits at three quarters of the given distance so it stays
                // apart from the rotation grip on the same arm.
                super.setDistFromHandle(distFromHandle * 0.75);
            }

            @Override
            public boolean modifiesObjects() {
                return false;
            }
        }
    }
}
