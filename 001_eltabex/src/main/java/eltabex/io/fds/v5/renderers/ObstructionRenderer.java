package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.units.UnitDouble;

/**
 * Writes each obstruction block as an OBST record, picking the smallest form of surface assignment
 * that fits: SURF_ID, SURF_IDS or SURF_ID6.
 */
public class ObstructionRenderer extends AFDSObjRenderer<IObstruction> {

    private final PinConnectionRenderer d_pinConns;

    public ObstructionRenderer(FDSRasterization rast, PinConnectionRenderer pinConns) {
        super(rast);
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
        pyroTypes.add(IObstruction.class);
    }

    @Override
    protected boolean renderBlock(
        IFDSRecordRenderer renderer,
        AABoxGeom box,
        IObstruction obstruction,
        FaceProps[] faceProps)
    {
        // Splits the per-face properties into parallel color and surface arrays, indexed by face.
        Color[] colors = new Color[faceProps.length];
        Surface[] surfs = new Surface[faceProps.length];

        for (int i = 0; i < faceProps.length; ++i) {
            colors[i] = faceProps[i].color;
            surfs[i] = faceProps[i].surface;
        }

        return renderBlock(renderer, box, obstruction, colors, surfs);
    }

    @Override
    protected boolean renderBlock(
        IFDSRecordRenderer renderer,
        IObstruction obstruction)
    {
        return renderBlock(
            renderer,
            obstruction.getGeom(),
            obstruction,
            obstruction.getColors(),
            obstruction.getSurfaces());
    }

    /**
     * Writes an obstruction, inferring surface IDs from the given surfs if
     * possible.
     */
    public boolean renderBlock(
        IFDSRecordRenderer renderer,
        IGeom geom,
        IObstruction obstruction,
        Color[] colors,
        Surface[] surfs)
    {
        FDSRenderRecord record = FDS5Const.newRenderRecord("OBST");

        record.setComment(obstruction.getName());

        //Always write out the bounding box of the geometry.
        renderAABox(record, "XB", geom.getBoundingBox(new AABox()));
        renderEvac(record,"EVACUATION","MESH_ID",obstruction.getEvac());
        // Only the first face's color is used for the whole obstruction.
        renderColor(record, obstruction.isVisible(), colors[0], "RGB", "COLOR", "TRANSPARENCY");
        record.setValue("PERMIT_HOLE", obstruction.getOptions(4),false);
        // SAWTOOTH is written as the inverse of option bit 2, unlike the other flags.
        record.setValue("SAWTOOTH", !obstruction.getOptions(2),false);
        record.setValue("THICKEN", obstruction.getOptions(1),false);
        record.setValue("ALLOW_VENT", obstruction.getOptions(8),false);
        record.setValue("BNDF_OBST", obstruction.getOptions(16),false);
        record.setValue("OUTLINE", obstruction.getOptions(32),false);
        record.setValue("REMOVABLE",obstruction.getOptions(64),false);
        UnitDouble bulkDensity = obstruction.getBulkDensity();
        if (bulkDensity != null)
            record.setValue("BULK_DENSITY", bulkDensity,false);

        fillMaterialRecords(geom, surfs, record);

        renderTextureOrigin(record, "TEXTURE_ORIGIN", obstruction, obstruction.getTextureOrigin());

        d_pinConns.markForInputRetrieval(obstruction.getInputPin(),
                                         record,
                                         "CTRL_ID",
                                         "DEVC_ID");

        d_pinConns.renderConnections(renderer, obstruction);

        return true;
    }

    protected static void fillMaterialRecords(
        IGeom geom,
        Surface[] surfs,
        FDSRenderRecord record)
    {
        // One surface, or six identical ones, collapse to a single SURF_ID.
        if (surfs.length == 1 ||
            GeomUtil.isUniform(surfs))
        {
            //Write out a single surface if we can, otherwise write out
            //some or all of the surf ids
            record.setValue("SURF_ID", surfs[0].getName());
        }
        else
        {
            assert surfs.length == 6;

            // Surfaces are reordered into FDS face order (-x,+x,-y,+y,-z,+z) before the three-ID
            // or six-ID forms are tested.
            surfs = swizzleSurfs(geom, surfs);

            //Try to write out three surface IDs
            if (!GeomUtil.isUniform(surfs))
            {
                // When all four side faces match, SURF_IDS lists them as (+z, sides, -z), taken
                // from indices 5, 0 and 4 after reordering.
                if (surfs[0] == surfs[1] &&
                    surfs[0] == surfs[2] &&
                    surfs[0] == surfs[3])
                    record.setValue("SURF_IDS",
                        new FDSArray(surfs[5].getName(),surfs[0].getName(),surfs[4].getName()));
                else //write 6 surfs
                    record.setValue(
                        "SURF_ID6",
                        new FDSArray(
                            surfs[0].getName(),
                            surfs[1].getName(),
                            surfs[2].getName(),
                            surfs[3].getName(),
                            surfs[4].getName(),
                            surfs[5].getName()));
            }
            else
                record.setValue("SURF_ID", surfs[0].getName());
        }
    }

