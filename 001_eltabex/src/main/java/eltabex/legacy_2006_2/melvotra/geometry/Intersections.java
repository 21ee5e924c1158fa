package eltabex.legacy_2006_2.melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class Intersections {

    public static final double DBL_EPSILON = 1.0E-9;
    public static final Vector3d VEC_ZERO = new Vector3d(0, 0, 0);
    public static final Point3d PNT_ZERO = new Point3d(0, 0, 0);

    /**
     * Values closer than DBL_EPSILON count as equal, so compare(1.0, 1.0 + 5e-10) returns 0.
     */
    public static int compare(double a, double b) {
        if(Math.abs(a - b) < DBL_EPSILON) {
            return 0;
        }
        else { return Double.compare(a, b); }
    }

    public static boolean linePlaneIntersection(
        Point3d result, Point3d p1, Point3d p2, Vector4d plane) {
        Vector3d dir = new Vector3d();
        dir.sub(p2, p1);
        return linePlaneIntersection(result, p1, dir, plane);
    }

    /**
     * The plane is (a, b, c, d) with a*x + b*y + c*z + d = 0. The result is left untouched when
     * false is returned.
     */
    public static boolean linePlaneIntersection(
        Point3d result, Point3d p1, Vector3d dir, Vector4d plane) {
        double denom = dir.x * plane.x + dir.y * plane.y +
            dir.z * plane.z;
        if(compare(denom, 0.0) == 0) { return false; }
        else {
            double numer = -(
                plane.w + plane.x * p1.x +
                plane.y * p1.y + plane.z * p1.z);
            // t is not limited to [0, 1], so the result can lie anywhere on the infinite line.
            double t = numer / denom;
            result.x = p1.x + dir.x * t;
            result.y = p1.y + dir.y * t;
            result.z = p1.z + dir.z * t;
            return true;
        }
    }

    /**
     * Returns false when p1 and p2 are on the same side of the plane. A point lying on the plane
     * counts as the positive side, so a segment that only touches the plane is not reported.
     */
    public static boolean lineSegPolyIntersection(
        Point3d result, Point3d p1, Point3d p2, Vector3d dir,
        Vector4d plane, Point3d... pointPoly) {
        assert(pointPoly.length >= 3);
        double distToP1 = Util.distance(p1, plane);
        double distToP2 = Util.distance(p2, plane);
        int compP1 = compare(distToP1, 0.0);
        int compP2 = compare(distToP2, 0.0);
        if((compP1 >= 0 && compP2 >= 0) ||
           (compP1 < 0 && compP2 < 0)) { return false; }
        else {
            return linePolyIntersection(
                result, p1, dir, plane, pointPoly);
        }
    }

    /**
     * A point on an edge or vertex counts as outside. The polygon must be convex for the sign test
     * to hold.
     */
    public static boolean linePolyIntersection(
        Point3d result, Point3d p1, Vector3d dir, Vector4d plane,
        Point3d... pointPoly) {
        assert(pointPoly.length >= 3);
        if(!linePlaneIntersection(
            result, p1, dir, plane)) { return false; }
        else {
            Vector3d vertexToResult = new Vector3d();
            Vector3d vertexToVertex = new Vector3d();
            Vector3d curCross = new Vector3d();
            Vector3d lastCross = new Vector3d();

            // seed the crossProduct with the first edge.
            vertexToResult.sub(result, pointPoly[0]);
            vertexToVertex.sub(
                pointPoly[1], pointPoly[0]);
            lastCross.cross(vertexToVertex, vertexToResult);

            if (isVecZero(lastCross)) {
                // I'm calling this not intersecting.
                // Result lies on the line of the first edge.
                return false;
            }

            // The edge index wraps, so the last pass checks the closing edge from the last vertex
            // back to vertex 0.
            for (int i = 1; i < pointPoly.length; i++) {
                int next = (i + 1) % pointPoly.length;

                vertexToResult.sub(result, pointPoly[i]);
                vertexToVertex.sub(
                    pointPoly[next], pointPoly[i]);
                curCross.cross(vertexToVertex, vertexToResult);

                if (isVecZero(curCross)) {
                    // I'm stating this not intersecting.
                    // Result coincides with vertex/edge.
                    return false;
                } else if (compare(lastCross.dot(curCross), 0.0) < 0) {
                    // The cross-products have different signs
                    // which means the vectors don't point in
                    // the same direction. This means we are
                    // outside.
                    return false;
                } else {
                    lastCross.set(curCross);
                }
            }
            return true;
        }
    }

    private static boolean isVecZero(Vector3d theVec) {
        return theVec.epsilonEquals(VEC_ZERO, DBL_EPSILON);
    }

    public static boolean linePointIntersect(
        Point3d linePt1, Vector3d lineDir,
        Point3d testPt, double epsilon) {
        Point3d closest = linePointProximity(
            linePt1, lineDir, testPt);
        Vector3d diff = new Vector3d();
        diff.sub(testPt, closest);
        // epsilon is compared with the squared distance, so a distance tolerance of 0.1 needs
        // epsilon 0.01.
        return (diff.lengthSquared() <= epsilon);
    }

    /**
     * lineDir must be unit length; otherwise the projection is scaled by its squared length and
     * the point is off the line.
     */
    public static Point3d linePointProximity(
        Point3d linePt1, Vector3d lineDir, Point3d testPt) {
        Vector3d dir = new Vector3d(lineDir);

        // Construct a vector from the point on line 1 to
        // the point we're checking against.
        Vector3d op = new Vector3d();
        op.sub(testPt, linePt1);

        // Scale the direction of line 1 by the dot product
        // of op and dir
        double dDotOP = dir.dot(op);
        dir.scale(dDotOP);

        // Now construct a vector we can use for
        // calculating the distance to this line.
        Point3d ptOnLine1ClosestToLine2 = new Point3d();
        ptOnLine1ClosestToLine2.add(linePt1, dir);

        return ptOnLine1ClosestToLine2;
    }

    public static Point3d lineLineSegIntersection(
        Point3d linePt, Vector3d lineDir,
        Point3d lineSegPt1, Point3d lineSegPt2,
        Vector3d lineSegDir, double distanceToTest) {
        Point3d resultLine1 = new Point3d();
        Point3d resultLine2 = new Point3d();
        if(!lineLineSegProximity(
            resultLine1, resultLine2,
            linePt, lineDir, lineSegPt1, lineSegPt2, lineSegDir)) {
            return null;
        } else {
            Vector3d v = new Vector3d();
            v.sub(resultLine2, resultLine1);
            // distanceToTest is a squared distance, like epsilon in linePointIntersect.
            if(v.lengthSquared() <= distanceToTest)
                return resultLine1;
            else
                return null;
        }
    }

    public static boolean lineLineSegProximity(
        Point3d line1Res, Point3d line2Res,
        Point3d line1Point1, Vector3d line1Dir,
        Point3d line2Point1, Point3d line2Point2, Vector3d line2Dir) {
        if(!lineLineProximity(
            line1Res, line2Res,
            line1Point1, line1Dir, line2Point1, line2Dir)) {
            return false;
        } else {
            if(line2Res != null) {
                constrainPoint(line2Res, line2Point1, line2Point2, line2Dir);
            }
            return true;
        }
    }

    /**
     * line1Res and line2Res are value-result params. Pass null for
     * a line whose result isn't needed.
     */
    public static boolean lineLineProximity(
        Point3d line1Res, Point3d line2Res,
        Point3d line1Pt, Vector3d line1Dir,
        Point3d line2Pt, Vector3d line2Dir) {
        Vector3d line1X2 = new Vector3d();
        line1X2.cross(line1Dir, line2Dir);
        // A near-zero cross product means parallel (or zero-length) directions, where no single
        // closest pair exists.
        if(compare(line1X2.dot(line1X2), 0.0) == 0) {
            // The lines are parallel.
            return false;
        } else {
            Vector3d nPlane;
            if(line1Res != null) {
                // Normal of the plane containing line 2 and the
                // common perpendicular; line 1 crosses it at the result.
                nPlane = new Vector3d();
                nPlane.cross(line1X2, line2Dir);
                nPlane.normalize();
                linePlaneIntersection(
                    line1Res, line1Pt, line1Dir,
                    Util.getPlane(nPlane, line2Pt));
            }
            if(line2Res != null) {
                // Normal of the plane containing line 1 and the
                // common perpendicular; line 2 crosses it at the result.
                nPlane = new Vector3d();
                nPlane.cross(line1X2, line1Dir);
                nPlane.normalize();
                linePlaneIntersection(
                    line2Res, line2Pt, line2Dir,
                    Util.getPlane(nPlane, line1Pt));
            }

            return true;
        }
    }

    /** This is like re-inventing the dot product. */
    private static double dot(Vector3d dir, Point3d pt) {
        return dir.x * pt.x + dir.y * pt.y + dir.z * pt.z;
    }

    /**
     * Clamps point to the segment by its projection on lineDir; a point already between the two
     * endpoints is left unchanged. Works whichever endpoint comes first along lineDir.
     */
    public static void constrainPoint(
        Point3d point, Point3d linePoint1, Point3d linePoint2, Vector3d lineDir) {
        double ptD = dot(lineDir, point);
        double linePoint1D = dot(lineDir, linePoint1);
        double linePoint2D = dot(lineDir, linePoint2);
        if(ptD < linePoint1D && ptD < linePoint2D) {
            // closer to linePoint1 or linePoint2 ?
            if(linePoint1D - ptD < linePoint2D - ptD) {
                // closer to linePoint1
                point.set(linePoint1);
            } else {
                // closer to linePoint2
                point.set(linePoint2);
            }
        } else if(ptD > linePoint1D && ptD > linePoint2D) {
            // closer to linePoint1 or linePoint2 ?
            if(ptD - linePoint2D < ptD - linePoint1D) {
                // closer to linePoint2
                point.set(linePoint2);
            } else {
                // closer to linePoint1
                point.set(linePoint1);
            }
        }
    }

}
