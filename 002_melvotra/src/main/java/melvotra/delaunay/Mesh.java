package melvotra.delaunay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

/**
 * A 2D triangulator: points and constraint edges go in, a constrained Delaunay triangulation
 * comes out. The region kept is either the convex hull of the points or, with the even-odd rule,
 * the area the constraint edges enclose (inner loops become holes). With quality on, points are
 * added until no kept triangle has an angle below the minimum or an area above the maximum.
 * <p>Input points keep their indices in the output; added points follow them.</p>
 */
public class Mesh {

    /** Minimum angle, in degrees, used when quality is asked for without one. */
    private static final double DEF_MIN_ANGLE = 20;

    /** One triangle, its corners counter-clockwise. */
    private static class Tri {
        /**
         * Kept counter-clockwise; locate, flip and edge lookups all rely on that order.
         */
        final int[] v = new int[3];
        /** n[k] lies across the edge from v[k] to v[k+1]. */
        final Tri[] n = new Tri[3];
        /** c[k] counts the constraint edges lying on edge k. */
        final int[] c = new int[3];
        /**
         * Set by classify; only live triangles with this set are output or refined.
         */
        boolean inside;
        /**
         * Replaced triangles are marked rather than removed, so references to them and list
         * positions stay valid.
         */
        boolean dead;
        /**
         * Position among the kept triangles; set by getOutput before any adjacency is written.
         */
        int outIdx = -1;

        Tri(int a, int b, int p) {
            v[0] = a;
            v[1] = b;
            v[2] = p;
        }

        /** Index of the edge from a to b, or -1. */
        int edge(int a, int b) {
            // Edges are directed, so a neighbour holds the same edge as edge(b, a).
            for (int k = 0; k < 3; k++)
                if (v[k] == a && v[(k + 1) % 3] == b)
                    return k;
            return -1;
        }
    }

    /**
     * Input is kept across calls; every triangulate rebuilds the mesh from it.
     */
    private final List<Point2d> d_points = new ArrayList<Point2d>();
    private final List<int[]> d_edges = new ArrayList<int[]>();
    private double d_maxArea = 0;

    /** Vertices: the input points, then three for the enclosing triangle, then added points. */
    private List<Point2d> d_verts;
    private int d_numInput;
    private List<Tri> d_tris;
    /** Where each input point ended up; differs from its index for repeated points. */
    private int[] d_alias;
    /** Edges shorter than this are not split by the quality pass; a tiny part of the input size. */
    private double d_minLen;

    public int addPoint(double x, double y) {
        d_points.add(new Point2d(x, y));
        return d_points.size() - 1;
    }

    /**
     * A constraint edge between two points added before.
     */
    public void addEdge(int a, int b) {
        // Indices are not checked here; a bad one fails later, in triangulate.
        d_edges.add(new int[] { a, b });
    }

    /**
     * Largest triangle area the quality pass allows; 0 or less for no limit.
     */
    public void setMaxArea(double maxArea) {
        d_maxArea = maxArea;
    }

    public boolean triangulateConvexHull(int quality) {
        return triangulateConvexHull(quality, DEF_MIN_ANGLE);
    }

    /**
     * Triangulates the convex hull of the points. A non-zero quality adds points until every
     * angle is at least minAngle degrees and every area at most the maximum area.
     *
     * @return false if the points span no area
     */
    public boolean triangulateConvexHull(int quality, double minAngle) {
        // minAngle is passed as given; at 0 or below no angle fails, so only the area limit drives
        // refinement.
        return triangulate(false, quality != 0, minAngle);
    }

    /**
     * Triangulates the area enclosed by the constraint edges by the even-odd rule. A non-zero
     * quality adds points until every angle is at least minAngle degrees (DEF_MIN_ANGLE when
     * minAngle is not positive) and every area at most the maximum area.
     *
     * @return false if no area is enclosed
     */
    public boolean triangulateEvenOdd(int quality, double minAngle) {
        return triangulate(true, quality != 0, minAngle > 0 ? minAngle : DEF_MIN_ANGLE);
    }

    public TriangulatorInfo getOutput() {
        return getOutput(0);
    }