    //Swizzles the given surfaces appropriately for writing FDS output.
    private static Surface[] swizzleSurfs(IGeom geom, Surface[] surfs) {
        //Collect the FDS normals for the geometry's faces so that we can
        //order the materials approriately.
        int[] fdsNormals = getFDSFaceNormals(geom);
        // With no normals to go by, the original order is kept.
        if (fdsNormals == null)
            return surfs;
        assert fdsNormals.length == surfs.length;

        //Now order the surfaces in FDS SURF_ID index order.
        Surface[] orderedMats = new Surface[surfs.length];
        for (int i = 0; i < orderedMats.length; i++) {
            int fdsCoordIndex = fdsNormals[i];
            if (fdsCoordIndex != 0) {
                // When two faces map to the same FDS direction, the later face overwrites the
                // earlier one.
                orderedMats[getFDSIndex(fdsCoordIndex)] = surfs[i];
            }
        }
        //Slots that no face was mapped to fall back to the first surface.
        for (int i = 0; i < orderedMats.length; i++)
            if (orderedMats[i] == null)
                orderedMats[i] = surfs[0];
        return orderedMats;
    }

    /**
     * Maps a signed axis (±1 = x, ±2 = y, ±3 = z) to its FDS slot. For example, -2 (-y) gives 2
     * and +3 (+z) gives 5. Any other value gives -1.
     */
    private static int getFDSIndex(int fdsNormal) {
        switch (fdsNormal) {
            case (-1): return 0;
            case 1: return 1;
            case (-2): return 2;
            case 2: return 3;
            case (-3): return 4;
            case 3: return 5;
            default: return -1;
        }
    }

    /**
     * Collects the FDS face normals for the faces of the given geometry
     * and returns them as {@code ndim * sign}, or 0 for a face without a
     * normal.
     */
    private static int[] getFDSFaceNormals(IGeom geom) {
        if (geom instanceof AABoxGeom)
            return getFDSFaceNormals((AABoxGeom)geom);
        else
            return getGeneralFDSFaceNormals(geom);
    }

    private static int[] getGeneralFDSFaceNormals(IGeom geom) {
        AABox bounds = geom.getBoundingBox(new AABox());
        Point3d center = bounds.getCenter();

        //Explode the geometry into its faces and get the geometric normals
        //for these faces, pointing away from the center
        List<?> faces = melvotra.geometry.objs.GeomUtil.explode(geom, new Class[]{IFace.class});
        assert faces.size() == 6;
        Vector3d[] faceNorms = new Vector3d[faces.size()];
        for (int i = 0; i < faces.size(); i++) {
            assert faces.get(i) instanceof IPolygon;
            IPolygon face = (IPolygon)faces.get(i);

            Vector3d normal = face.getNormal();
            // A zero-length normal marks a degenerate face, which gets 0 and no slot.
            if (normal.lengthSquared() > 0.0) {
                Plane3d facePlane = new Plane3d(normal, face.getPoint(0, 0));
                // Flips the normal so it points away from the bounding-box center, because the FDS
                // slot depends on outward direction.
                if (facePlane.dot(center) > 0)
                    normal = Util3D.negate(normal);

                faceNorms[i] = normal;
            }
            else
                faceNorms[i] = null;
        }

        //Now convert these normals into FDS normals
        int[] fdsFaceNorms = new int[faceNorms.length];
        for (int i = 0; i < faceNorms.length; i++) {
            if (faceNorms[i] == null)
                //Degenerate faces have no FDS normal
                fdsFaceNorms[i] = 0;
            else
                fdsFaceNorms[i] = eltabex.io.fds.v5.common.GeomUtil.toFDSVec(faceNorms[i]);
        }

        return fdsFaceNorms;
    }

    private static int[] getFDSFaceNormals(AABoxGeom geom) {
        // Axis-aligned boxes already know their face layout, so no geometric normals are computed.
        int[] geomFaceOrdering = geom.getIndexToNameFaceOrder();
        int[] fdsFaceNormals = new int[geomFaceOrdering.length];
        for (int i = 0; i < fdsFaceNormals.length; i++) {
            fdsFaceNormals[i] = boxNameToFDSVec(geomFaceOrdering[i]);
        }

        return fdsFaceNormals;
    }

    /**
     * Maps an {@link AABoxGeom} name for a face to FDS normal vector.
     * @param geomFaceIndex
     * @return an oriented unit vector (FDS style) that identifies the
     * orientation of the corresponding face to an AABox.
     */
    private static int boxNameToFDSVec(int geomFaceIndex) {
        return (geomFaceIndex == 0? -1 : //-x
                geomFaceIndex == 1? 1 :  //+x
                geomFaceIndex == 2? -2 : //-y
                geomFaceIndex == 3? 2 :  //+y
                geomFaceIndex == 4? -3 : //-z
                geomFaceIndex == 5? 3 : //+z
                0);
    }
}
