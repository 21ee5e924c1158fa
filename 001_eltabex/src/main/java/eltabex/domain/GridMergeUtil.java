package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.nmt.Edge;
import melvotra.geometry.nmt.EdgeUse;
import melvotra.geometry.nmt.Face;
import melvotra.geometry.nmt.FaceLoop;
import melvotra.geometry.nmt.Model;
import melvotra.geometry.nmt.NmtUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;

/**
 * A set of static methods to help out with merging grids.
 * 
 */
public class GridMergeUtil {

    /** The burst face id for the minimum X face. */
    public static final int GRIDFACE_MINX = 0;

    /** The burst face id for the maximum X face. */
    public static final int GRIDFACE_MAXX = 1;

    /** The burst face id for the minimum Y face. */
    public static final int GRIDFACE_MINY = 2;

    /** The burst face id for the maximum Y face. */
    public static final int GRIDFACE_MAXY = 3;

    /** The burst face id for the minimum Z face. */
    public static final int GRIDFACE_MINZ = 4;

    /** The burst face id for the maximum Z face. */
    public static final int GRIDFACE_MAXZ = 5;

    /**
     * Group id for vent faces; it can never come out of encodeModelId, since face indices stop at
     * 5 and 5 << 29 | (2^29 - 1) stays below Integer.MAX_VALUE.
     */
    private static final int VENT_GROUPID = Integer.MAX_VALUE;

    /**
     * Holds a merged model, information about merged faces, and where those faces lie on the
     * boundary of the input geometry
     */
    public static class MergeResult {
        public final Model model;

        /**
         * Holds the information returned by {@link GridMergeUtil#getGridBoundary} for each grid.
         */
        public final Map<Grid, BoundaryInfo> faces;

        public MergeResult(Model model, Map<Grid, BoundaryInfo> faces) {
            this.model = model;
            this.faces = faces;
        }
    }

    public static class BoundaryInfo {
        public final List<Face> faces;
        public final List<Edge> boundaryEdges;

        public BoundaryInfo(List<Face> faces, List<Edge> boundaryEdges) {
            this.faces = faces;
            this.boundaryEdges = boundaryEdges;
        }
    }

    /**
     * Merges all grids into one Model instance and collects the faces and boundary edges of each grid. Faces of the
     * given geometry sources are removed from the merged model as vents.
     * 
     * @param gridSpec The grids to merge
     * @param geomSrcs The geometry whose faces are removed from the merged model
     */
    public static MergeResult mergeGrids(Collection<? extends Grid> gridSpec, Collection<? extends IGeomSrc> geomSrcs) {

        List<Grid> grids = new ArrayList<Grid>(gridSpec);

        List<AABox> bbs = new ArrayList<>(gridSpec.size());
        // Indexes grids rather than gridSpec, so both must hold the same order and size.
        for (int i = 0; i < gridSpec.size(); i++) {
            Grid spec = grids.get(i);
            bbs.add(new AABox(spec.getMinPoint().getPoint3dValue(Geometry.LU),
                    spec.getMaxPoint().getPoint3dValue(Geometry.LU)));
        }

        Model model = mergeBoxes(bbs, geomSrcs);
        return new MergeResult(model, getGridBoundary(grids, model));
    }

    /** Merge together the specified boxes, returning the results. */
    public static Model mergeBoxes(List<AABox> bbs, Collection<? extends IGeomSrc> geomSrcs) {

        Model model = null;
        List<Face> toDelete = new ArrayList<Face>();
        for (int i = 0; i < bbs.size(); i++) {
            AABox bb = bbs.get(i);
            // The box index becomes the grid index encoded into every face group, so it must match
            // the grid order used by getGridBoundary.
            Model curModel = modelFromGrid(bb, i);
            if (i == 0) {
                model = curModel;
            } else {
                // Snapshot taken before merging so later tests can ask whether a face lay inside
                // the earlier grids.
                Model before = (Model) model.clone();
                model.merge(curModel);

                // Faces are collected first and deleted after, since deleting while iterating
                // getFaces() would change the collection being walked.
                toDelete.clear();
                for (Face f : model.getFaces()) {
                    if (isMergeDeleteFace(before, curModel, i, model, f)) {
                        toDelete.add(f);
                    }
                }
                for (Face f : toDelete) {
                    model.deleteFace(f, true, true);
                }
            }
        }

        if (model != null) {
            deleteVents(model, geomSrcs);
        }

        // With no boxes the result is an empty model rather than null.
        if (model == null) {
            model = new Model();
        }
        return model;
    }

