package eltabex.legacy_2006_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;

import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.FileModelImage;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.Hole;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.ReactionList;
import eltabex.legacy_2006_2.domain.Wall;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.geom.Quad;

import melvotra.util.Warning;
import melvotra.util.WarningReport;

/**
 * Reads a model saved by EltaBex 2006.2 (format code PSM0001 to PSM0020) into the classes of
 * eltabex.legacy_2006_2: the saved classes eltabex.* and melvotra.* are read as
 * eltabex.legacy_2006_2.* and eltabex.legacy_2006_2.melvotra.*, and the shapes of older versions
 * as the classes of eltabex.legacy_2006_2.legacy, which are then converted.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {
    /** The last version written by 2006.2; newer files are read by eltabex.io.EltaBexObjectInputStream. */
    public static final int LAST_VERSION = 20;

    private static final int CODE_LENGTH = 7;

    private static final String LEGACY = "eltabex.legacy_2006_2.";

    private final int d_version;

    private final WarningReport<Warning> d_warnings =
        new WarningReport<Warning>(Warning.class,
            Warning.getWarningInfoTypes(),
            Warning.getWarningInfoDescriptions(),
            0);

    /**
     * Reads the stream header, then the 7-byte format code; a stream without that code fails here.
     */
    public EltaBexObjectInputStream(InputStream in) throws IOException {
        super(in);

        // The format code, e.g. PSM0017, holds the version.
        byte[] code = new byte[CODE_LENGTH];
        // super(in) has already read the stream header, so the code comes as primitive data right
        // after it.
        readFully(code);
        // Skips the three letters: "PSM0017" gives 17. A non-numeric tail throws
        // NumberFormatException.
        d_version = Integer.parseInt(new String(code).substring(3));

        // Without this, resolveObject is never called and older shapes would reach the model
        // unconverted.
        enableResolveObject(true);
    }

    public int getVersion() { return d_version; }

    public boolean canOpenVersion() {
        // Only versions up to 20 give true.
        return (d_version <= LAST_VERSION);
    }

    public WarningReport<Warning> getWarnings() { return d_warnings; }

    public Serialized readModel() throws IOException, ClassNotFoundException {
        System.out.println("loading 2006.2 model (v " + d_version + ')');
        // The root object must be a Serialized, or the cast throws ClassCastException.
        return (Serialized) readObject();
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass v)
            throws IOException, ClassNotFoundException {
        String name = v.getName();

        // Arrays: resolve the element class.
        int dims = 0;
        // Counts the dimensions: "[[Leltabex.domain.Wall;" has 2, and the element name is
        // eltabex.domain.Wall.
        while (name.charAt(dims) == '[')
            ++dims;
        // Only object arrays are remapped here; primitive arrays such as "[I" fall through and
        // keep their saved name.
        if (dims > 0 && name.charAt(dims) == 'L') {
            Class<?> elem = resolveName(name.substring(dims + 1, name.length() - 1));
            // new int[dims] is all zeros; the array is made only to get the array class of that
            // element type and depth.
            if (elem != null)
                return Array.newInstance(elem, new int[dims]).getClass();
        }

        // Non-arrays, and arrays whose element class keeps its saved name.
        Class<?> c = resolveName(name);
        return (c != null) ? c : super.resolveClass(v);
    }

    /** The class to read a saved class as, or null to use the saved name. */
    private Class<?> resolveName(String name) {
        // The checks run from the oldest cut-off up, and a mapped name skips the later ones, so a
        // file gets the oldest shape that fits its version.
        String legacyName = null;

        if (d_version <= 12) {
            if (name.equals("eltabex.domain.BNDFList") || name.equals("eltabex.domain.BNDFRecord$ExtraParam")
                    || name.equals("eltabex.domain.HeatDetectorList") || name.equals("eltabex.domain.MaterialList")
                    || name.equals("eltabex.domain.RampList") || name.equals("eltabex.domain.ReactionList"))
                legacyName = LEGACY + "legacy." + name.substring("eltabex.domain.".length());
        }
        // Holes up to version 15 get the v15 shape, which resolveObject converts twice, by way of
        // the v16 AlignedHole.
        if (legacyName == null && d_version <= 15 && name.equals("eltabex.domain.Hole"))
            legacyName = LEGACY + "legacy.v15.Hole";
        if (legacyName == null && d_version <= 16) {
            // startsWith also maps any longer name with this start, including nested classes after
            // '$'.
            if (name.startsWith("eltabex.domain.Wall") || name.startsWith("eltabex.domain.Hole")
                    || name.equals("eltabex.domain.AlignedBlock") || name.equals("eltabex.domain.AlignedHole"))
                legacyName = LEGACY + "legacy.v16." + name.substring("eltabex.domain.".length());
        }
        if (legacyName == null && d_version <= 17) {
            if (name.equals("eltabex.geom.Prism") || name.equals("eltabex.geom.Quad"))
                legacyName = LEGACY + "legacy.v17." + name.substring("eltabex.geom.".length());
            else if (name.equals("eltabex.TextureDB") || name.equals("eltabex.UnitPoint3D"))
                legacyName = LEGACY + "legacy.v17." + name.substring("eltabex.".length());
            else if (name.equals("eltabex.domain.TextureInfo"))
                legacyName = LEGACY + "legacy.v17.TextureInfo";
            else if (name.equals("eltabex.mv.MVBackgroundImage"))
                legacyName = LEGACY + "legacy.v17.MVBackgroundImage";
        }

        // eltabex.X becomes eltabex.legacy_2006_2.X and melvotra.X becomes
        // eltabex.legacy_2006_2.melvotra.X; other names, such as java.*, keep their own.
        if (legacyName == null) {
            if (name.startsWith("eltabex."))
                legacyName = LEGACY + name.substring("eltabex.".length());
            else if (name.startsWith("melvotra."))
                legacyName = LEGACY + name;
            else
                return null;
        }

        try {
            // false: the class is looked up but not initialized yet.
            return Class.forName(legacyName, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // Saved under a name that still exists (e.g. melvotra.util.TypedList).
            return null;
        }
    }

    /**
     * Converts the objects of older shapes to the 2006.2 classes.
     */
    @Override
    protected Object resolveObject(Object obj) throws IOException {
        // Must come first: it turns a v15 Hole into a v16 AlignedHole, which the next test then
        // converts.
        if (obj instanceof eltabex.legacy_2006_2.legacy.v15.Hole)
            obj = eltabex.legacy_2006_2.legacy.v16.AlignedHole.fromLegacy(
                (eltabex.legacy_2006_2.legacy.v15.Hole) obj);

        if (obj instanceof eltabex.legacy_2006_2.legacy.v16.AlignedHole)
            return AlignedHole.fromLegacy((eltabex.legacy_2006_2.legacy.v16.AlignedHole) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v16.AlignedBlock)
            return AlignedBlock.fromLegacy((eltabex.legacy_2006_2.legacy.v16.AlignedBlock) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v16.Hole)
            return Hole.fromLegacy((eltabex.legacy_2006_2.legacy.v16.Hole) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v16.Wall)
            return Wall.fromLegacy((eltabex.legacy_2006_2.legacy.v16.Wall) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v17.Prism)
            return Prism.fromLegacy((eltabex.legacy_2006_2.legacy.v17.Prism) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v17.Quad)
            return Quad.fromLegacy((eltabex.legacy_2006_2.legacy.v17.Quad) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v17.TextureDB)
            return TextureDB.fromLegacy((eltabex.legacy_2006_2.legacy.v17.TextureDB) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v17.UnitPoint3D)
            return UnitPoint3D.fromLegacy((eltabex.legacy_2006_2.legacy.v17.UnitPoint3D) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.v17.MVBackgroundImage)
            return FileModelImage.fromLegacy((eltabex.legacy_2006_2.legacy.v17.MVBackgroundImage) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.BNDFList)
            return BNDFList.fromLegacy((eltabex.legacy_2006_2.legacy.BNDFList) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.HeatDetectorList)
            return HeatDetectorList.fromLegacy((eltabex.legacy_2006_2.legacy.HeatDetectorList) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.MaterialList)
            return MaterialList.fromLegacy((eltabex.legacy_2006_2.legacy.MaterialList) obj);
        if (obj instanceof eltabex.legacy_2006_2.legacy.ReactionList)
            return ReactionList.fromLegacy((eltabex.legacy_2006_2.legacy.ReactionList) obj);
        // Objects already in the 2006.2 shape pass through unchanged.
        return obj;
    }
}
