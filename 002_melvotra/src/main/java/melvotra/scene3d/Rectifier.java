/*
 * Reorders two corner points coordinate by coordinate so that p1 holds each minimum and p2 each
 * maximum, and reports whether any swap happened. Both points are mutated.
 */
package melvotra.scene3d;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public class Rectifier {

    public static boolean rectify(Point3d p1, Point3d p2) {
        boolean swapped = false;
        // Equal coordinates are left alone, e.g. p1 (3,1,0) and p2 (1,2,0) become (1,1,0) and
        // (3,2,0), and true is returned.
        if (p2.x < p1.x) {
            double tmp = p2.x;
            p2.x = p1.x;
            p1.x = tmp;
            swapped = true;
        }
        if (p2.y < p1.y) {
            double tmp = p2.y;
            p2.y = p1.y;
            p1.y = tmp;
            swapped = true;
        }
        if (p2.z < p1.z) {
            double tmp = p2.z;
            p2.z = p1.z;
            p1.z = tmp;
            swapped = true;
        }
        return swapped;
    }

    public static boolean rectify(Point2d p1, Point2d p2) {
        boolean swapped = false;
        if (p2.x < p1.x) {
            double tmp = p2.x;
            p2.x = p1.x;
            p1.x = tmp;
            swapped = true;
        }
        if (p2.y < p1.y) {
            double tmp = p2.y;
            p2.y = p1.y;
            p1.y = tmp;
            swapped = true;
        }
        return swapped;
    }
}