    private static void deleteVents(Model model, Collection<? extends IGeomSrc> geomSrcs) {
        // not finding the vents implies that the faces are now flush with
        // one or more grid faces
        // so convert all the geometry to a set of faces, so we can correctly
        // delete the vents
        for (IGeomSrc gs : geomSrcs) {
            List<? extends IGeom> l = melvotra.geometry.objs.GeomUtil.explode(gs.getGeom(), IFace.class);
            for (IGeom g : l) {
                IFace f = (IFace) g;
                // Curved or complex geometry is turned into flat polygons so the vent faces match
                // the grid faces they lie flush with.
                for (IPolygon poly : GeomUtil.toPolys(f, 0.1, true)) {
                    Point3d[] faceVerts = PolyUtil.getAllVerts(poly);
                    model.addPolygonFace(VENT_GROUPID, PolyUtil.getPlane(poly), faceVerts);
                }
            }
        }
        List<Face> toDelete = new ArrayList<Face>(geomSrcs.size());
        for (Face f : model.getFaces()) {
            if (f.partOfGroup(VENT_GROUPID)) {
                toDelete.add(f);
            }
        }
        for (Face f : toDelete) {
            // Edges are kept at this point and swept afterward, because the loops of the deleted
            // faces are still needed to find them.
            model.deleteFace(f, false, false);
        }
        for (Face f : toDelete) {
            // delete any the edges made permanent by the
            // addPolygonFace() calls
            for (FaceLoop loop : f.edgeLoops) {
                for (EdgeUse iu : loop.edges) {
                    if (iu.edge.faces.isEmpty()) {
                        // An edge is kept if it is still tagged by a grid group as well as the
                        // vent group.
                        if (!iu.edge.partOfGroup(VENT_GROUPID) || iu.edge.groups.length == 1) {
                            model.deleteEdge(iu.edge, true);
                        }
                    }
                }
            }
        }
    }

    /** The specified grid face index of the specified grid. */
    public static int encodeModelId(int gridIdx, int gridFaceIdx) {
        assert gridFaceIdx < 6 && gridFaceIdx >= 0;
        assert gridIdx < Math.pow(2, 29) && gridIdx >= 0;
        // The face index takes the top three bits and the grid index the low 29, so grid 3 face 5
        // encodes as (5 << 29) | 3; a face index of 4 or more sets the sign bit.
        int id = gridFaceIdx << 29;
        id = id | gridIdx;
        return id;
    }

    public static int[] extractGridFaceId(int id) {
        // Masks off the top three bits, leaving the 29-bit grid index.
        int gridIdx = id & 0x1fffffff;
        // The unsigned shift keeps face indices 4 and 5 positive even though the encoded id is
        // negative.
        int faceIdx = id >>> 29;
        return new int[] { gridIdx, faceIdx };
    }

