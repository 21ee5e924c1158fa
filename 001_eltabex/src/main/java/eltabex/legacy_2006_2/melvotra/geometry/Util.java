package eltabex.legacy_2006_2.melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class Util {

    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
    public static final int Z_AXIS = 2;

    // 3D Tuples
    public static final Tuple3d TUP3D_ZERO =
        new Point3d(0,0,0);
    // Unit vectors.
    public static final Vector3d VEC3D_XPOS = new Vector3d(1,0,0);
    public static final Vector3d VEC3D_XNEG = new Vector3d(-1,0,0);
    public static final Vector3d VEC3D_YPOS = new Vector3d(0,1,0);
    public static final Vector3d VEC3D_YNEG = new Vector3d(0,-1,0);
    public static final Vector3d VEC3D_ZPOS = new Vector3d(0,0,1);
    public static final Vector3d VEC3D_ZNEG = new Vector3d(0,0,-1);
    // Unit points
    public static final Point3d PNT3D_XPOS = new Point3d(1,0,0);
    public static final Point3d PNT3D_XNEG = new Point3d(-1,0,0);
    public static final Point3d PNT3D_YPOS = new Point3d(0,1,0);
    public static final Point3d PNT3D_YNEG = new Point3d(0,-1,0);
    public static final Point3d PNT3D_ZPOS = new Point3d(0,0,1);
    public static final Point3d PNT3D_ZNEG = new Point3d(0,0,-1);

    /**
     * Uses only the first three points; the normal follows the right-hand rule on p0→p1, p0→p2.
     * Collinear points give a NaN normal.
     */
    public static Vector4d getPlane(Point3d... pointPoly) {
        Point3d p0 = pointPoly[0];
        Vector3d p01 = new Vector3d();
        p01.sub(pointPoly[1], p0);
        Vector3d p02 = new Vector3d();
        p02.sub(pointPoly[2], p0);
        Vector3d cross = new Vector3d();
        cross.cross(p01, p02);
        cross.normalize();
        double d = -(cross.x * p0.x + cross.y * p0.y +
            cross.z * p0.z);
        return new Vector4d(
            cross.x, cross.y, cross.z, d);
    }

    /**
     * norm is used as given, so distance() returns true lengths only when norm has unit length.
     */
    public static Vector4d getPlane(
        Vector3d norm, Point3d pt1) {
        double d = -(norm.x * pt1.x + norm.y * pt1.y +
            norm.z * pt1.z);
        Vector4d retVal = new Vector4d(
            norm.x, norm.y, norm.z, d);
        return retVal;
    }

    /**
     * Returns the signed distance of pt from plane.
     */
    public static double distance(Point3d pt, Vector4d plane) {
        return (pt.x * plane.x + pt.y * plane.y +
            pt.z * plane.z + plane.w);
    }

    /**
     * Calculates the axis that most closely matches <code>dir</code>
     * without regard to sign. One of X_AXIS, Y_AXIS, or Z_AXIS is returned.
     *
     * <p>Note: This means that, for the diagonal (1,1,1), the Y_AXIS will
     * be returned.</p>
     *
     * @param dir the direction to check. Does not need to be normalized.
     * @return one of {Util.X_AXIS, Util.Y_AXIS, Util.Z_AXIS} indicating
     * which axis matches most closely to <code>dir</code>.
     */
    public static int getClosestAxis(Vector3d dir) {
        Vector3d dirNorm = new Vector3d();
        dirNorm.normalize(dir);
        double dotX = dirNorm.dot(VEC3D_XPOS);
        double dotY = dirNorm.dot(VEC3D_YPOS);
        double dotZ = dirNorm.dot(VEC3D_ZPOS);
        // Ties between X and Y go to Y (<=), while Z must be strictly better, so (1,1,1) yields
        // Y_AXIS. A zero dir normalizes to NaN, and then X_AXIS is returned.
        int axis = X_AXIS;
        // Deviation of most closely parallel direction vector from
        // axis.
        double dev = Math.abs(Math.abs(dotX) - 1.0);
        double curDev = Math.abs(Math.abs(dotY) - 1.0);
        if(curDev <= dev) {
            dev = curDev;
            axis = Y_AXIS;
        }
        curDev = Math.abs(Math.abs(dotZ) - 1.0);
        if(curDev < dev) {
            axis = Z_AXIS;
        }
        return axis;
    }

}
