/*
 * Keeps a polygon's corner array together with the plane through its first three corners, and
 * measures how a direction lines up with that plane's normal.
 */
package eltabex.legacy_2006_2.melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class ConvexPolygon {

    public final Point3d[] d_points;
    public final Vector4d d_plane;

    public ConvexPolygon(Point3d... points) {
        assert(
            points.length >= 3) :
            "ConvexPoly must have at least 3 points " +
            "but had only "+points.length;
        this.d_points = points;
        d_plane = Util.getPlane(
            points[0], points[1], points[2]);
    }

    /**
     * A result of zero means dir runs parallel to the polygon's plane.
     */
    public double normalDot(Vector3d dir) {
        return dir.x * d_plane.x + dir.y * d_plane.y +
            dir.z * d_plane.z;
    }

}