    /**
     * The last triangulation; bit 1 of flags asks for the adjacency array as well.
     */
    public TriangulatorInfo getOutput(int flags) {
        TriangulatorInfo info = new TriangulatorInfo();
        // Reached before any triangulation or after one with fewer than three points.
        if (d_tris == null) {
            info.points = new Point2d[0];
            info.triangles = new int[0];
            info.adjTris = (flags & 1) != 0 ? new int[0] : null;
            return info;
        }
        // The enclosing triangle's three vertices are not output.
        int numVerts = d_verts.size() - 3;
        info.points = new Point2d[numVerts];
        for (int i = 0; i < numVerts; i++)
            info.points[i] = new Point2d(d_verts.get(outVert(i)));
        List<Tri> kept = new ArrayList<Tri>();
        for (Tri t : d_tris) {
            // Two passes, so every kept triangle has its outIdx before neighbours refer to it.
            if (!t.dead && t.inside) {
                t.outIdx = kept.size();
                kept.add(t);
            }
        }
        info.triangles = new int[kept.size() * 3];
        if ((flags & 1) != 0)
            info.adjTris = new int[kept.size() * 3];
        for (int i = 0; i < kept.size(); i++) {
            Tri t = kept.get(i);
            for (int k = 0; k < 3; k++) {
                info.triangles[i * 3 + k] = outIndex(t.v[k]);
                if (info.adjTris != null) {
                    Tri nb = t.n[k];
                    // Neighbours that are dead, outside the kept region or missing all give -1.
                    info.adjTris[i * 3 + k] = nb != null && !nb.dead && nb.inside ? nb.outIdx : -1;
                }
            }
        }
        return info;
    }

    /** Vertex index of output point i: the enclosing triangle's three are skipped. */
    private int outVert(int i) {
        // With 5 input points, output point 5 is vertex 8.
        return i < d_numInput ? i : i + 3;
    }

    private int outIndex(int vert) {
        // Kept triangles never touch the enclosing triangle's corners, so vert is never one of
        // those three.
        return vert < d_numInput ? vert : vert - 3;
    }

    private boolean isSuper(int vert) {
        return vert >= d_numInput && vert < d_numInput + 3;
    }

    private Point2d pt(int i) {
        return d_verts.get(i);
    }

    private double orient(int a, int b, int c) {
        return GeomTests.orient2d(pt(a), pt(b), pt(c));
    }

    private double orient(int a, int b, Point2d p) {
        return GeomTests.orient2d(pt(a), pt(b), p);
    }

    private boolean triangulate(boolean evenOdd, boolean quality, double minAngle) {
        // The vertex list is rebuilt from the input; the constraint edges are reused as given.
        d_verts = new ArrayList<Point2d>(d_points);
        d_numInput = d_points.size();
        d_tris = new ArrayList<Tri>();
        if (d_numInput < 3) {
            d_tris = null;
            return false;
        }

        // enclosing triangle, far enough out that it takes no part in the hull
        double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
        for (Point2d p : d_points) {
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
        }
        // All points equal gives size 0; 1 keeps the enclosing triangle from collapsing.
        double size = Math.max(maxx - minx, maxy - miny);
        if (size == 0)
            size = 1;
        // For points spanning 10 units, edges under 1e-6 are left alone.
        d_minLen = size * 1e-07;
        double cx = (minx + maxx) / 2, cy = (miny + maxy) / 2;
        // Every point lies within 0.71 * size of the centre, while each side of the triangle is at
        // least r = 100 * size from it.
        double r = size * 100;
        d_verts.add(new Point2d(cx - 2 * r, cy - r));
        d_verts.add(new Point2d(cx + 2 * r, cy - r));
        d_verts.add(new Point2d(cx, cy + 2 * r));
        // Corners (-2r, -r), (2r, -r), (0, 2r) from the centre, counter-clockwise.
        d_tris.add(new Tri(d_numInput, d_numInput + 1, d_numInput + 2));

        d_alias = new int[d_numInput];
        // A repeated point maps to the earlier vertex; its own vertex still appears in the output
        // points but no triangle uses it.
        for (int i = 0; i < d_numInput; i++)
            d_alias[i] = insertPoint(i);

        // constraint edges, with how many times each was given
        Map<Long, int[]> counts = new HashMap<Long, int[]>();
        List<int[]> segs = new ArrayList<int[]>();
        for (int[] e : d_edges) {
            // Edges go through the aliases, so edges meeting at repeated points join up.
            int a = d_alias[e[0]], b = d_alias[e[1]];
            if (a == b)
                continue;
            // The key ignores direction, so a-b and b-a count as one edge given twice; under
            // even-odd a count of 2 cancels out.
            Long key = edgeKey(a, b);
            int[] cnt = counts.get(key);
            if (cnt == null) {
                counts.put(key, cnt = new int[1]);
                segs.add(new int[] { a, b });
            }
            cnt[0]++;
        }
        for (int[] s : segs)
            insertSegment(s[0], s[1], counts.get(edgeKey(s[0], s[1]))[0]);
        // Runs after the constraints are in; flips never cross a constrained edge.
        legalizeAll();

        boolean any = classify(evenOdd);
        // d_tris stays set, so getOutput gives the points and no triangles.
        if (!any) {
            return false;
        }
        if (quality)
            refine(minAngle);
        return true;
    }