    private static Model modelFromGrid(AABox bb, int gridIdx) {
        Model model = new Model();

        int[] faceIds = new int[] { GRIDFACE_MINX, GRIDFACE_MAXX, GRIDFACE_MINY, GRIDFACE_MAXY, GRIDFACE_MINZ,
                GRIDFACE_MAXZ };

        Point3d[][] faces = bb.getFaces();
        assert faces.length == faceIds.length;
        for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
            Point3d[] face = faces[faceIdx];
            Plane3d plane = new Plane3d(face);

            model.addPolygonFace(encodeModelId(gridIdx, faceIds[faceIdx]), plane, face);
        }
        return model;
    }

    private static boolean isMergeDeleteFace(Model before, Model curModel, int gridIdx, Model model, Face face) {
        boolean inCurrentModel = false;
        for (int groupId : face.groups) {
            if (GridMergeUtil.extractGridFaceId(groupId)[0] == gridIdx) {
                inCurrentModel = true;
                break;
            }
        }
        // A face kept by the new grid alone; a face with several groups is shared with earlier
        // grids.
        boolean shouldNotDelete = inCurrentModel && (face.groups.length <= 1);

        // if the face was not in the current model, then delete it when it
        // lies inside the current model.
        if ((!shouldNotDelete) && (!inCurrentModel) && NmtUtil.faceInSolid(curModel, model, face)) {
            return true;
        }
        // if the face was in the current model, then check to make sure that it
        // is not entirely contained by the old model. If it is, then delete it.
        if (shouldNotDelete && inCurrentModel && NmtUtil.faceInSolid(before, model, face)) {
            return true;
        }

        // handles the case where we have two models stacked side by side
        if (inCurrentModel && (!shouldNotDelete)) {

            // Deletes stacked faces
            Point3d startPt = model.findPointInFace(face);
            Vector3d d = face.plane.getNormal();

            Point3d ptPos = findTestPoint(model, face, startPt, d);
            if (ptPos == null) {
                return false;
            }
            d.negate();

            Point3d ptNeg = findTestPoint(model, face, startPt, d);
            if (ptNeg == null) {
                return false;
            }

            // A shared face with the old solid on one side and the new box on the other sits
            // between stacked grids, so it is interior and gets deleted.
            return before.contains(ptPos) && curModel.contains(ptNeg) || before.contains(ptNeg)
                    && curModel.contains(ptPos);
        }

        return false;
    }

    private static Point3d findTestPoint(Model model, Face face, Point3d startPt, Vector3d d) {

        AABox bb = model.getBoundingBox();
        // Twice the bounding box diagonal ensures the segment leaves the whole model.
        Point3d end = Util3D.add(startPt, Util3D.scale(d, 2 * bb.getMin().distance(bb.getMax())));
        LineSeg3D ls = new LineSeg3D(startPt, end);

        double minT = Double.MAX_VALUE;
        for (Face f2 : model.getFaces()) {
            if (f2 == face) {
                continue;
            }

            double[] isects = model.isect(ls, f2);
            if (isects != null && isects.length > 0) {
                if (isects[0] < minT) {
                    minT = isects[0];
                }
            }
        }

        // Halfway to the nearest other face lies strictly inside the region next to the face; with
        // no hit, minT stays at Double.MAX_VALUE and the returned point lies far outside the
        // segment.
        Point3d ptPos = ls.get(minT * 0.5);
        return ptPos;
    }

    /** Helper method to find all the faces corresponding to the specified grid index. */
    public static List<Face> getGridFaces(Model model, int gridIdx) {
        List<Face> faces = new ArrayList<Face>();
        for (Face f : model.getFaces()) {
            for (int groupId : f.groups) {
                if (GridMergeUtil.extractGridFaceId(groupId)[0] == gridIdx) {
                    faces.add(f);
                    break;
                }
            }
        }
        return faces;
    }

    public static Map<Grid, BoundaryInfo> getGridBoundary(List<Grid> grids, Model model) {

        List<BoundaryInfo> results = new ArrayList<>();

        for (int i = 0; i < grids.size(); i++) {
            results.add(new BoundaryInfo(new ArrayList<Face>(0), new ArrayList<Edge>(0)));
        }

        for (Face f : model.getFaces()) {
            for (int groupId : f.groups) {
                int gridId = extractGridFaceId(groupId)[0];
                // Vent faces are already deleted, so every remaining group decodes to a valid grid
                // index.
                assert gridId >= 0 && gridId < grids.size();
                results.get(gridId).faces.add(f);
            }
        }

        for (Edge e : model.getEdges()) {
            boolean isBoundary = true;

            // an edge between two coplanar faces is not a boundary edge.
            // this won't correctly catch edges on any kind of curve
            if (!e.partOfGroup(VENT_GROUPID) && e.faces.size() == 2) {
                Plane3d p1 = e.faces.get(0).plane;
                Plane3d p2 = e.faces.get(1).plane;
                // The negated plane is also tested, since two coplanar faces may face opposite
                // ways.
                if (p1.epsilonEquals(p2, 1e-6) || new Plane3d(p1).negate().epsilonEquals(p2, 1e-6)) {
                    isBoundary = false;
                }
            }

            if (isBoundary) {
                for (int groupId : e.groups) {
                    if (groupId != VENT_GROUPID) {
                        results.get(GridMergeUtil.extractGridFaceId(groupId)[0]).boundaryEdges.add(e);
                    }
                }

                // An edge is also credited to every grid that owns one of its faces, so a grid can
                // list the same edge more than once.
                for (Face f : e.faces) {
                    for (int groupId : f.groups) {
                        results.get(GridMergeUtil.extractGridFaceId(groupId)[0]).boundaryEdges.add(e);
                    }
                }
            }
        }

        // Keyed by identity so that grids which compare equal still get separate entries.
        Map<Grid, BoundaryInfo> output = new IdentityHashMap<>(grids.size());
        for (int i = 0; i < grids.size(); i++) {
            output.put(grids.get(i), results.get(i));
        }

        return output;
    }
}
