package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.TextureInfo;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Primitive;

/**
 * Writes out GE1 (geometry) files.
 *
 *
 */
public class GE1File {
    /**
     * Writes the current geometry of a PyroMod to a GE1 file.
     *
     * @param fileName File to write
     * @param pMod     PyroMod whose obstruction geometry is written
     * @return True upon success, false if there were no materials to write
     */
    public static boolean writeFile(String fileName, PyroMod pMod)
            throws IOException
    {
        Geometry geom = new Geometry();
        pMod.getObstructions().getGeometry(geom);
        Map<Material, GE1Appearance> mats = collectFaceMats(pMod, geom);
        // The map holds only materials of faces that have one, so geometry whose faces all lack a
        // material also leads here and no file is written.
        if(mats.isEmpty())
            return false; //GE1 files are not very useful without geometry..

        //Initialize indexing
        GE1Appearance[] appearances = mats.values().toArray(new GE1Appearance[mats.size()]);
        // Indices follow the map's iteration order; they only need to agree between the appearance
        // section and the faces that refer to them.
        for (int i = 0; i < appearances.length; i++)
            appearances[i].d_index = i;

        //Write out the file
        PrintWriter out = new PrintWriter(
                                    new BufferedWriter(
                                    new FileWriter(fileName)));
        // Appearances are written before faces because each face line ends with an appearance
        // index.
        writeAppearances(out, appearances);
        writeFaces(out, geom, mats);

        //Finish out
        out.close();
        return true;
    }

    /**
     * Collects materials of faces into a map which maps each Material to a
     * GE1Appearance, which stores with each Material the index used when the
     * GE1 file is written out.
     *
     * @param pMod The PyroMod whose materials of faces we are storing
     * @param geom The Geometry object for the PyroMod
     * @return     Map of Material's to a GE1Appearance storing index values
     */
    private static Map<Material, GE1Appearance> collectFaceMats(PyroMod pMod,
                                                                Geometry geom)
    {
        Map<Material, GE1Appearance> mats = new HashMap<Material, GE1Appearance>(pMod.getMaterials().size());
        collectPrimMats(geom.getQuads(), mats);
        collectPrimMats(geom.getTriangles(), mats);
        return mats;
    }

    /**
     * Processes the materials of primitives in a collection.  The keys in the
     * "mats" map become the materials the GE1 file refers to.  This method is
     * meant to be called cumulatively for every primitive a Geometry object
     * has.  It does not modify the primitive it is taking materials from.
     *
     * @param prims List of primitives whose materials should be accessed
     * @param mats Map to store materials in and associate with a GE1Appearance
     */
    private static void collectPrimMats(Collection <? extends Primitive> prims,
                                        Map<Material, GE1Appearance> mats)
    {
        for (Primitive prim : prims) {
            Material mat     = prim.getProps().getMaterial();
            if(mat == null)
                continue; //Shouldn't be null, but check anyway
            else
                mats.put(mat, new GE1Appearance(mat));
        }
    }

    /**
     * Writes out appearances to a GE1 file.
     *
     * @param out Stream being written to
     * @param apps The GE1Appearance objects for materials getting written to
     *             the GE1 file.  Indices in these objects should be accurate
     */
    private static void writeAppearances(PrintWriter out, GE1Appearance[] apps)
    {
        final Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
        out.println("[APPEARANCE]");
        // The count comes before the entries so a reader knows how many appearance blocks follow.
        out.println(apps.length);
        // getComponents fills red, green, blue and alpha, so the array needs four slots even
        // though only three are printed.
        float[] rgb = new float[4];
        for (GE1Appearance gMat : apps) {
            Material mat      = gMat.d_mat;
            out.println(mat.getName());
            final Color c         = mat.getColor();
            TextureInfo texInfo = mat.getTextureInfo();
            final String sTexturePath;
            final double dTexWidth, dTexHeight;
            if(texInfo != null)
            {
                dTexWidth = texInfo.getWidth().getValue(lengthUnit);
                dTexHeight = texInfo.getHeight().getValue(lengthUnit);
                sTexturePath = texInfo.getTexID();
            }
            else
            {
                // Without a texture, zero sizes and an empty path line are written, so each
                // appearance still takes exactly three lines.
                dTexWidth    = 0;
                dTexHeight   = 0;
                sTexturePath = "";
            }
            c.getComponents(rgb);
            out.printf(Locale.US, "%d %f %f %f %f %f\n", gMat.d_index, rgb[0], rgb[1],
                                              rgb[2], dTexWidth, dTexHeight);
            out.println(sTexturePath);
        }
    }