    private static Long edgeKey(int a, int b) {
        // The smaller index goes in the high 32 bits; (3, 5) and (5, 3) both give 3 << 32 | 5.
        return a < b ? ((long) a << 32) | b : ((long) b << 32) | a;
    }

    /**
     * Marks the triangles to keep; in convex hull mode the hull edges become constraints so the
     * quality pass stays within it.
     */
    private boolean classify(boolean evenOdd) {
        boolean any = false;
        if (evenOdd) {
            // A triangle touching the enclosing triangle is outside every loop, so the fill starts
            // there with inside false.
            Tri start = null;
            for (Tri t : d_tris) {
                if (!t.dead && (isSuper(t.v[0]) || isSuper(t.v[1]) || isSuper(t.v[2]))) {
                    start = t;
                    break;
                }
            }
            Map<Tri, Boolean> seen = new HashMap<Tri, Boolean>();
            Deque<Tri> todo = new ArrayDeque<Tri>();
            seen.put(start, Boolean.TRUE);
            start.inside = false;
            todo.add(start);
            while (!todo.isEmpty()) {
                Tri t = todo.poll();
                for (int k = 0; k < 3; k++) {
                    Tri nb = t.n[k];
                    if (nb == null || seen.containsKey(nb))
                        continue;
                    // Unlike growCavity, the fill crosses constraint edges and flips the state on
                    // an odd count.
                    nb.inside = t.inside ^ (t.c[k] % 2 == 1);
                    seen.put(nb, Boolean.TRUE);
                    todo.add(nb);
                }
            }
            for (Tri t : d_tris) {
                // the enclosing triangle's corners are never inside, even where the edges do not
                // close up
                if (isSuper(t.v[0]) || isSuper(t.v[1]) || isSuper(t.v[2]))
                    t.inside = false;
                if (!t.dead && t.inside)
                    any = true;
            }
        } else {
            for (Tri t : d_tris) {
                // Everything not touching the enclosing triangle is kept.
                t.inside = !t.dead && !isSuper(t.v[0]) && !isSuper(t.v[1]) && !isSuper(t.v[2]);
                any |= t.inside;
            }
            for (Tri t : d_tris) {
                if (t.dead || !t.inside)
                    continue;
                for (int k = 0; k < 3; k++) {
                    Tri nb = t.n[k];
                    if (nb == null || !nb.inside) {
                        // Hull edges become constraints on both sides so growCavity and refine
                        // stop at the hull; counts already present are kept.
                        t.c[k] = Math.max(t.c[k], 1);
                        if (nb != null)
                            nb.c[nb.edge(t.v[(k + 1) % 3], t.v[k])] = t.c[k];
                    }
                }
            }
        }
        return any;
    }

    /** Sets the neighbour of nb across the edge a-b (as seen from nb's far side) to t. */
    private static void link(Tri nb, int a, int b, Tri t, int count) {
        if (nb == null)
            return;
        // The edge must exist in nb reversed, or k is -1 and the indexing throws.
        int k = nb.edge(b, a);
        nb.n[k] = t;
        nb.c[k] = count;
    }

    /** The live triangle holding p (on its boundary counts), or null. */
    private Tri locate(Point2d p) {
        // A linear scan per call, so inserting n points takes time quadratic in n.
        for (Tri t : d_tris) {
            if (t.dead)
                continue;
            if (orient(t.v[0], t.v[1], p) >= 0 && orient(t.v[1], t.v[2], p) >= 0 && orient(t.v[2], t.v[0], p) >= 0)
                return t;
        }
        return null;
    }

