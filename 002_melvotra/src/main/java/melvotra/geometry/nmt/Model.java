package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.delaunay.Mesh;
import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.IParametric3D;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;

/**
 * A non-manifold model of planar faces bounded by straight edges. Faces that are added are
 * imprinted on the model: every face is split where other faces cut or touch it, faces that
 * come to cover the same area in the same plane become one face holding the groups of both, and
 * vertices and edges at the same place are shared. Group ids tag each face, edge and vertex with
 * the inputs it came from.
 */
public class Model implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    /** Distance below which points are taken as the same, and off-plane distances as zero. */
    private static final double EPS = 1e-06;

    /** Segments a curve that is not straight is cut into when it is added. */
    private static final int CURVE_SEGS = 16;

    /**
     * rebuild replaces all three lists together. The Vertex, Edge and Face objects from before it
     * are no longer held by the model.
     */
    private List<Vertex> d_verts = new ArrayList<Vertex>();
    private List<Edge> d_edges = new ArrayList<Edge>();
    private List<Face> d_faces = new ArrayList<Face>();

    public Model() {
    }

    public Collection<Face> getFaces() {
        return Collections.unmodifiableList(d_faces);
    }

    public Collection<Edge> getEdges() {
        return Collections.unmodifiableList(d_edges);
    }

    public AABox getBoundingBox() {
        AABox b = new AABox();
        for (Vertex v : d_verts) {
            b.add(v.loc);
        }
        return b;
    }

    /** Tags every face, edge and vertex with group g. */
    public void addGroupId(int g) {
        for (Vertex v : d_verts) {
            v.addGroup(g);
        }
        for (Edge e : d_edges) {
            e.addGroup(g);
        }
        for (Face f : d_faces) {
            f.addGroup(g);
        }
    }

    public void removeGroupIds(int... g) {
        for (Vertex v : d_verts) {
            v.removeGroups(g);
        }
        for (Edge e : d_edges) {
            e.removeGroups(g);
        }
        for (Face f : d_faces) {
            f.removeGroups(g);
        }
    }

    /**
     * Imprints the polygon points (in order around it) lying in plane, tagged with group.
     *
     * @return false if the polygon is degenerate
     */
    public boolean addPolygonFace(int group, Plane3d plane, Point3d[] points) {
        RawFace rf = new RawFace(plane, new int[] { group });
        // Repeats are removed before the size check, so a polygon whose listed points coincide is
        // rejected.
        Point3d[] loop = Util3D.deleteDupPoints(EPS, true, points);
        if (loop.length < 3) {
            return false;
        }
        rf.loops.add(loop);
        // Every existing face goes back to raw geometry and the whole model is imprinted again.
        // Each add therefore costs a full rebuild and replaces every Vertex, Edge and Face.
        List<RawFace> raws = toRaw();
        raws.add(rf);
        rebuild(raws);
        return true;
    }

    /**
     * Imprints the face bounded by the closed chain of curves; curves that are not straight are
     * cut into straight pieces.
     *
     * @return false if the face is degenerate
     */
    public boolean addFace(int group, Plane3d plane, Collection<? extends IParametric3D> curves) {
        Point3d[] ps = NmtUtil.getPolygonPoints(curves);
        // When NmtUtil gives no points, the curves are sampled here instead.
        if (ps == null) {
            List<Point3d> pts = new ArrayList<Point3d>();
            for (IParametric3D c : curves) {
                // Each curve adds its start but not its end, because the next curve's start
                // supplies it. A curved piece gives points at 0, 1/16 .. 15/16.
                int n = c.isLinear() ? 1 : CURVE_SEGS;
                for (int i = 0; i < n; i++) {
                    pts.add(c.get((double) i / n));
                }
            }
            ps = pts.toArray(new Point3d[pts.size()]);
        }
        return addPolygonFace(group, plane, ps);
    }

    /**
     * Imprints every face of other on this model, with its groups; other is left unchanged.
     */
    public void merge(Model other) {
        List<RawFace> raws = toRaw();
        raws.addAll(other.toRaw());
        rebuild(raws);
    }

    /**
     * Removes face f; with deleteEdges its edges that no longer bound a face go too, and with
     * deleteVerts so do the vertices left without edges.
     */
    public void deleteFace(Face f, boolean deleteEdges, boolean deleteVerts) {
        // Faces are matched by identity, not equals. A face not in the model is ignored.
        if (!removeIdentical(d_faces, f)) {
            return;
        }
        // This runs before the check below, which looks at eu.edge.faces.
        f.clearConnections();
        if (deleteEdges) {
            for (EdgeUse eu : f.getEdges()) {
                if (eu.edge.faces.isEmpty()) {
                    deleteEdge(eu.edge, deleteVerts);
                }
            }
        }
    }

    /**
     * Removes edge e from the model; with deleteVerts its vertices go too if no other edge or
     * face uses them.
     */
    public void deleteEdge(Edge e, boolean deleteVerts) {
        if (!removeIdentical(d_edges, e)) {
            return;
        }
        e.clearConnections();
        if (deleteVerts) {
            for (Vertex v : new Vertex[] { e.v1, e.v2 }) {
                if (!v.isConnected()) {
                    removeIdentical(d_verts, v);
                }
            }
        }
    }

    private static <T> boolean removeIdentical(List<T> l, T o) {
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == o) {
                l.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * True if p lies inside the closed solid the faces bound: a ray from p crosses them an odd
     * number of times. Rays that graze an edge are cast again in another direction.
     */
    public boolean contains(Point3d p) {
        // The fixed seed makes the same point and model always try the same ray directions, so
        // results repeat.
        Random r = new Random(0);
        for (int attempt = 0; attempt < 20; attempt++) {
            // Gaussian components give a direction spread evenly over the sphere.
            Vector3d dir = new Vector3d(r.nextGaussian(), r.nextGaussian(), r.nextGaussian());
            dir.normalize();
            int hits = 0;
            boolean clear = true;
            for (Face f : d_faces) {
                double denom = f.plane.dot(dir);
                double dist = f.plane.dot(p);
                // A ray almost parallel to the face's plane gives no usable crossing parameter.
                if (Math.abs(denom) < 1e-09) {
                    continue;
                }
                // Solves dist + t * denom = 0 for the ray parameter.
                double t = -dist / denom;
                if (t < 0) {
                    continue;
                }
                Point3d hit = Util3D.linePoint(p, dir, t);
                Inter3D.PointClassify pc = classify(f, hit);
                // A hit at the ray's start means p lies on a face, and points on the surface count
                // as outside.
                if (t < EPS && pc != Inter3D.PointClassify.OUTSIDE) {
                    // p lies on the face
                    return false;
                }
                // A hit on an edge or corner could be counted by two faces or by none, so this
                // direction is given up and another is tried.
                if (pc == Inter3D.PointClassify.ON_BOUNDARY) {
                    clear = false;
                    break;
                }
                if (pc == Inter3D.PointClassify.INSIDE) {
                    hits++;
                }
            }
            if (clear) {
                return hits % 2 == 1;
            }
        }
        // After 20 directions that each graze an edge, the point is reported outside.
        return false;
    }

    private static Inter3D.PointClassify classify(Face f, Point3d p) {
        Point3d[][] loops = new Point3d[f.edgeLoops.size()][];
        for (int i = 0; i < loops.length; i++) {
            loops[i] = loopPoints(f.edgeLoops.get(i));
        }
        return Inter3D.classifySimplePolyPoint(EPS, p, f.plane, loops);
    }

    private static Point3d[] loopPoints(FaceLoop fl) {
        Point3d[] ps = new Point3d[fl.edges.size()];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = fl.edges.get(i).v1().loc;
        }
        return ps;
    }

    /**
     * Parameters along ls (0 at its start, 1 at its end) where it crosses face f, inside or on
     * its boundary; empty if it does not.
     */
    public double[] isect(LineSeg3D ls, Face f) {
        double d0 = f.plane.dot(ls.p1), d1 = f.plane.dot(ls.p2);
        // A segment with both ends on the same side, or with equal end distances, has no single
        // crossing. An end with d exactly 0 still counts, with t = 0 or 1.
        if (d0 == d1 || (d0 > 0 && d1 > 0) || (d0 < 0 && d1 < 0)) {
            return new double[0];
        }
        // Example: d0 = 2 and d1 = -1 give t = 2/3.
        double t = d0 / (d0 - d1);
        if (classify(f, ls.get(t)) == Inter3D.PointClassify.OUTSIDE) {
            return new double[0];
        }
        return new double[] { t };
    }

    /**
     * A point inside face f, away from its edges: the centre of its largest triangle. Null if the
     * face cannot be triangulated.
     */
    public Point3d findPointInFace(Face f) {
        RawFace rf = new RawFace(f.plane, f.groups);
        for (FaceLoop fl : f.edgeLoops) {
            if (!fl.edges.isEmpty()) {
                rf.loops.add(loopPoints(fl));
            }
        }
        Frame fr = new Frame(f.plane);
        MeshBuilder mb = new MeshBuilder(EPS);
        for (Point3d[] loop : rf.loops) {
            for (int i = 0; i < loop.length; i++) {
                mb.addEdge(fr.to2d(loop[i]), fr.to2d(loop[(i + 1) % loop.length]));
            }
        }
        Mesh m = mb.build();
        if (!m.triangulateEvenOdd(0, 0)) {
            return null;
        }
        TriangulatorInfo ti = m.getOutput();
        double best = 0;
        Point2d c = null;
        for (int i = 0; i < ti.triangles.length; i += 3) {
            Point2d a = ti.points[ti.triangles[i]], b = ti.points[ti.triangles[i + 1]], d = ti.points[ti.triangles[i + 2]];
            // This is the signed area. Since best starts at 0, only triangles that run
            // counter-clockwise in frame coordinates can win.
            double area = ((b.x - a.x) * (d.y - a.y) - (b.y - a.y) * (d.x - a.x)) / 2;
            if (area > best) {
                best = area;
                c = new Point2d((a.x + b.x + d.x) / 3, (a.y + b.y + d.y) / 3);
            }
        }
        return c == null ? null : fr.to3d(c);
    }

    @Override
    public Object clone() {
        Model m;
        try {
            m = (Model) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
        CloneMap cm = new CloneMap();
        // Order matters: vertex copies are put in cm before edges are cloned with it, and edge
        // copies before faces.
        m.d_verts = new ArrayList<Vertex>(d_verts.size());
        for (Vertex v : d_verts) {
            Vertex n = (Vertex) v.clone();
            cm.put(v, n);
            m.d_verts.add(n);
        }
        m.d_edges = new ArrayList<Edge>(d_edges.size());
        for (Edge e : d_edges) {
            Edge n = e.clone(cm);
            cm.put(e, n);
            m.d_edges.add(n);
            n.buildConnections();
        }
        m.d_faces = new ArrayList<Face>(d_faces.size());
        for (Face f : d_faces) {
            Face n = f.clone(cm);
            // Copying the plane keeps the two models from sharing a Plane3d.
            n.plane = new Plane3d(f.plane);
            cm.put(f, n);
            m.d_faces.add(n);
            n.buildConnections();
        }
        return m;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        // Topology follows the default fields, with vertices, then edges, then faces. readObject
        // must read in exactly this order.
        for (Vertex v : d_verts) {
            v.writeTopology(oos);
        }
        for (Edge e : d_edges) {
            e.writeTopology(oos);
        }
        for (Face f : d_faces) {
            f.writeTopology(oos);
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        for (Vertex v : d_verts) {
            v.readTopology(ois);
        }
        for (Edge e : d_edges) {
            e.readTopology(ois);
        }
        for (Face f : d_faces) {
            f.readTopology(ois);
        }
    }

    // ------------------------------------------------------------------ imprinting

    /** A face as plain geometry: loops of points (the first the outer one) and groups. */
    private static class RawFace {
        final Plane3d plane;
        final int[] groups;
        final List<Point3d[]> loops = new ArrayList<Point3d[]>();
        /**
         * Cached on the first call to bounds(), so loops must not change after that.
         */
        AABox bounds;

        RawFace(Plane3d plane, int[] groups) {
            this.plane = plane;
            this.groups = groups;
        }

        AABox bounds() {
            if (bounds == null) {
                bounds = new AABox();
                for (Point3d[] l : loops) {
                    bounds.add(l);
                }
            }
            return bounds;
        }
    }

    /** Coordinates in a plane: origin on it, x and y axes in it, z along its normal. */
    private static class Frame {
        final Point3d o;
        final Vector3d u, v, n;

        Frame(Plane3d plane) {
            n = plane.getNormal();
            n.normalize();
            // With the normal made unit, w is divided by the same length. o = -w * n is then the
            // point of the plane n·p + w = 0 nearest the origin.
            double w = plane.w / plane.getNormal().length();
            o = new Point3d(-w * n.x, -w * n.y, -w * n.z);
            // The helper axis is picked far from n, so the cross product is never shorter than
            // 0.5. If |n.x| >= 0.5, the y axis is at least that far off.
            Vector3d helper = Math.abs(n.x) < 0.5 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
            u = Util3D.normalize(Util3D.cross(helper, n));
            // Already unit length, since n and u are unit and perpendicular.
            v = Util3D.cross(n, u);
        }

        Point2d to2d(Point3d p) {
            Vector3d d = Util3D.vector(o, p);
            return new Point2d(d.dot(u), d.dot(v));
        }

        Point3d to3d(Point2d p) {
            Point3d r = new Point3d(o);
            r.scaleAdd(p.x, u, r);
            r.scaleAdd(p.y, v, r);
            return r;
        }
    }

    private List<RawFace> toRaw() {
        List<RawFace> raws = new ArrayList<RawFace>(d_faces.size());
        for (Face f : d_faces) {
            RawFace rf = new RawFace(new Plane3d(f.plane), f.groups.clone());
            for (FaceLoop fl : f.edgeLoops) {
                // Loops with fewer than three edges are dropped, and so are faces left with no
                // loop.
                if (fl.edges.size() >= 3) {
                    rf.loops.add(loopPoints(fl));
                }
            }
            if (!rf.loops.isEmpty()) {
                raws.add(rf);
            }
        }
        return raws;
    }

    private static boolean overlap(AABox a, AABox b) {
        // Boxes within EPS of each other count as overlapping, so faces that only touch still cut
        // each other.
        return a.getMinX() <= b.getMaxX() + EPS && b.getMinX() <= a.getMaxX() + EPS
                && a.getMinY() <= b.getMaxY() + EPS && b.getMinY() <= a.getMaxY() + EPS
                && a.getMinZ() <= b.getMaxZ() + EPS && b.getMinZ() <= a.getMaxZ() + EPS;
    }

    private static boolean coplanar(Plane3d a, Plane3d b) {
        Vector3d na = a.getNormal(), nb = b.getNormal();
        double la = na.length(), lb = nb.length();
        double cos = na.dot(nb) / (la * lb);
        // Normals must be parallel or opposite to within 1e-9 in cosine.
        if (Math.abs(Math.abs(cos) - 1) > 1e-9) {
            return false;
        }
        // Example: z - 1 = 0 (n = (0,0,1), w = -1) and -2z + 2 = 0 (n = (0,0,-2), w = 2) give cos
        // = -1 and -1 - (-1)(1) = 0, so they are coplanar.
        return Math.abs(a.w / la - Math.signum(cos) * b.w / lb) <= EPS;
    }

    /**
     * Pieces of the plane of f that face g cuts or touches: where g crosses it, or g's edges when
     * g lies in the same plane.
     */
    private static void addCuts(RawFace f, RawFace g, List<Point3d[]> cuts) {
        if (coplanar(f.plane, g.plane)) {
            for (Point3d[] loop : g.loops) {
                for (int i = 0; i < loop.length; i++) {
                    cuts.add(new Point3d[] { loop[i], loop[(i + 1) % loop.length] });
                }
            }
            return;
        }
        Vector3d nf = f.plane.getNormal();
        double lf = nf.length();
        // The line where the two planes meet. Crossings are sorted along it below.
        Vector3d lineDir = Util3D.cross(nf, g.plane.getNormal());
        List<Point3d> crossings = new ArrayList<Point3d>();
        for (Point3d[] loop : g.loops) {
            for (int i = 0; i < loop.length; i++) {
                Point3d p = loop[i], q = loop[(i + 1) % loop.length];
                double dp = f.plane.dot(p) / lf, dq = f.plane.dot(q) / lf;
                boolean zp = Math.abs(dp) <= EPS, zq = Math.abs(dq) <= EPS;
                if (zp && zq) {
                    // an edge of g lying in f's plane
                    cuts.add(new Point3d[] { p, q });
                }
                // points on the plane count as on its positive side
                boolean sp = zp || dp > 0, sq = zq || dq > 0;
                if (sp != sq) {
                    // A corner within EPS of the plane is used as it is, not interpolated, so the
                    // crossing matches that corner.
                    Point3d c = zp ? new Point3d(p) : zq ? new Point3d(q) : Util3D.linesegPoint(p, q, dp / (dp - dq));
                    crossings.add(c);
                }
            }
        }
        // base is null only for an empty list, where sort never calls the comparator.
        final Point3d base = crossings.isEmpty() ? null : crossings.get(0);
        Collections.sort(crossings, (a, b) -> Double.compare(Util3D.vector(base, a).dot(lineDir), Util3D.vector(base, b).dot(lineDir)));
        // Crossings are paired first with second and third with fourth along the line, which for a
        // simple loop are the stretches inside g. An odd leftover is dropped.
        for (int i = 0; i + 1 < crossings.size(); i += 2) {
            cuts.add(new Point3d[] { crossings.get(i), crossings.get(i + 1) });
        }
    }

    /** A piece of a face after imprinting, in 3D. */
    private static class SubFace {
        final Plane3d plane;
        int[] groups;
        final List<Point3d[]> loops = new ArrayList<Point3d[]>();

        SubFace(Plane3d plane, int[] groups) {
            this.plane = plane;
            this.groups = groups;
        }

        int numPoints() {
            int n = 0;
            for (Point3d[] l : loops) {
                n += l.length;
            }
            return n;
        }
    }

    /**
     * Splits face f along the cuts: the face is triangulated with its loops and the cuts as
     * constraint edges, and the triangles that no cut separates are gathered into sub-faces.
     */
    private static void split(RawFace f, List<Point3d[]> cuts, List<SubFace> out) {
        Frame fr = new Frame(f.plane);
        // orig maps each 2D point back to the first 3D point that produced it, so corners keep
        // their exact input coordinates. Keys match only on exactly equal coordinates.
        Map<Point2d, Point3d> orig = new HashMap<Point2d, Point3d>();
        List<Point2d[]> segs = new ArrayList<Point2d[]>();
        List<Boolean> boundary = new ArrayList<Boolean>();
        for (Point3d[] loop : f.loops) {
            for (int i = 0; i < loop.length; i++) {
                segs.add(new Point2d[] { to2d(fr, loop[i], orig), to2d(fr, loop[(i + 1) % loop.length], orig) });
                boundary.add(Boolean.TRUE);
            }
        }
        for (Point3d[] c : cuts) {
            Point2d a = to2d(fr, c[0], orig), b = to2d(fr, c[1], orig);
            // Cuts shorter than EPS are dropped.
            if (a.distance(b) > EPS) {
                segs.add(new Point2d[] { a, b });
                boundary.add(Boolean.FALSE);
            }
        }
        splitCrossings(segs, boundary);

        MeshBuilder mb = new MeshBuilder(EPS);
        for (int i = 0; i < segs.size(); i++) {
            Point2d[] s = segs.get(i);
            mb.addEdge(s[0], s[1]);
            // cuts go in twice: they separate pieces without changing the even-odd fill
            if (!boundary.get(i)) {
                mb.addEdge(s[0], s[1]);
            }
        }
        Mesh m = mb.build();
        if (!m.triangulateEvenOdd(0, 0)) {
            return;
        }
        TriangulatorInfo ti = m.getOutput(1);
        int nt = ti.triangles.length / 3;
        int[] region = new int[nt];
        Arrays.fill(region, -1);
        int numRegions = 0;
        // Flood fill over triangle adjacency. Any triangle edge lying along a boundary or cut
        // segment stops it, so each region is one piece between cuts.
        for (int t0 = 0; t0 < nt; t0++) {
            if (region[t0] >= 0) {
                continue;
            }
            // An explicit stack rather than recursion, so large meshes cannot overflow the call
            // stack.
            List<Integer> stack = new ArrayList<Integer>();
            stack.add(t0);
            region[t0] = numRegions;
            while (!stack.isEmpty()) {
                int t = stack.remove(stack.size() - 1);
                for (int k = 0; k < 3; k++) {
                    int nb = ti.adjTris[t * 3 + k];
                    // A negative index marks an edge with no neighbouring triangle.
                    if (nb < 0 || region[nb] >= 0) {
                        continue;
                    }
                    Point2d a = ti.points[ti.triangles[t * 3 + k]], b = ti.points[ti.triangles[t * 3 + (k + 1) % 3]];
                    if (onSegment(a, b, segs)) {
                        continue;
                    }
                    region[nb] = numRegions;
                    stack.add(nb);
                }
            }
            numRegions++;
        }
        for (int r = 0; r < numRegions; r++) {
            SubFace sf = regionFace(f, fr, ti, region, r, orig);
            if (sf != null) {
                out.add(sf);
            }
        }
    }

    private static Point2d to2d(Frame fr, Point3d p, Map<Point2d, Point3d> orig) {
        Point2d q = fr.to2d(p);
        if (!orig.containsKey(q)) {
            orig.put(q, p);
        }
        return q;
    }

    /** True if the edge a-b lies along one of the segments. */
    private static boolean onSegment(Point2d a, Point2d b, List<Point2d[]> segs) {
        for (Point2d[] s : segs) {
            if (nearSeg(a, s) && nearSeg(b, s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nearSeg(Point2d p, Point2d[] s) {
        double dx = s[1].x - s[0].x, dy = s[1].y - s[0].y;
        double len2 = dx * dx + dy * dy;
        double t = ((p.x - s[0].x) * dx + (p.y - s[0].y) * dy) / len2;
        // Clamped so the distance is to the segment, not to its line.
        t = Math.max(0, Math.min(1, t));
        double ex = s[0].x + t * dx - p.x, ey = s[0].y + t * dy - p.y;
        // Squared distances are compared, so no square root is needed.
        return ex * ex + ey * ey <= EPS * EPS;
    }

    /** Splits segments where they cross one another, so that none cross inside. */
    private static void splitCrossings(List<Point2d[]> segs, List<Boolean> boundary) {
        // segs grows inside the loop, and the new halves are checked later against the segments
        // after them. Both pieces are replaced in place, and a is reloaded so later j test the
        // shortened piece.
        for (int i = 0; i < segs.size(); i++) {
            for (int j = i + 1; j < segs.size(); j++) {
                Point2d[] a = segs.get(i), b = segs.get(j);
                Point2d x = crossing(a, b);
                if (x == null) {
                    continue;
                }
                segs.set(i, new Point2d[] { a[0], x });
                segs.add(new Point2d[] { x, a[1] });
                // boundary stays index-aligned with segs, with each new half taking its parent's
                // flag.
                boundary.add(boundary.get(i));
                segs.set(j, new Point2d[] { b[0], x });
                segs.add(new Point2d[] { x, b[1] });
                boundary.add(boundary.get(j));
                a = segs.get(i);
            }
        }
    }

    /** Where a and b cross away from the ends of both, or null. */
    private static Point2d crossing(Point2d[] a, Point2d[] b) {
        double rx = a[1].x - a[0].x, ry = a[1].y - a[0].y;
        double sx = b[1].x - b[0].x, sy = b[1].y - b[0].y;
        double den = rx * sy - ry * sx;
        // Parallel or nearly parallel segments, relative to their lengths, give no crossing, so
        // collinear overlaps are not split here.
        if (Math.abs(den) <= 1e-12 * Math.sqrt((rx * rx + ry * ry) * (sx * sx + sy * sy))) {
            return null;
        }
        double qx = b[0].x - a[0].x, qy = b[0].y - a[0].y;
        double t = (qx * sy - qy * sx) / den;
        double u = (qx * ry - qy * rx) / den;
        double la = Math.sqrt(rx * rx + ry * ry), lb = Math.sqrt(sx * sx + sy * sy);
        // t and u are fractions along a and b, and times the lengths they become distances, so
        // crossings within EPS of any end are ignored. Example: t = 0.05 on a of length 10 is 0.5
        // from its start and counts.
        if (t * la <= EPS || (1 - t) * la <= EPS || u * lb <= EPS || (1 - u) * lb <= EPS) {
            return null;
        }
        return new Point2d(a[0].x + t * rx, a[0].y + t * ry);
    }

    /** The boundary loops of region r as a sub-face; the counter-clockwise loop comes first. */
    private static SubFace regionFace(RawFace f, Frame fr, TriangulatorInfo ti, int[] region, int r,
            Map<Point2d, Point3d> orig) {
        // next maps each boundary corner to the corners that follow it. A corner the region
        // touches twice has two entries.
        Map<Integer, List<Integer>> next = new HashMap<Integer, List<Integer>>();
        int nt = region.length;
        for (int t = 0; t < nt; t++) {
            if (region[t] != r) {
                continue;
            }
            for (int k = 0; k < 3; k++) {
                // Edge k runs from corner k to corner k + 1. It bounds the region when there is no
                // neighbour or the neighbour is in another region.
                int nb = ti.adjTris[t * 3 + k];
                if (nb >= 0 && region[nb] == r) {
                    continue;
                }
                int a = ti.triangles[t * 3 + k], b = ti.triangles[t * 3 + (k + 1) % 3];
                List<Integer> l = next.get(a);
                if (l == null) {
                    next.put(a, l = new ArrayList<Integer>(1));
                }
                l.add(b);
            }
        }
        List<int[]> loops = new ArrayList<int[]>();
        while (!next.isEmpty()) {
            int start = next.keySet().iterator().next();
            List<Integer> loop = new ArrayList<Integer>();
            int cur = start;
            while (true) {
                List<Integer> l = next.get(cur);
                // A dead end stops the walk, and the open chain is kept only if it has three or
                // more corners.
                if (l == null) {
                    break;
                }
                int nx = l.remove(l.size() - 1);
                if (l.isEmpty()) {
                    next.remove(cur);
                }
                loop.add(cur);
                cur = nx;
                if (cur == start) {
                    break;
                }
            }
            if (loop.size() >= 3) {
                int[] li = new int[loop.size()];
                for (int i = 0; i < li.length; i++) {
                    li[i] = loop.get(i);
                }
                loops.add(li);
            }
        }
        SubFace sf = new SubFace(f.plane, f.groups);
        Point3d[] outer = null;
        for (int[] li : loops) {
            double area = 0;
            Point3d[] ps = new Point3d[li.length];
            for (int i = 0; i < li.length; i++) {
                Point2d a = ti.points[li[i]], b = ti.points[li[(i + 1) % li.length]];
                // Shoelace sum, twice the signed area, positive for counter-clockwise in the
                // frame.
                area += a.x * b.y - b.x * a.y;
                Point3d o = orig.get(a);
                ps[i] = o != null ? o : fr.to3d(a);
            }
            // The first counter-clockwise loop becomes the outer one, and every other loop, later
            // counter-clockwise ones included, is kept as a hole. A region with no
            // counter-clockwise loop gives null.
            if (area > 0 && outer == null) {
                outer = ps;
            } else {
                sf.loops.add(ps);
            }
        }
        if (outer == null) {
            return null;
        }
        sf.loops.add(0, outer);
        return sf;
    }

    /** True if a and b have the same points, within EPS, in any order. */
    private static boolean samePoints(SubFace a, SubFace b) {
        // Needs equal counts and every point of a within EPS of some point of b. Points are not
        // matched one to one.
        if (a.numPoints() != b.numPoints()) {
            return false;
        }
        for (Point3d[] la : a.loops) {
            for (Point3d p : la) {
                boolean found = false;
                for (Point3d[] lb : b.loops) {
                    for (Point3d q : lb) {
                        if (p.distance(q) <= EPS) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Replaces the model's contents with the imprinted arrangement of the raw faces. */
    private void rebuild(List<RawFace> raws) {
        List<SubFace> subs = new ArrayList<SubFace>();
        for (RawFace f : raws) {
            List<Point3d[]> cuts = new ArrayList<Point3d[]>();
            for (RawFace g : raws) {
                // g != f by identity, so a face never cuts itself. The bounds test skips faces
                // that are far apart.
                if (g != f && overlap(f.bounds(), g.bounds())) {
                    addCuts(f, g, cuts);
                }
            }
            split(f, cuts, subs);
        }
        // pieces covering the same area in the same plane become one
        List<SubFace> merged = new ArrayList<SubFace>();
        for (SubFace s : subs) {
            SubFace same = null;
            for (SubFace m : merged) {
                // The first matching piece takes the groups of all later identical pieces.
                if (coplanar(m.plane, s.plane) && samePoints(m, s)) {
                    same = m;
                    break;
                }
            }
            if (same == null) {
                merged.add(s);
            } else {
                same.groups = NmtUtil.mergeGroupIds(same.groups, s.groups);
            }
        }

        d_verts = new ArrayList<Vertex>();
        d_edges = new ArrayList<Edge>();
        d_faces = new ArrayList<Face>();
        Map<Long, List<Vertex>> vertCells = new HashMap<Long, List<Vertex>>();
        Map<Vertex, Map<Vertex, Edge>> edgeMap = new IdentityHashMap<Vertex, Map<Vertex, Edge>>();
        for (SubFace s : merged) {
            List<FaceLoop> loops = new ArrayList<FaceLoop>();
            for (Point3d[] l : s.loops) {
                List<Vertex> vs = new ArrayList<Vertex>();
                for (Point3d p : l) {
                    Vertex v = findVertex(p, vertCells);
                    // Neighbouring points that snap to one vertex are collapsed, and a repeat of
                    // the first vertex at the end is trimmed. Loops left with fewer than three
                    // vertices are dropped.
                    if (vs.isEmpty() || vs.get(vs.size() - 1) != v) {
                        vs.add(v);
                    }
                }
                while (vs.size() > 1 && vs.get(vs.size() - 1) == vs.get(0)) {
                    vs.remove(vs.size() - 1);
                }
                if (vs.size() < 3) {
                    continue;
                }
                FaceLoop fl = new FaceLoop();
                for (int i = 0; i < vs.size(); i++) {
                    Vertex a = vs.get(i), b = vs.get((i + 1) % vs.size());
                    Edge e = findEdge(a, b, edgeMap);
                    e.addGroups(s.groups);
                    a.addGroups(s.groups);
                    // The flag records whether the loop runs along the edge from v1 to v2.
                    fl.edges.add(new EdgeUse(e, e.v1 == a));
                }
                loops.add(fl);
            }
            if (loops.isEmpty()) {
                continue;
            }
            Face face = new Face(new Plane3d(s.plane), loops, true);
            face.groups = s.groups.clone();
            face.buildConnections();
            d_faces.add(face);
        }
    }

    private Vertex findVertex(Point3d p, Map<Long, List<Vertex>> cells) {
        // Cells are 10 * EPS wide, wider than the match distance EPS. Any vertex within EPS is
        // therefore in one of the 27 cells around p.
        long cx = Math.round(p.x / (EPS * 10)), cy = Math.round(p.y / (EPS * 10)), cz = Math.round(p.z / (EPS * 10));
        for (long i = -1; i <= 1; i++) {
            for (long j = -1; j <= 1; j++) {
                for (long k = -1; k <= 1; k++) {
                    List<Vertex> l = cells.get(cellKey(cx + i, cy + j, cz + k));
                    if (l == null) {
                        continue;
                    }
                    for (Vertex v : l) {
                        if (v.loc.distance(p) <= EPS) {
                            return v;
                        }
                    }
                }
            }
        }
        Vertex v = new Vertex(new Point3d(p));
        long key = cellKey(cx, cy, cz);
        List<Vertex> l = cells.get(key);
        if (l == null) {
            cells.put(key, l = new ArrayList<Vertex>(1));
        }
        l.add(v);
        d_verts.add(v);
        return v;
    }

    private static long cellKey(long x, long y, long z) {
        // Different cells may share a key, which only adds vertices for the distance check to
        // reject.
        return (x * 73856093L) ^ (y * 19349663L) ^ (z * 83492791L);
    }

    /**
     * Both directions are looked up so that a-b and b-a share one edge. A new edge is stored under
     * a only.
     */
    private Edge findEdge(Vertex a, Vertex b, Map<Vertex, Map<Vertex, Edge>> edgeMap) {
        Map<Vertex, Edge> m = edgeMap.get(a);
        Edge e = m == null ? null : m.get(b);
        if (e == null) {
            Map<Vertex, Edge> mb = edgeMap.get(b);
            e = mb == null ? null : mb.get(a);
        }
        if (e == null) {
            e = new Edge(a, b, new LineSeg3D(a.loc, b.loc));
            e.buildConnections();
            if (m == null) {
                edgeMap.put(a, m = new IdentityHashMap<Vertex, Edge>());
            }
            m.put(b, e);
            d_edges.add(e);
        }
        return e;
    }
}
