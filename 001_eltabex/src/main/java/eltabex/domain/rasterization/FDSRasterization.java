package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Mesh;
import melvotra.units.UnitDouble;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.Pair;

/**
 * Rasterizes FDS objects onto the cells of the grids: each object's geometry becomes axis-aligned
 * blocks of whole cells, with the face properties of the nearest face of the source. Single-object
 * rasterizations are cached until the object, the grids or the rasterization options change.
 */
public class FDSRasterization {

    /** Tolerance used when curved faces are turned into triangles. */
    private static final double TESSELATION = 0.01;

    /** Direction of the inside test's ray; slightly off the axes so it does not run along edges. */
    private static final double[] RAY = { 1.0, 1.234e-4, 0.765e-4 };

    private final PyroMod d_mod;

    /** Grids to rasterize onto; null for the enabled grids of the model. */
    private final Collection<Grid> d_grids;

    /** Rasterizations of single objects; a null value records an object that cannot be rasterized. */
    private final Map<FDSObject, FDSObjectRasterization> d_cache =
        new IdentityHashMap<FDSObject, FDSObjectRasterization>();

    /** Options the cached rasterizations were made with. */
    private RasterizationOptions d_cacheOpts;

    public FDSRasterization(PyroMod mod) {
        this(mod, null);
    }

    public FDSRasterization(PyroMod mod, Collection<Grid> grids) {
        d_mod = mod;
        d_grids = grids;
    }

    public RasterizationOptions getRastOptions() {
        return d_mod.getRastOptions();
    }

    /**
     * Drops the cached rasterizations the given events make stale.
     */
    public void update(Events events) {
        // Nothing is cached, so there is nothing to drop.
        if (d_cache.isEmpty())
            return;
        // Cached blocks follow the grid lines, so any grid event clears the whole cache.
        boolean all = events.isAffected(Grid.class);
        for (EventChannel<? extends PyroMod> ch : events.getAffectedChannels(PyroMod.class))
            if (ch.containsChange(PyroMod.EVT_MODEL_CHANGED) || ch.containsChange(PyroMod.EVT_RAST_PROPS))
                all = true;
        if (all) {
            d_cache.clear();
            return;
        }
        // Otherwise only removed or changed objects are dropped; the cache is keyed by identity.
        for (EventChannel<? extends FDSObject> ch : events.getAffectedChannels(FDSObject.class)) {
            for (Object o : ch.getRemovedObjs())
                d_cache.remove(o);
            for (Object o : ch.getChangedObjs())
                d_cache.remove(o);
        }
    }

    /**
     * True when the object is written and shown as rasterized blocks rather than as itself: it
     * can be rasterized and its geometry is not an axis-aligned block (unless aligned blocks are
     * rasterized too).
     */
    public boolean shouldRasterize(FDSObject obj) {
        if (obj.getFragGenerator() == null)
            return false;
        IGeom geom = obj.getGeom();
        if (geom == null)
            return false;
        return getRastOptions().rasterizeAligned || !geom.isAxisAlignedBlock(null);
    }

    /**
     * @return the rasterization of one object, or null if it cannot be rasterized
     */
    public FDSObjectRasterization rasterize(FDSObject obj) {
        // Options can be swapped while events are held back, so they are checked here as well.
        if (d_cacheOpts != getRastOptions()) {
            // Options are compared by identity, so a new options object clears the cache even when
            // its values are equal.
            d_cache.clear();
            d_cacheOpts = getRastOptions();
        }
        // containsKey rather than a null check, so a cached null is not worked out again.
        if (d_cache.containsKey(obj))
            return d_cache.get(obj);
        FDSObjectRasterization rast = null;
        IFDSObjProps props = obj.getFragGenerator();
        if (props != null && obj.getGeom() != null)
            rast = rasterize(props.getFragGenerator(getRastOptions()),
                             Collections.singletonList(obj));
        d_cache.put(obj, rast);
        return rast;
    }