    /**
     * Inserts vertex vi by Bowyer-Watson: the triangles whose circumcircle holds it, reached
     * without crossing constraint edges, are replaced by a fan around it.
     *
     * @return vi, or the vertex already at the same place
     */
    private int insertPoint(int vi) {
        Point2d p = pt(vi);
        Tri t0 = locate(p);
        // Only a point outside the enclosing triangle gets here; it stays unconnected.
        if (t0 == null)
            return vi;
        // Only an exact match counts; nearby points become separate vertices.
        for (int k = 0; k < 3; k++)
            if (pt(t0.v[k]).equals(p))
                return t0.v[k];
        List<Tri> cavity = new ArrayList<Tri>();
        Map<Tri, Boolean> in = new HashMap<Tri, Boolean>();
        cavity.add(t0);
        in.put(t0, Boolean.TRUE);
        // a point lying on a constraint edge splits it
        int[] split = null;
        for (int k = 0; k < 3; k++) {
            // The far side joins the cavity by hand because growCavity never crosses a constraint
            // edge; a point on an unconstrained edge lies strictly inside the neighbour's
            // circumcircle anyway.
            if (orient(t0.v[k], t0.v[(k + 1) % 3], p) == 0 && t0.c[k] > 0) {
                split = new int[] { t0.v[k], t0.v[(k + 1) % 3], t0.c[k] };
                Tri nb = t0.n[k];
                if (nb != null) {
                    cavity.add(nb);
                    in.put(nb, Boolean.TRUE);
                }
            }
        }
        growCavity(p, cavity, in);
        fan(vi, cavity, in);
        if (split != null) {
            // The split edge lies inside the cavity, so fan does not carry its count; the two
            // halves get it here.
            setConstraint(split[0], vi, split[2]);
            setConstraint(vi, split[1], split[2]);
        }
        return vi;
    }

    private void growCavity(Point2d p, List<Tri> cavity, Map<Tri, Boolean> in) {
        // An index loop, so triangles added during the pass are visited too.
        for (int i = 0; i < cavity.size(); i++) {
            Tri t = cavity.get(i);
            for (int k = 0; k < 3; k++) {
                Tri nb = t.n[k];
                if (nb == null || t.c[k] > 0 || in.containsKey(nb))
                    continue;
                // Strict test: a cocircular neighbour stays.
                if (GeomTests.inCircle(pt(nb.v[0]), pt(nb.v[1]), pt(nb.v[2]), p) > 0) {
                    cavity.add(nb);
                    in.put(nb, Boolean.TRUE);
                }
            }
        }
    }

    /** Replaces the cavity by triangles joining each of its boundary edges to vi. */
    private void fan(int vi, List<Tri> cavity, Map<Tri, Boolean> in) {
        // The cavity boundary is one loop, so each vertex starts exactly one boundary edge.
        Map<Integer, Tri> byStart = new HashMap<Integer, Tri>();
        List<Tri> made = new ArrayList<Tri>();
        for (Tri t : cavity) {
            for (int k = 0; k < 3; k++) {
                Tri nb = t.n[k];
                if (nb != null && in.containsKey(nb))
                    continue;
                int a = t.v[k], b = t.v[(k + 1) % 3];
                Tri nt = new Tri(a, b, vi);
                // New triangle (a, b, vi): edge 0 faces the old neighbour, edge 1 the new triangle
                // starting at b, edge 2 is set from that triangle.
                nt.n[0] = nb;
                nt.c[0] = t.c[k];
                // Copied because refine inserts points without classifying again.
                nt.inside = t.inside;
                link(nb, a, b, nt, t.c[k]);
                byStart.put(a, nt);
                made.add(nt);
            }
            t.dead = true;
        }
        for (Tri nt : made) {
            Tri next = byStart.get(nt.v[1]);
            nt.n[1] = next;
            if (next != null)
                next.n[2] = nt;
        }
        d_tris.addAll(made);
    }

    /** Sets the constraint count of edge a-b on both its sides. */
    private void setConstraint(int a, int b, int count) {
        // Overwrites the count; used when an edge is split so both halves keep the original count.
        for (Tri t : d_tris) {
            if (t.dead)
                continue;
            int k = t.edge(a, b);
            if (k < 0)
                k = t.edge(b, a);
            if (k >= 0)
                t.c[k] = count;
        }
    }