    /**
     * Exports faces to a GE1 file.
     *
     * @param out     Writer being written to
     * @param geom    Storing primitives to be written to GE1 file
     * @param appMap  Maps a Material to its GE1Appearance holding the index
     *                written out to the GE1 file
     */
    private static void writeFaces(PrintWriter out, Geometry geom,
                                   Map<Material, GE1Appearance> appMap)
    {
        out.println("[FACES]");
        // The count includes quads and triangles; faces whose material is null are skipped in
        // writePrims but are still counted here.
        out.println(geom.getQuads().size() + geom.getTriangles().size());

        //Note: printing primitives in sequence of quads, then triangles.
        writePrims(out, geom.getQuads(), appMap, 4);
        writePrims(out, geom.getTriangles(), appMap, 3);
    }

    /**
     * Iterates over primitives, writing each to the output stream.
     *
     * @param out    Writer being written to
     * @param prims  List of Prim objects to write
     * @param appMap Maps a Material to its GE1Appearance holding the index
     *               written out to the GE1 file
     * @param nVerts Vertices a "face" of a primitive must have in the GE1 file
     *               being written to
     */
    private static void writePrims(PrintWriter out, Collection<? extends Primitive> prims,
                                   Map<Material, GE1Appearance> appMap,
                                   int nVerts)
    {
        // Every face gets four vertex slots, so the last real point fills in for any that are
        // missing. Quads: 4-4+1 = 1 copy after 3 points; triangles: 4-3+1 = 2 copies after 2
        // points.
        final int nVertsRequired = 4 - nVerts + 1;
        // More than four vertices gives zero or fewer slots, so no face is written.
        if(nVertsRequired <= 0)
            return; //There are no faces for this primitive type

        final int nStdVerts = nVerts - 1;
        for (Primitive prim : prims) {
            Material mat = prim.getProps().getMaterial();
            if(mat == null)
                continue;  //Shouldn't happen, right?
            Point3d[] pts = prim.getPoints();
            assert(pts.length == nVerts);

            //Write out all points but the last one
            for(int i = 0; i < nStdVerts; i++)
            {
                Point3d pt = pts[i];
                out.printf(Locale.US, "%f %f %f ", pt.x, pt.y, pt.z);
            }

            //Write the last point repeatedly to fill the remaining vertex
            //slots of the face
            Point3d ptDummy = pts[nStdVerts];
            for(int i = 0; i < nVertsRequired; i++)
            {
                out.printf(Locale.US, "%f %f %f ", ptDummy.x, ptDummy.y, ptDummy.z);
            }
            GE1Appearance matIndex = appMap.get(mat);
            assert matIndex != null;
            // Ends the face line with the appearance index of its material, matching the index
            // written in the appearance section.
            out.println(matIndex.d_index);
        }
    }

    /**
     * Stores a Material and (temporarily) associates it with the index it
     * is written under in the GE1 file.
     */
    private static class GE1Appearance
    {
        /** The material. */
        private final Material d_mat;

        /**
         * The index associated with a material.  This is used in the GE1 file
         * and thus must be set before the GE1 file is written.
         */
        private int d_index;

        /**
         * Constructor, sets the material this object is associating with an
         * index.
         *
         * @param m The material
         */
        public GE1Appearance(Material m)
        {
            assert(m != null);
            d_mat = m;
        }
    }
}