    /**
     * Rasterizes the objects that can be rasterized. When identical objects are merged, objects
     * with equal fragment generators are rasterized together into one rasterization.
     */
    public List<FDSObjectRasterization> rasterize(Collection<? extends FDSObject> objs) {
        final RasterizationOptions opts = getRastOptions();
        final List<FDSObjectRasterization> out = new ArrayList<FDSObjectRasterization>();
        // Without merging, each object goes through the single-object cache; merged groups are
        // never cached.
        if (!opts.mergeIdentical) {
            for (FDSObject obj : objs) {
                FDSObjectRasterization rast = rasterize(obj);
                if (rast != null)
                    out.add(rast);
            }
            return out;
        }
        // Objects are grouped by generator equality; LinkedHashMap keeps the groups in the order
        // of their first object.
        final Map<IFragGenerator, List<FDSObject>> groups =
            new LinkedHashMap<IFragGenerator, List<FDSObject>>();
        for (FDSObject obj : objs) {
            IFDSObjProps props = obj.getFragGenerator();
            // Same skip rule as rasterize(FDSObject).
            if (props == null || obj.getGeom() == null)
                continue;
            IFragGenerator gen = props.getFragGenerator(opts);
            List<FDSObject> group = groups.get(gen);
            if (group == null)
                groups.put(gen, group = new ArrayList<FDSObject>());
            group.add(obj);
        }
        for (Map.Entry<IFragGenerator, List<FDSObject>> e : groups.entrySet())
            out.add(rasterize(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Built anew on each call, so it follows grids enabled or disabled since construction.
     */
    private Collection<Grid> getGrids() {
        if (d_grids != null)
            return d_grids;
        List<Grid> grids = new ArrayList<Grid>();
        for (Grid grid : d_mod.getGridManager())
            if (grid.isEnabled())
                grids.add(grid);
        return grids;
    }

    /** A triangle of a source's surface and the face properties of the face it belongs to. */
    private static class Tri {
        final double[][] p;
        /**
         * Used to pick the nearest face in classify.
         */
        final double[] centroid = new double[3];
        final FaceProps props;
        final int source;

        Tri(Point3d a, Point3d b, Point3d c, FaceProps props, int source) {
            p = new double[][] { { a.x, a.y, a.z }, { b.x, b.y, b.z }, { c.x, c.y, c.z } };
            for (int i = 0; i < 3; ++i)
                centroid[i] = (p[0][i] + p[1][i] + p[2][i]) / 3.0;
            this.props = props;
            this.source = source;
        }
    }

    private FDSObjectRasterization rasterize(IFragGenerator gen, List<FDSObject> sources) {
        final RasterizationOptions opts = getRastOptions();
        final List<Tri> tris = new ArrayList<Tri>();
        // solid and thicken are indexed by a source's position in sources, as Tri.source is.
        final boolean[] solid = new boolean[sources.size()];
        final boolean[] thicken = new boolean[sources.size()];
        final AABox bounds = new AABox();
        for (int s = 0; s < sources.size(); ++s) {
            final FDSObject src = sources.get(s);
            final IFDSObjProps props = src.getFragGenerator();
            final IGeom geom = src.getGeom();
            // A shell has no inside, so it fills only the cells its surface passes through.
            solid[s] = !geom.isShell();
            thicken[s] = opts.forceThicken || props.thickenEnabled();
            geom.getBoundingBox(bounds);
            // A fresh counter for each source, so face indices count from 0 within each object.
            collectTris(geom, props, s, new int[1], tris);
        }

        final List<Pair<IGeom, FaceProps[]>> blocks = new ArrayList<Pair<IGeom, FaceProps[]>>();
        // With no triangles there are no blocks, but a rasterization is still returned.
        if (!tris.isEmpty())
            for (Grid grid : getGrids())
                rasterizeOnGrid(grid, bounds, tris, solid, thicken, opts.largeBlocks, blocks);

        @SuppressWarnings("unchecked")
        final Pair<IGeom, FaceProps[]>[] geoms = blocks.toArray(new Pair[blocks.size()]);
        return new FDSObjectRasterization(gen, new ArrayList<FDSObject>(sources), geoms);
    }

    /** Adds the triangles of each face of the geometry; faces are numbered in order. */
    private static void collectTris(IGeom g, IFDSObjProps props, int source, int[] faceIx, List<Tri> into) {
        if (g instanceof Mesh)
            addMesh((Mesh) g, null, props, source, faceIx, into);
        else if (g instanceof IFace)
            addMesh(((IFace) g).triangulate(TESSELATION), props.getFace(faceIx[0]++), props, source,
                    faceIx, into);
        else if (g.canExplode()) {
            final Collection<IGeom> parts = g.explode(new ArrayList<IGeom>());
            // Stops the recursion when explode gives back the geometry itself.
            if (parts.size() == 1 && parts.iterator().next() == g)
                return;
            for (IGeom part : parts)
                collectTris(part, props, source, faceIx, into);
        }
    }

    /**
     * Adds the triangles of a mesh: with {@code face} null each primitive of the mesh is a face of
     * its own, otherwise all of them belong to {@code face}.
     */
    private static void addMesh(Mesh m, FaceProps face, IFDSObjProps props, int source, int[] faceIx,
                                List<Tri> into)
    {
        // Other primitive types add no triangles and do not advance the face counter.
        if (m.primtype != Mesh.PT_TRIANGLES && m.primtype != Mesh.PT_QUADS)
            return;
        final int n = m.getNumVertsPerPrim();
        final int[] ix = m.indices;
        final Point3d[] v = m.vertices;
        // A trailing incomplete primitive is ignored.
        for (int i = 0; i + n <= ix.length; i += n) {
            // The face index advances once per primitive, so both halves of a quad share one face.
            final FaceProps fp = (face != null) ? face : props.getFace(faceIx[0]++);
            into.add(new Tri(v[ix[i]], v[ix[i + 1]], v[ix[i + 2]], fp, source));
            // A quad splits along the 0-2 diagonal into triangles (0,1,2) and (0,2,3).
            if (n == 4)
                into.add(new Tri(v[ix[i]], v[ix[i + 2]], v[ix[i + 3]], fp, source));
        }
    }

    private static double[] toLengths(UnitDouble[] lines) {
        final double[] d = new double[lines.length];
        for (int i = 0; i < lines.length; ++i)
            d[i] = lines[i].getValue(Geometry.LU);
        return d;
    }

    /** Index of the first cell that ends after {@code v}. */
    private static int firstCell(double[] lines, double v) {
        // n lines make cells 0..n-2; the result is clamped to that range. With lines {0,1,2,3},
        // v=1.5 gives cell 1, and v=1.0 also gives 1, because a cell ending exactly at v is
        // skipped.
        int i = 0;
        while (i < lines.length - 2 && lines[i + 1] <= v)
            ++i;
        return i;
    }

    /** Index of the last cell that starts before {@code v}. */
    private static int lastCell(double[] lines, double v) {
        // With lines {0,1,2,3}, v=1.5 gives 1, and v=2.0 also gives 1, because a cell starting
        // exactly at v is skipped. Clamped at 0.
        int i = lines.length - 2;
        while (i > 0 && lines[i] >= v)
            --i;
        return i;
    }

    private static void rasterizeOnGrid(Grid grid, AABox bounds, List<Tri> tris, boolean[] solid,
                                        boolean[] thicken, boolean largeBlocks,
                                        List<Pair<IGeom, FaceProps[]>> into)
    {
        final double[] xs = toLengths(grid.getXLinePositions());
        final double[] ys = toLengths(grid.getYLinePositions());
        final double[] zs = toLengths(grid.getZLinePositions());
        // Fewer than two lines on an axis means no cells.
        if (xs.length < 2 || ys.length < 2 || zs.length < 2)
            return;
        final Point3d min = bounds.getMin(), max = bounds.getMax();
        // A box outside the grid, or only touching its boundary, puts nothing on this grid.
        if (max.x <= xs[0] || min.x >= xs[xs.length - 1] || max.y <= ys[0] || min.y >= ys[ys.length - 1]
            || max.z <= zs[0] || min.z >= zs[zs.length - 1])
            return;
        final int i0 = firstCell(xs, min.x), i1 = lastCell(xs, max.x);
        final int j0 = firstCell(ys, min.y), j1 = lastCell(ys, max.y);
        final int k0 = firstCell(zs, min.z), k1 = lastCell(zs, max.z);
        final int ni = i1 - i0 + 1, nj = j1 - j0 + 1, nk = k1 - k0 + 1;
        // Guards against an inverted or degenerate bounding box.
        if (ni <= 0 || nj <= 0 || nk <= 0)
            return;

        // Face properties of each filled cell; null for an empty cell.
        final FaceProps[][][] cells = new FaceProps[ni][nj][nk];
        final double[] c = new double[3], h = new double[3];
        for (int i = 0; i < ni; ++i)
            for (int j = 0; j < nj; ++j)
                for (int k = 0; k < nk; ++k) {
                    // Cell centre and half size per axis: lines at 2 and 5 give c=3.5 and h=1.5.
                    c[0] = (xs[i0 + i] + xs[i0 + i + 1]) / 2; h[0] = (xs[i0 + i + 1] - xs[i0 + i]) / 2;
                    c[1] = (ys[j0 + j] + ys[j0 + j + 1]) / 2; h[1] = (ys[j0 + j + 1] - ys[j0 + j]) / 2;
                    c[2] = (zs[k0 + k] + zs[k0 + k + 1]) / 2; h[2] = (zs[k0 + k + 1] - zs[k0 + k]) / 2;
                    // Each cell tests every triangle, so the cost is cells times triangles.
                    cells[i][j][k] = classify(c, h, tris, solid, thicken);
                }

        final boolean[][][] used = new boolean[ni][nj][nk];
        // x runs fastest, then y, then z; blocks are grown greedily in the same order, so the
        // result depends on this order.
        for (int k = 0; k < nk; ++k)
            for (int j = 0; j < nj; ++j)
                for (int i = 0; i < ni; ++i) {
                    final FaceProps fp = cells[i][j][k];
                    if (fp == null || used[i][j][k])
                        continue;
                    int ie = i, je = j, ke = k;
                    if (largeBlocks) {
                        // Grow along x by single cells, then along y by whole x-rows, then along z
                        // by whole xy-slabs, so the block stays a box of unused cells that all
                        // have fp.
                        while (ie + 1 < ni && fits(cells, used, fp, ie + 1, ie + 1, j, j, k, k))
                            ++ie;
                        while (je + 1 < nj && fits(cells, used, fp, i, ie, je + 1, je + 1, k, k))
                            ++je;
                        while (ke + 1 < nk && fits(cells, used, fp, i, ie, j, je, ke + 1, ke + 1))
                            ++ke;
                    }
                    // Marked before the scan goes on, so no cell ends up in two blocks.
                    for (int a = i; a <= ie; ++a)
                        for (int b = j; b <= je; ++b)
                            for (int d = k; d <= ke; ++d)
                                used[a][b][d] = true;
                    // Spans from the first cell's lower lines to the line after the last cell;
                    // without largeBlocks each block is one cell.
                    final AABoxGeom block = new AABoxGeom(
                        new Point3d(xs[i0 + i], ys[j0 + j], zs[k0 + k]),
                        new Point3d(xs[i0 + ie + 1], ys[j0 + je + 1], zs[k0 + ke + 1]), 0);
                    into.add(new Pair<IGeom, FaceProps[]>(block, new FaceProps[] { fp }));
                }
    }

    /** True when every cell of the range is filled with {@code fp} and not yet in a block. */
    private static boolean fits(FaceProps[][][] cells, boolean[][][] used, FaceProps fp,
                                int ia, int ib, int ja, int jb, int ka, int kb)
    {
        for (int i = ia; i <= ib; ++i)
            for (int j = ja; j <= jb; ++j)
                for (int k = ka; k <= kb; ++k)
                    if (used[i][j][k] || !fp.equals(cells[i][j][k]))
                        return false;
        return true;
    }

    /**
     * Decides whether the cell (centre {@code c}, half sizes {@code h}) is filled: its centre lies
     * inside a solid source, or a shell or thickened source's surface passes through it. A filled
     * cell takes the properties of the nearest face of the source that fills it.
     */
    private static FaceProps classify(double[] c, double[] h, List<Tri> tris, boolean[] solid,
                                      boolean[] thicken)
    {
        // Per-source parity: an odd number of crossings along the ray puts the cell centre inside.
        final int[] crossings = new int[solid.length];
        final boolean[] touched = new boolean[solid.length];
        for (Tri t : tris) {
            if (solid[t.source] && rayHits(c, t))
                ++crossings[t.source];
            // Shells always, and solids only when thickened, use the surface overlap test; once a
            // source is touched it is not tested again.
            if ((!solid[t.source] || thicken[t.source]) && !touched[t.source] && triBoxOverlap(c, h, t))
                touched[t.source] = true;
        }
        int filler = -1;
        // When several sources fill a cell, the earliest in sources wins.
        for (int s = 0; s < solid.length && filler < 0; ++s)
            if ((solid[s] && crossings[s] % 2 == 1) || touched[s])
                filler = s;
        if (filler < 0)
            return null;

        // Squared distances are enough for comparing; on a tie the earlier triangle is kept.
        FaceProps best = null;
        double bestDist = Double.POSITIVE_INFINITY;
        for (Tri t : tris) {
            if (t.source != filler)
                continue;
            final double dx = t.centroid[0] - c[0], dy = t.centroid[1] - c[1], dz = t.centroid[2] - c[2];
            final double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = t.props;
            }
        }
        return best;
    }

    /** Moller-Trumbore: does the ray from {@code o} along {@link #RAY} cross the triangle? */
    private static boolean rayHits(double[] o, Tri t) {
        final double[] e1 = sub(t.p[1], t.p[0]), e2 = sub(t.p[2], t.p[0]);
        final double[] pv = cross(RAY, e2);
        final double det = dot(e1, pv);
        // The ray is parallel to the triangle's plane: counted as no crossing.
        if (Math.abs(det) < 1e-15)
            return false;
        final double inv = 1.0 / det;
        final double[] tv = sub(o, t.p[0]);
        final double u = dot(tv, pv) * inv;
        if (u < 0.0 || u > 1.0)
            return false;
        final double[] qv = cross(tv, e1);
        final double v = dot(RAY, qv) * inv;
        if (v < 0.0 || u + v > 1.0)
            return false;
        // Only crossings ahead of the origin count; one exactly at the origin does not.
        return dot(e2, qv) * inv > 0.0;
    }

    /** Separating-axis test of a triangle against the box with centre {@code c} and half sizes {@code h}. */
    private static boolean triBoxOverlap(double[] c, double[] h, Tri t) {
        // Moves the triangle so that the box centre is the origin.
        final double[][] v = { sub(t.p[0], c), sub(t.p[1], c), sub(t.p[2], c) };
        // box axes
        for (int a = 0; a < 3; ++a) {
            final double mn = Math.min(v[0][a], Math.min(v[1][a], v[2][a]));
            final double mx = Math.max(v[0][a], Math.max(v[1][a], v[2][a]));
            // Box-axis test: the triangle's extent on each axis against the box's half size.
            if (mn > h[a] || mx < -h[a])
                return false;
        }
        final double[][] e = { sub(v[1], v[0]), sub(v[2], v[1]), sub(v[0], v[2]) };
        // triangle normal
        final double[] n = cross(e[0], e[1]);
        if (!overlapsOnAxis(n, v, h))
            return false;
        // cross products of the edges with the box axes
        for (int i = 0; i < 3; ++i)
            for (int a = 0; a < 3; ++a) {
                // A zero axis (an edge parallel to a box axis, or a degenerate triangle) projects
                // everything to 0 and never separates.
                final double[] axis = new double[3];
                axis[a] = 1.0;
                if (!overlapsOnAxis(cross(e[i], axis), v, h))
                    return false;
            }
        return true;
    }

    private static boolean overlapsOnAxis(double[] axis, double[][] v, double[] h) {
        final double p0 = dot(axis, v[0]), p1 = dot(axis, v[1]), p2 = dot(axis, v[2]);
        // The box's projected half-length on the axis.
        final double r = h[0] * Math.abs(axis[0]) + h[1] * Math.abs(axis[1]) + h[2] * Math.abs(axis[2]);
        // Strict comparisons, so touching counts as overlapping.
        return !(Math.min(p0, Math.min(p1, p2)) > r || Math.max(p0, Math.max(p1, p2)) < -r);
    }

    private static double[] sub(double[] a, double[] b) {
        return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
