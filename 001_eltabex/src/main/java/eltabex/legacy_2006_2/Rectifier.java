package eltabex.legacy_2006_2;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/** Provides services for taking two points or vector and turning them into
 *  a valid rectangular prism
 */
public class Rectifier {

    /**
     * Orders each axis on its own so that pt1 ends up with the minimum and pt2 with the maximum.
     * The result is true if any swap happened. Example: (3,1,5) and (1,2,4) become (1,1,4) and
     * (3,2,5), and the result is true.
     */
    public static boolean rectify(UnitPoint3D pt1InOut, UnitPoint3D pt2InOut) {
        boolean bladder = false;

        // The comparison goes through UnitDouble.compareTo, so values are ordered by that method,
        // not by raw numbers.
        if (pt2InOut.xu().compareTo(pt1InOut.xu()) < 0) {
            // The old pt2 value is held because pt2 is overwritten before pt1.
            UnitDouble tmp = pt2InOut.xu();
            pt2InOut.setX(pt1InOut.xu());
            pt1InOut.setX(tmp);
            bladder = true;
        }

        if (pt2InOut.yu().compareTo(pt1InOut.yu()) < 0) {
            UnitDouble tmp = pt2InOut.yu();
            pt2InOut.setY(pt1InOut.yu());
            pt1InOut.setY(tmp);
            bladder = true;
        }

        if (pt2InOut.zu().compareTo(pt1InOut.zu()) < 0) {
            UnitDouble tmp = pt2InOut.zu();
            pt2InOut.setZ(pt1InOut.zu());
            pt1InOut.setZ(tmp);
            bladder = true;
        }

        return bladder;
    }

    /**
     * Same ordering on plain doubles. A NaN coordinate makes the test false, so that axis is left
     * as it is.
     */
    public static boolean rectify(Point3d pt1InOut, Point3d pt2InOut) {
        boolean bladder = false;

        // Order the points such that pt1 is
        // the lowest point and pt2 is the
        // highest point.
        if (pt2InOut.x < pt1InOut.x) {
            double tmp = pt2InOut.x;
            pt2InOut.x = pt1InOut.x;
            pt1InOut.x = tmp;
            bladder = true;
        }
        if (pt2InOut.y < pt1InOut.y) {
            double tmp = pt2InOut.y;
            pt2InOut.y = pt1InOut.y;
            pt1InOut.y = tmp;
            bladder = true;
        }
        if (pt2InOut.z < pt1InOut.z) {
            double tmp = pt2InOut.z;
            pt2InOut.z = pt1InOut.z;
            pt1InOut.z = tmp;
            bladder = true;
        }

        return bladder;
    }
    
    /**
     * Two-dimensional form of the same rule. Equal coordinates are never swapped and do not set
     * the result.
     */
    public static boolean rectify(Point2d pt1InOut, Point2d pt2InOut) {
        boolean bladder = false;

        // Order the points such that pt1 is
        // the lowest point and pt2 is the
        // highest point.
        if (pt2InOut.x < pt1InOut.x) {
            double tmp = pt2InOut.x;
            pt2InOut.x = pt1InOut.x;
            pt1InOut.x = tmp;
            bladder = true;
        }
        if (pt2InOut.y < pt1InOut.y) {
            double tmp = pt2InOut.y;
            pt2InOut.y = pt1InOut.y;
            pt1InOut.y = tmp;
            bladder = true;
        }
        return bladder;
    }    
}