    /** Adds count to the constraint count of edge a-b on both its sides. */
    private void addConstraint(int a, int b, int count) {
        // Adds to the count, so a segment given twice, or reached again after splitting,
        // accumulates.
        for (Tri t : d_tris) {
            if (t.dead)
                continue;
            int k = t.edge(a, b);
            if (k < 0)
                k = t.edge(b, a);
            if (k >= 0)
                t.c[k] += count;
        }
    }

    private boolean hasEdge(int a, int b) {
        for (Tri t : d_tris)
            if (!t.dead && (t.edge(a, b) >= 0 || t.edge(b, a) >= 0))
                return true;
        return false;
    }

    /** True if segments a-b and u-v cross at a point inside both. */
    private boolean crosses(int a, int b, int u, int v) {
        // Only proper crossings count; shared ends, touching and collinear overlap do not.
        if (u == a || u == b || v == a || v == b)
            return false;
        double o1 = orient(a, b, u), o2 = orient(a, b, v);
        double o3 = orient(u, v, a), o4 = orient(u, v, b);
        return (o1 > 0 && o2 < 0 || o1 < 0 && o2 > 0) && (o3 > 0 && o4 < 0 || o3 < 0 && o4 > 0);
    }

    /**
     * Makes a-b an edge of the triangulation by flipping the edges that cross it, then marks it
     * as a constraint. A vertex lying on a-b splits it in two.
     */
    private void insertSegment(int a, int b, int count) {
        if (hasEdge(a, b)) {
            addConstraint(a, b, count);
            return;
        }
        // a vertex on the segment splits it, the nearer to a first
        int on = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < d_verts.size(); i++) {
            if (i == a || i == b || isSuper(i) || orient(a, b, i) != 0)
                continue;
            Point2d pa = pt(a), pb = pt(b), pi = pt(i);
            // Projection of i onto a-b scaled by |ab|; for a=(0,0), b=(4,0), i=(1,0), t=4 lies
            // between 0 and 16, so i is strictly between a and b.
            double t = (pi.x - pa.x) * (pb.x - pa.x) + (pi.y - pa.y) * (pb.y - pa.y);
            // Repeated input points were never inserted, so they cannot split a segment.
            if (t > 0 && t < pa.distanceSquared(pb) && t < best && !(i < d_numInput && d_alias[i] != i)) {
                best = t;
                on = i;
            }
        }
        if (on >= 0) {
            insertSegment(a, on, count);
            insertSegment(on, b, count);
            return;
        }
        Deque<int[]> crossing = new ArrayDeque<int[]>();
        for (Tri t : d_tris) {
            if (t.dead)
                continue;
            for (int k = 0; k < 3; k++) {
                int u = t.v[k], v = t.v[(k + 1) % 3];
                // u < v lists each shared edge once, though both its triangles hold it.
                if (u < v && crosses(a, b, u, v))
                    crossing.add(new int[] { u, v });
            }
        }
        int guard = 0;
        // Stops after 100000 steps; a-b is then marked only if it has become an edge.
        while (!crossing.isEmpty() && guard++ < 100000) {
            int[] e = crossing.poll();
            Tri t = null;
            int k = -1;
            for (Tri c : d_tris) {
                if (!c.dead && (k = c.edge(e[0], e[1])) >= 0) {
                    t = c;
                    break;
                }
            }
            // a crossing constraint edge cannot be flipped away; the segment stays broken there
            if (t == null || t.c[k] > 0)
                continue;
            Tri w = t.n[k];
            int x = t.v[(k + 2) % 3];
            int y = w.v[(w.edge(e[1], e[0]) + 2) % 3];
            // Flip only when the quadrilateral is convex, that is when the new diagonal crosses
            // the old edge; otherwise retry later.
            if (crosses(x, y, e[0], e[1])) {
                flip(t, k);
                if (crosses(a, b, x, y))
                    crossing.add(new int[] { x, y });
            } else {
                crossing.add(e);
            }
        }
        // Marks a-b where it now exists and does nothing otherwise.
        addConstraint(a, b, count);
    }

    /**
     * Flips edge k of t with the neighbouring triangle: t (p, q, r) and w (q, p, s) become
     * (r, p, s) and (s, q, r).
     */
    private void flip(Tri t, int k) {
        Tri w = t.n[k];
        int j = w.edge(t.v[(k + 1) % 3], t.v[k]);
        int p = t.v[k], q = t.v[(k + 1) % 3], r = t.v[(k + 2) % 3];
        int s = w.v[(j + 2) % 3];
        Tri nQR = t.n[(k + 1) % 3], nRP = t.n[(k + 2) % 3];
        int cQR = t.c[(k + 1) % 3], cRP = t.c[(k + 2) % 3];
        Tri nPS = w.n[(j + 1) % 3], nSQ = w.n[(j + 2) % 3];
        int cPS = w.c[(j + 1) % 3], cSQ = w.c[(j + 2) % 3];

        // t and w are reused: nRP stays t's neighbour and nSQ stays w's, so only nPS and nQR need
        // relinking.
        t.v[0] = r; t.v[1] = p; t.v[2] = s;
        t.n[0] = nRP; t.c[0] = cRP;
        t.n[1] = nPS; t.c[1] = cPS;
        // The new diagonal r-s is unconstrained, since only unconstrained edges are flipped.
        t.n[2] = w; t.c[2] = 0;
        w.v[0] = s; w.v[1] = q; w.v[2] = r;
        w.n[0] = nSQ; w.c[0] = cSQ;
        w.n[1] = nQR; w.c[1] = cQR;
        w.n[2] = t; w.c[2] = 0;
        link(nPS, p, s, t, cPS);
        link(nQR, q, r, w, cQR);
    }

    /** Flips unconstrained edges until every one is locally Delaunay. */
    private void legalizeAll() {
        boolean changed = true;
        int guard = 0;
        // At most 1000 passes, so a cycle of flips cannot hang.
        while (changed && guard++ < 1000) {
            changed = false;
            for (int i = 0; i < d_tris.size(); i++) {
                Tri t = d_tris.get(i);
                if (t.dead)
                    continue;
                for (int k = 0; k < 3; k++) {
                    Tri w = t.n[k];
                    if (w == null || t.c[k] > 0)
                        continue;
                    int s = w.v[(w.edge(t.v[(k + 1) % 3], t.v[k]) + 2) % 3];
                    // Positive means s lies inside the circumcircle of t.
                    if (GeomTests.inCircle(pt(t.v[0]), pt(t.v[1]), pt(t.v[2]), pt(s)) > 0) {
                        flip(t, k);
                        changed = true;
                        // t's edges changed with the flip, so the pass moves on to the next
                        // triangle.
                        break;
                    }
                }
            }
        }
    }

    private double area(Tri t) {
        Point2d a = pt(t.v[0]), b = pt(t.v[1]), c = pt(t.v[2]);
        // Signed; positive for counter-clockwise corners.
        return 0.5 * ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x));
    }

    private double shortestEdge(Tri t) {
        double min = Double.MAX_VALUE;
        for (int k = 0; k < 3; k++)
            min = Math.min(min, pt(t.v[k]).distance(pt(t.v[(k + 1) % 3])));
        return min;
    }

    /** Smallest angle of t, in degrees. */
    private double minAngle(Tri t) {
        double min = 180;
        for (int k = 0; k < 3; k++) {
            Point2d a = pt(t.v[k]), b = pt(t.v[(k + 1) % 3]), c = pt(t.v[(k + 2) % 3]);
            // atan2(cross, dot) is the angle at a between a-b and a-c; a right isosceles triangle
            // gives 45.
            double ang = Math.abs(Math.atan2((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x),
                    (b.x - a.x) * (c.x - a.x) + (b.y - a.y) * (c.y - a.y)));
            min = Math.min(min, Math.toDegrees(ang));
        }
        return min;
    }

    /** True if p lies strictly inside the circle with diameter a-b. */
    private boolean encroaches(Point2d p, int a, int b) {
        Point2d pa = pt(a), pb = pt(b);
        // A negative dot product means the angle at p is over 90 degrees; a=(0,0), b=(2,0),
        // p=(1,0.5) gives -0.75.
        return (pa.x - p.x) * (pb.x - p.x) + (pa.y - p.y) * (pb.y - p.y) < 0;
    }

    /**
     * Ruppert refinement: encroached constraint edges are split at their midpoints, then bad
     * triangles get their circumcentre added (or, if that would encroach an edge, the edge is
     * split instead). Stops after a bounded number of added points.
     */
    private void refine(double minAngle) {
        // 100 input points allow 5000 steps, 10 points 2000; skipped triangles use up a step too.
        int limit = Math.max(2000, 50 * d_numInput);
        // triangles whose circumcentre cannot be used are left as they are
        Map<Tri, Boolean> skip = new HashMap<Tri, Boolean>();
        for (int added = 0; added < limit; added++) {
            // an encroached constraint edge of a kept triangle
            int[] seg = null;
            for (Tri t : d_tris) {
                if (t.dead || !t.inside)
                    continue;
                for (int k = 0; k < 3 && seg == null; k++) {
                    // Only the opposite vertex is tested for encroachment.
                    if (t.c[k] > 0 && encroaches(pt(t.v[(k + 2) % 3]), t.v[k], t.v[(k + 1) % 3])
                            && pt(t.v[k]).distance(pt(t.v[(k + 1) % 3])) > d_minLen)
                        seg = new int[] { t.v[k], t.v[(k + 1) % 3] };
                }
                if (seg != null)
                    break;
            }
            if (seg == null) {
                Tri bad = null;
                for (Tri t : d_tris) {
                    if (t.dead || !t.inside || skip.containsKey(t))
                        continue;
                    // The area or angle test fails, and the triangle is still large enough to
                    // split.
                    if ((d_maxArea > 0 && area(t) > d_maxArea || minAngle(t) < minAngle) && shortestEdge(t) > d_minLen) {
                        bad = t;
                        break;
                    }
                }
                if (bad == null)
                    return;
                Point2d cc = circumcenter(bad);
                // Collinear corners make the divisor in circumcenter zero.
                if (Double.isNaN(cc.x) || Double.isInfinite(cc.x) || Double.isNaN(cc.y) || Double.isInfinite(cc.y)) {
                    skip.put(bad, Boolean.TRUE);
                    continue;
                }
                // A circumcentre that would encroach a constraint edge is replaced by splitting
                // that edge.
                for (Tri t : d_tris) {
                    if (t.dead || !t.inside)
                        continue;
                    for (int k = 0; k < 3 && seg == null; k++)
                        if (t.c[k] > 0 && encroaches(cc, t.v[k], t.v[(k + 1) % 3]))
                            seg = new int[] { t.v[k], t.v[(k + 1) % 3] };
                    if (seg != null)
                        break;
                }
                if (seg != null && pt(seg[0]).distance(pt(seg[1])) <= d_minLen) {
                    skip.put(bad, Boolean.TRUE);
                    continue;
                }
                if (seg == null) {
                    Tri at = locate(cc);
                    // A circumcentre outside the kept region is not inserted; the triangle is left
                    // as it is.
                    if (at == null || !at.inside) {
                        skip.put(bad, Boolean.TRUE);
                        continue;
                    }
                    d_verts.add(cc);
                    insertPoint(d_verts.size() - 1);
                    continue;
                }
            }
            splitSegment(seg[0], seg[1]);
        }
    }

    private void splitSegment(int a, int b) {
        Point2d m = new Point2d();
        m.interpolate(pt(a), pt(b), 0.5);
        d_verts.add(m);
        int vi = d_verts.size() - 1;
        Tri t = null;
        int k = -1;
        for (Tri c : d_tris) {
            if (!c.dead && (k = c.edge(a, b)) >= 0) {
                t = c;
                break;
            }
        }
        if (t == null)
            return;
        int count = t.c[k];
        List<Tri> cavity = new ArrayList<Tri>();
        Map<Tri, Boolean> in = new HashMap<Tri, Boolean>();
        cavity.add(t);
        in.put(t, Boolean.TRUE);
        // Both sides join the cavity because growCavity stops at the constraint edge.
        if (t.n[k] != null) {
            cavity.add(t.n[k]);
            in.put(t.n[k], Boolean.TRUE);
        }
        growCavity(m, cavity, in);
        fan(vi, cavity, in);
        // fan does not carry the split edge's count, so both halves are marked here.
        setConstraint(a, vi, count);
        setConstraint(vi, b, count);
    }

    private Point2d circumcenter(Tri t) {
        Point2d a = pt(t.v[0]), b = pt(t.v[1]), c = pt(t.v[2]);
        double bx = b.x - a.x, by = b.y - a.y, cx = c.x - a.x, cy = c.y - a.y;
        // d is twice the signed area; a=(0,0), b=(2,0), c=(0,2) gives d=8 and centre (1,1).
        double d = 2 * (bx * cy - by * cx);
        double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
        return new Point2d(a.x + (cy * b2 - by * c2) / d, a.y + (bx * c2 - cx * b2) / d);
    }
}
