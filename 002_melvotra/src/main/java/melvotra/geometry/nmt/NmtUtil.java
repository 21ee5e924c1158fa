/*
 * Helpers for arrays of group ids, loop geometry from the start vertex of each edge use (signed
 * area, orientation, fitted plane), testing a face against a solid with one sample point, and
 * adding faces to a model from curves. addFaceToModel takes the polygon path when the curves form
 * a closed chain of linear segments, and the general curve path otherwise.
 */
package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.IParametric3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

public class NmtUtil {
    public static int[] mergeGroupIds(int[] dest, int... src) {
        // Ids already in dest are skipped. Example: dest {1,2}, src {2,3} gives {1,2,3}.
        List<Integer> tmp = new ArrayList<Integer>(src.length);
        for (int g : src) {
            if (findGroup(dest, g) == false) {
                tmp.add(g);
            }
        }
        return theUtil.append(dest, theUtil.toIntArray(tmp));
    }

    public static boolean findGroup(int[] arr, int g) {
        for (int tmp : arr) {
            if (tmp == g) {
                return true;
            }
        }
        return false;
    }

    public static boolean equal(int[] dest, int[] src) {
        // Order is ignored: {1,2} equals {2,1}, since lengths match and each dest id is found in
        // src.
        if (dest.length != src.length) {
            return false;
        }

        for (int g : dest) {
            if (findGroup(src, g) == false) {
                return false;
            }
        }
        return true;
    }

    public static int getFaceOrient(List<EdgeUse> edges, Plane3d plane) {
        // The sign of the signed area relative to the plane normal picks the orientation, and zero
        // area gives ORIENT_NONE.
        double area = loopArea(edges, plane);
        if (area > 0) {
            return Face.ORIENT_CCW;
        } else if (area < 0) {
            return Face.ORIENT_CW;
        } else {
            return Face.ORIENT_NONE;
        }
    }

    public static double loopArea(List<EdgeUse> edges, Plane3d plane) {
        List<Point3d> edgeVs = new ArrayList<Point3d>(edges.size());
        for (int i = 0; i < edges.size(); i++) {
            // Only the start vertex of each use becomes a polygon corner, so curvature between
            // vertices is ignored.
            edgeVs.add(edges.get(i).v1().loc);
        }
        return Util3D.simplePolygonArea(edgeVs, plane.getNormal());
    }

    /**
     * @return the calculated plane, or null if loop is degenerate.
     */
    public static Plane3d calcLoopPlane(List<EdgeUse> edges) {
        List<Point3d> edgeVs = new ArrayList<Point3d>(edges.size());
        for (int i = 0; i < edges.size(); i++) {
            edgeVs.add(edges.get(i).v1().loc);
        }
        return Util3D.simplePolygonPlane(edgeVs);
    }

    public static boolean faceInSolid(Model solid, Model m, Face f) {
        // A single sample point decides; when none is found the face counts as outside.
        Point3d p = m.findPointInFace(f);
        if (p == null) {
            return false;
        }

        return solid.contains(p);
    }

    /**
     * "Construction-time" use only please.
     */
    public static List<LineSeg3D> toCurves(Point3d... vs) {
        List<LineSeg3D> ret = new ArrayList<LineSeg3D>(vs.length);
        for (int i = 0; i < vs.length; i++) {
            Point3d p1 = vs[i];
            // The modulo wraps the last point to the first: three points give segments 0-1, 1-2
            // and 2-0.
            Point3d p2 = vs[(i + 1) % vs.length];

            ret.add(new LineSeg3D(p1, p2));
        }
        return ret;
    }

    public static boolean addFaceToModel(Model model, int group, Plane3d plane,
            Collection<? extends IParametric3D> curves) {
        Point3d[] ps = getPolygonPoints(curves);
        if (ps != null) {
            return model.addPolygonFace(group, plane, ps);
        } else {
            return model.addFace(group, plane, curves);
        }
    }

    public static Point3d[] getPolygonPoints(
            Collection<? extends IParametric3D> curves) {
        // Fewer than three curves cannot close a polygon.
        if (curves.size() < 3) {
            return null;
        }

        Iterator<? extends IParametric3D> lp = curves.iterator();

        IParametric3D cur = lp.next();
        if (cur.isLinear() == false) {
            return null;
        }

        // Compared against squared distances, so endpoints must lie within 1e-6 of each other.
        double eps = 1e-12;
        Point3d[] ps = new Point3d[curves.size()];
        ps[0] = cur.get(0);
        Point3d endPs = cur.get(1);

        for (int i = 1; i < ps.length; i++) {
            cur = lp.next();

            if (cur.isLinear() == false) {
                return null;
            }

            Point3d p1 = cur.get(0);
            // Each segment must start where the previous one ended, or the chain is not a polygon.
            if (endPs.distanceSquared(p1) >= eps) {
                return null;
            }

            ps[i] = p1;
            endPs = cur.get(1);
        }

        // The chain must also end back at the first point.
        if (endPs.distanceSquared(ps[0]) < eps) {
            return ps;
        } else {
            return null;
        }
    }
}
