package eltabex.mv.manipulators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.util.IdentityHashSet;
import melvotra.util.theUtil;

/**
 * A grip that is linked to a handle and allows rotation about the handle's
 * center about a single axis.  The armature determines the grip's initial
 * location (relative to the axis) and it is this that is modified
 * when the handle is grabbed and manipulated.
 */
public class RotationalHandleGrip<T extends IGeomSrc> extends AbstractHandleGrip<T> {

    /**
     * Listener that reports when the handle armature has changed.
     * @param <T2>
     */
    public interface IArmModifiedListener<T2 extends IGeomSrc> {

        public void armatureChanged(RotationalHandleGrip<T2> griprotated);
    }
    private final Vector3d d_rotAxis;
    private final Vector3d d_armature;
    private final Set<IArmModifiedListener<T>> d_listeners;

    public RotationalHandleGrip(IHandle<T> handle, Vector3d axisOfRotation,
            Vector3d initialArmDirection, double distFromHandle) {
        super(handle);
        // Copied so the caller's vector is not changed; later setAxis calls turn the arm to follow
        // the new axis.
        d_rotAxis = new Vector3d(axisOfRotation); //assumed normalized
        d_armature = new Vector3d(initialArmDirection);
        // Must run before the listener set exists, since subclasses may override
        // setDistFromHandle; it also sets the armature length.
        setDistFromHandle(distFromHandle);
        d_listeners = new IdentityHashSet<IArmModifiedListener<T>>();
    }

    /**
     * Adds a listener who will be notified when the handle armatures changes.
     * @param listener
     */
    public void addArmModifiedListener(IArmModifiedListener<T> listener) {
        d_listeners.add(listener);
    }

    @Override
    public double getPixelDistFromHandle() {
        // distance of the grip from the handle, in pixels
        return 50.0;
    }

    @Override
    public void setDistFromHandle(double worldDist) {
        super.setDistFromHandle(worldDist);

        // constrain armature to this distance from the handle
        d_armature.normalize();
        d_armature.scale(worldDist);
    }

    public Point3d getLocation() {
        Point3d retVal = new Point3d();
        retVal.add(this.getAttachedHandle().getLocation(), d_armature);
        return retVal;
    }

    public Vector3d getArm() {
        return d_armature;
    }

    public void setArm(Vector3d arm) {
        d_armature.set(arm);
        // Only the direction of arm is kept; its length is reset to the grip distance.
        d_armature.normalize();
        d_armature.scale(getDistFromHandle());
    }

    public Vector3d getAxis() {
        return d_rotAxis;
    }

    public void setAxis(Vector3d axis) {
        Vector3d rotAxis = new Vector3d();
        // The armature is turned by the same rotation that takes the old axis to the new one, so
        // it stays perpendicular to the axis.
        rotAxis.cross(d_rotAxis, axis);

        double angle =
                theUtil.angleBetweenNPIToPPI(rotAxis, d_rotAxis, axis);
        AxisAngle4d aa = new AxisAngle4d(rotAxis, angle);
        Matrix3d rMat = new Matrix3d();
        rMat.set(aa);
        rMat.transform(d_armature);

        // set, not reassign, because handles share this vector object as their axis.
        d_rotAxis.set(axis);
    }

    /**
     * direction the arm can be moved in to rotate it about the axis
     */
    public Collection<Vector3d> getConstrainingDirections() {
        // The tangent to the arm's circle, perpendicular to both the axis and the arm.
        Vector3d constrainedDir = new Vector3d();
        constrainedDir.cross(d_rotAxis, d_armature);
        constrainedDir.normalize();

        return Arrays.asList(constrainedDir);
    }

    private Plane3d getPlane() {
        return new Plane3d(d_rotAxis, getAttachedHandle().getLocation());
    }

    public Point3d constrainPoint(Vector3d pixelDirWc, Point3d pixelPickPtWc) {
        // A pick exactly at the handle centre has no direction to scale, so it is rejected.
        if (pixelPickPtWc.equals(getAttachedHandle().getLocation())) {
            return null;
        }

        Plane3d pixelPickPlane = getPlane();
        Point3d intersection = new Point3d();

        // The pick ray is intersected with the plane through the handle normal to the axis; a ray
        // almost parallel to the plane gives no point.
        if (Inter3D.linePlaneIntersection(intersection, pixelPickPtWc,
                pixelDirWc, pixelPickPlane, 1.0e-9)) {
            // clamp intersection to distFromHandle
            Point3d handleLoc = this.getAttachedHandle().getLocation();

            Vector3d handleToIntersect = new Vector3d();
            handleToIntersect.sub(intersection, handleLoc);
            handleToIntersect.normalize();
            // The hit is pulled onto the circle of grip radius, so the armature length stays the
            // same.
            handleToIntersect.scale(getDistFromHandle());

            Point3d retVal = new Point3d();
            retVal.add(handleLoc, handleToIntersect);
            return retVal;
        } else {
            return null;
        }
    }

    public boolean modifyHandleLocation(Vector3d pixelDirWc, Point3d pixelPickPtWc) {
        return false;
    }

    public boolean modifyGripLocation(Vector3d pixelDirWc, Point3d pixelPickPtWc) {
        Point3d intersection = constrainPoint(pixelDirWc, pixelPickPtWc);
        if (intersection == null) {
            return false;
        }

        // set the armature to the intersection - handle loc
        Point3d handleLoc = getAttachedHandle().getLocation();
        d_armature.sub(intersection, handleLoc);

        // Listeners fire only after the armature has been updated, so they read the new arm.
        for (IArmModifiedListener<T> listener : d_listeners) {
            listener.armatureChanged(this);
        }

        return true;
    }
}
