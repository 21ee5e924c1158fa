/*
 * A planar face bounded by loops of edge uses, the first loop being the outer boundary. It caches
 * a bounding box and the set of internal edges, meaning edges used twice across its loops; that
 * set is recomputed on construction or after deserialization. Links to edges are made and removed
 * through its loops. Triangulation projects loop vertices into the plane's local 2D frame, runs an
 * even-odd triangulation, maps points back to world space, and merges vertices into a shared index
 * map.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.delaunay.Mesh;
import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.util.IdentityHashSet;
import melvotra.util.theUtil;

public class Face extends AModelObj {
    static final long serialVersionUID = 1L;

    public static final int ORIENT_NONE = 0;

    public static final int ORIENT_CCW = 1;

    public static final int ORIENT_CW = 2;

    // the signed face orientation.
    // the surface's normal dictates the face sense.
    public Plane3d plane;

    public List<FaceLoop> edgeLoops;

    /**
     * Filled lazily by getBounds; invalidateBounds must be called when outer-loop vertices move,
     * or stale bounds are returned.
     */
    private transient AABox d_cachedBounds = null;

    private transient Set<Edge> d_internalEdges = null;

    public Face(Plane3d plane, List<FaceLoop> edgeLoops,
            boolean doConnectivityStuff) {
        super();

        this.plane = plane;
        // The list is copied so later changes to the caller's list don't reach this face; the loop
        // objects themselves are shared.
        this.edgeLoops = new ArrayList<FaceLoop>(edgeLoops);

        if (isValid() == false) {
            System.err.println("6 Invalid face orient");
        }

        if (doConnectivityStuff) {
            recalcInternalEdges();
        } else {
            // With connectivity skipped, the set starts empty and must be filled through
            // addInternalEdge or recalcInternalEdges.
            d_internalEdges = new IdentityHashSet<Edge>();
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        ois.defaultReadObject();
        // The transient set comes back null from default reading, so it is rebuilt from the loops.
        recalcInternalEdges();
    }

    /**
     * Returns true if edge is used twice by this face.
     */
    public boolean isInternalEdge(Edge e) {
        return getInternalEdges().contains(e);
    }

    private Set<Edge> calcInternalEdges() {
        // Each edge seen a second time across all loops goes into cs, by identity. Example: uses
        // a, b, a give {a}.
        Set<Edge> cs = new IdentityHashSet<Edge>();

        Set<Edge> s = new IdentityHashSet<Edge>();

        for (FaceLoop el : edgeLoops) {
            for (EdgeUse eu : el.edges) {
                if (s.add(eu.edge) == false) {
                    cs.add(eu.edge);
                }
            }
        }
        return cs;
    }

    public boolean checkInternalEdgesCorrect() {
        return calcInternalEdges().equals(d_internalEdges);
    }

    /**
     * warning: do not change the returned set directly.
     */
    public Set<Edge> getInternalEdges() {
        return d_internalEdges;
    }

    public void calcPlane() {
        // Fitted from the outer loop only; on a degenerate loop the previous plane is kept.
        Plane3d p = NmtUtil.calcLoopPlane(edgeLoops.get(0).edges);
        if (p == null) {
            System.err.println("0x83229f Could not calculate plane");
        } else {
            plane = p;
        }
    }

    public void flipOrient() {
        // Negating the plane and reversing every loop keeps loop winding consistent with the new
        // normal.
        plane.negateEq();

        for (FaceLoop el : edgeLoops) {
            el.flipOrient();
        }
    }

    // assumes planar, but should also be
    // true for all developable surfaces.
    public double getArea() {
        // Signed loop areas are summed, so a hole wound opposite to the outer loop reduces the
        // total; abs makes the result independent of face sense.
        double ret = 0;
        for (FaceLoop el : edgeLoops) {
            ret += NmtUtil.loopArea(el.edges, plane);
        }
        return Math.abs(ret);
    }

    public boolean isValid() {
        return true;
    }

    public Face clone(CloneMap cm) {
        // Shares the plane and group array with the original; loops and the internal-edge set are
        // rebuilt from mapped copies, so every edge and vertex used must already be in cm.
        Face n = (Face) this.clone();

        n.edgeLoops = new ArrayList<FaceLoop>(edgeLoops.size());
        for (FaceLoop el : edgeLoops) {
            n.edgeLoops.add(el.clone(cm));
        }

        n.d_internalEdges = new IdentityHashSet<Edge>();
        for (Edge e : d_internalEdges) {
            n.d_internalEdges.add(cm.get(e));
        }

        if (n.isValid() == false) {
            System.err.println("129 Invalid face orient");
        }

        return n;
    }

    public AABox getBounds() {
        if (d_cachedBounds == null) {
            AABox b = new AABox();
            // Only the outer loop's edges are boxed.
            for (EdgeUse eu : outerLoop().edges) {
                b.add(eu.edge.getBounds());
            }
            d_cachedBounds = b;
        }

        return d_cachedBounds;
    }

    public AABox getLocalBounds() {
        // Despite its name, l2w holds the world-to-local transform; all eight world box corners
        // are transformed and reboxed, giving a local box that encloses the face.
        Matrix4d l2w = Util.getWorldToLocalXform(plane);

        AABox b = getBounds();

        AABox ret = new AABox();
        ret.add(Util3D.xform(l2w, b.mmm()));
        ret.add(Util3D.xform(l2w, b.mmM()));
        ret.add(Util3D.xform(l2w, b.mMm()));
        ret.add(Util3D.xform(l2w, b.mMM()));
        ret.add(Util3D.xform(l2w, b.Mmm()));
        ret.add(Util3D.xform(l2w, b.MmM()));
        ret.add(Util3D.xform(l2w, b.MMm()));
        ret.add(Util3D.xform(l2w, b.MMM()));

        return ret;
    }

    public void invalidateBounds() {
        d_cachedBounds = null;
    }

    public void recalcInternalEdges() {
        d_internalEdges = calcInternalEdges();
    }

    public void addInternalEdge(Edge e) {
        getInternalEdges().add(e);
    }

    public void removeInternalEdge(Edge e) {
        getInternalEdges().remove(e);
    }

    public void clearConnections() {
        // Removes this face from each loop edge's face list, or clears a single-vertex loop's
        // vertex face.
        for (FaceLoop fl : edgeLoops) {
            fl.removeFace(this);
        }
    }

    public void buildConnections() {
        for (FaceLoop fl : edgeLoops) {
            fl.addFace(this);
        }
    }

    public FaceLoop outerLoop() {
        assert edgeLoops.isEmpty() == false;
        // The outer loop is index 0; a face with no loops has none.
        return edgeLoops.get(0);
    }

    public List<EdgeUse> getEdges() {
        // First pass counts the uses so the result list is presized.
        int cnt = 0;
        for (int i = 0; i < edgeLoops.size(); i++) {
            cnt += edgeLoops.get(i).edges.size();
        }

        List<EdgeUse> ret = new ArrayList<EdgeUse>(cnt);

        for (int i = 0; i < edgeLoops.size(); i++) {
            ret.addAll(edgeLoops.get(i).edges);
        }

        return ret;
    }

    public Triangulation triangulate(double dp) {
        // Insertion order matches the index given on insertion, so keySet order equals index order
        // for the Triangulation.
        Map<Point3d, Integer> vs = new LinkedHashMap<Point3d, Integer>();
        ArrayList<Integer> ts = new ArrayList<Integer>();

        triangulate(dp, vs, ts);

        return new Triangulation(vs.keySet().toArray(new Point3d[vs.size()]),
                theUtil.toIntArray(ts));
    }

    public boolean triangulate(double dp, Map<Point3d, Integer> verts,
            List<Integer> tris) {
        // Lets output points equal to projected loop vertices reuse the exact 3D vertex location
        // instead of a reprojected one.
        Map<Point2d, Vertex> vs = new HashMap<Point2d, Vertex>();

        Matrix4d w2l = Util.getWorldToLocalXform(plane);
        Matrix4d l2w = Util.getLocalToWorldXform(plane);

        MeshBuilder mb = new MeshBuilder(1e-06);
        for (FaceLoop el : edgeLoops) {
            for (EdgeUse eu : el.edges) {
                Point2d start = Util3D.xform2d(w2l, eu.v1().loc);
                Point2d end = Util3D.xform2d(w2l, eu.v2().loc);

                vs.put(start, eu.v1());
                vs.put(end, eu.v2());

                mb.addEdge(start, end);
            }
        }

        Mesh m = mb.build();
        // A positive dp passes 1, otherwise 0, with dp itself; on failure verts and tris are left
        // untouched.
        if (m.triangulateEvenOdd(dp > 0 ? 1 : 0, dp) == false) {
            return false;
        }

        TriangulatorInfo out = m.getOutput();

        int[] remap = new int[out.points.length];
        for (int i = 0; i < out.points.length; i++) {
            Point2d p = out.points[i];
            Vertex vert = vs.get(p);

            Point3d loc;
            if (vert != null) {
                loc = vert.loc;
            } else {
                // Points with no loop vertex lie at local z=0 and are mapped back to world space.
                loc = new Point3d(p.x, p.y, 0);
                l2w.transform(loc);
            }

            // Points are keyed by value, so a location already present from an earlier call reuses
            // its index; a new one takes the next index, e.g. 5 when verts holds 5 entries.
            Integer index = verts.get(loc);
            if (index == null) {
                index = verts.size();
                verts.put(loc, index);
            }
            remap[i] = index;
        }
        for (int i = 0; i < out.triangles.length; i++) {
            // Rewrites the mesher's output indices in place into indices of verts.
            out.triangles[i] = remap[out.triangles[i]];
        }
        tris.addAll(Arrays
                .asList(theUtil.toIntArray(out.triangles)));
        return true;
    }
}
