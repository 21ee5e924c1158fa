/*
 * Models a wall as a slab between plan points a and b, bounded by a bottom and top height and
 * offset by a signed thickness, and writes it out as FDS OBST records. A wall whose endpoints
 * share an x or a y value is written as one record. Any other wall is split into AlignedBlock
 * pieces, one batch per grid, and those pieces are cached for preview drawing. Faces are stored in
 * an internal order and mapped to the FDS min/max X, Y, Z sides from the current a-to-b direction
 * and the sign of the thickness. Setters fire event type 5, which clears the cached pieces.
 */
package eltabex.legacy_2006_2.legacy.v16;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Vector2d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.AbstractFDSObject;
import eltabex.legacy_2006_2.domain.AbstractFace;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.IFace;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/******************************************************

Legacy wall object. Walls that are not axis aligned
are rasterized into aligned blocks on the grids.

******************************************************/
public class Wall extends AbstractFDSObject
{
    static final long serialVersionUID = 1L;

    /**
     * Number of faces; initFaces builds exactly this many, and getNumFaces returns the same count.
     */
    public static final int NUM_FACES = 6;

    // This is the order that the faces returned by getFaceIterator come
    private static final String FDS_FACE_NAMES[] = new String[]
    { "Min X", "Max X", "Min Y", "Max Y", "Min Z", "Max Z" };

    // And this allows faces to be named correctly
    public static final byte FACE_XMIN = 0;
    /**
     * Together with FACE_XMIN above, these are FDS side indices, in the order of FDS_FACE_NAMES
     * and of the SURF_ID6 list; setMaterial and getMaterial take indices in this scheme.
     */
    public static final byte FACE_XMAX = 1;

    public static final byte FACE_YMIN = 2;
    public static final byte FACE_YMAX = 3;

    public static final byte FACE_ZMIN = 4;
    public static final byte FACE_ZMAX = 5;

    /**
     * Internal face indices, giving the order in which faces sit in d_faces. They share the values
     * 0 to 5 with the FDS side constants, so a byte alone does not say which scheme it belongs to.
     * For a wall running along +x with positive thickness, A and B map to XMIN and XMAX, and AB
     * and ABP map to YMIN and YMAX.
     */
    public static final byte FACE_AB = 0;
    public static final byte FACE_ABP = 1;

    public static final byte FACE_A = 2;
    public static final byte FACE_B = 3;

    public static final byte FACE_BOTTOM = 4;
    public static final byte FACE_TOP = 5;

    // private members
    private UnitPoint2D d_a;
    /**
     * The endpoint order and the sign of d_thickness decide how internal faces map to FDS sides,
     * so changing either can rename a face while its material stays with it.
     */
    private UnitPoint2D d_b;
    private UnitDouble d_top;
    private UnitDouble d_bottom;
    /**
     * Signed: a negative value swaps which of AB and ABP becomes the min side and which the max
     * side.
     */
    private UnitDouble d_thickness;

    // Hold on to this options, but don't bother implementing them
    private boolean d_thicken = false;
    private boolean d_permitHole = true;
    private boolean d_sawtooth = true;

    /**
     * Last thickness vector computed, reused when a and b coincide. Being transient, it is null
     * again after deserialization, so the fallback (1, 0) direction applies.
     */
    private transient Vector2d d_lastThicknessVector = null;

    // Instead of rasterizing the wall on the fly, let's just rasterize it once
    // and store that
    private volatile FDSObject d_cachedRasterization[] = null;

    /**
     * <P>
     * <b> Important note for modifiers: </b>
     * </P>
     * <P>
     * If you are changing any of this wall's properties, make sure to call
     * invalidateRasterizationCache
     * </P>
     * 
     */
    public Wall(UnitPoint2D a,
                UnitPoint2D b,
                UnitDouble bottom,
                UnitDouble top,
                UnitDouble thickness,
                Material mat)
    {
        // Uses "Obstruction" as the default name, which later becomes the record comment.
        this(a, b, bottom, top, thickness, "Obstruction", mat);
    }

    public Wall(UnitPoint2D a,
                UnitPoint2D b,
                UnitDouble bottom,
                UnitDouble top,
                UnitDouble thickness,
                String name,
                Material mat)
    {
        super(name);
        d_a = a;
        d_b = b;
        d_bottom = bottom;
        d_top = top;
        d_thickness = thickness;
        // Must come after the fields are set, because the face mapping used by initFaces reads the
        // endpoints and thickness; the same material is given for all six sides.
        initFaces(new Material[]
        { mat, mat, mat, mat, mat, mat });
    }

    /**
     * Builds d_faces in internal order. mats is indexed by FDS side, so each internal face takes
     * the material of the side it currently maps to. Example: for a running along +x with positive
     * thickness, FACE_A (2) maps to FACE_XMIN (0) and takes mats[0].
     */
    private void initFaces(Material mats[])
    {
        d_faces = new Vector<IFace>(NUM_FACES);
        for (byte faceIndex = 0; faceIndex < NUM_FACES; faceIndex++)
        {
            int iFdsIndex = internalFaceIndexToFDSIndex(faceIndex);
            Material mat = mats[iFdsIndex];
            d_faces.add(createFace(this, faceIndex, mat));
        }
    }

    /**
     * Factory hook for faces. imprint and the SURF_ID6 branch of fillInputRecordExtras cast faces
     * to BlockFace, so an override must return a BlockFace or a subclass of it.
     */
    protected IFace createFace(Wall obj, byte faceIndex, Material mat)
    {
        return new BlockFace(obj, faceIndex, mat);
    }

    /**
     * Only non-aligned walls use a cache, so an aligned wall fires nothing here. The event goes
     * straight to the static ADomainObject.fireDomainEvent, not through this class's override; the
     * field has already been set to null, so the override's clearing is not needed.
     */
    public void invalidateRasterizationCache()
    {
        if (!isAligned())
        {
            d_cachedRasterization = null;
            FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
            ADomainObject.fireDomainEvent(this, e);
        }
    }

    /**
     * Copies another wall's state into this one; an argument that is not a Wall is ignored.
     * Updates are paused before the copy and resumed with an event of type 5. That event passes
     * through this class's resumeUpdates and so drops the cached pieces.
     */
    protected void imprint(Object obj)
    {
        if (!(obj instanceof Wall))
            return;

        // 1. pause updates
        ADomainObject.pauseUpdates(this, false);

        // 2. copy ivars in the superclasses
        super.imprint(obj);

        // 3. copy local ivars and faces
        Wall copyOfWall = (Wall) obj;
        // Points every face back at this wall, so face names and getAttachedObj resolve against
        // this wall's geometry. Each face must be a BlockFace, or the cast throws.
        Iterator itr = getFaceIterator();
        while (itr.hasNext())
        {
            BlockFace face = (BlockFace) itr.next();
            face.d_block = this;
        }
        d_a = (UnitPoint2D) copyOfWall.d_a.clone();
        d_b = (UnitPoint2D) copyOfWall.d_b.clone();
        d_top = (UnitDouble) copyOfWall.d_top.clone();
        d_bottom = (UnitDouble) copyOfWall.d_bottom.clone();
        d_thickness = (UnitDouble) copyOfWall.d_thickness.clone();

        d_thicken = copyOfWall.d_thicken;
        d_permitHole = copyOfWall.d_permitHole;
        d_sawtooth = copyOfWall.d_sawtooth;

        // 4. resume updates
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        resumeUpdates(e);
    }

    /**
     * Adds the endpoints, heights, thickness and the three flags to whatever super.equals
     * compares. The cast throws ClassCastException if super.equals accepts an object that is not a
     * Wall.
     */
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        Wall b = (Wall) obj;
        if (d_a.equals(b.d_a) && d_b.equals(b.d_b) && d_top.equals(b.d_top)
                && d_bottom.equals(b.d_bottom)
                && d_thickness.equals(b.d_thickness)
                && d_thicken == b.d_thicken
                && d_permitHole == b.d_permitHole
                && d_sawtooth == b.d_sawtooth)
            return true;
        return false;
    }

    /**
     * Appends the flags in the order permit-hole, thicken, sawtooth; the default values give
     * "true,false,true;" after the base string.
     */
    public String getPropertyHashString()
    {
        String baseString = super.getPropertyHashString();
        return baseString + d_permitHole + "," + d_thicken + "," + d_sawtooth
                + ";";
    }

    public UnitPoint2D getStartPoint()
    {
        return d_a;
    }

    /**
     * Each setter stores the value as given and fires event type 5, which clears the cached pieces
     * in fireDomainEvent. Changing an endpoint or the sign of the thickness can also change which
     * FDS side each face reports.
     */
    public void setStartPoint(UnitPoint2D a)
    {
        d_a = a;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    public UnitPoint2D getEndPoint()
    {
        return d_b;
    }

    public void setEndPoint(UnitPoint2D b)
    {
        d_b = b;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    public UnitDouble getBottom()
    {
        return d_bottom;
    }

    public void setBottom(UnitDouble bottom)
    {
        d_bottom = bottom;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    public UnitDouble getTop()
    {
        return d_top;
    }

    public void setTop(UnitDouble top)
    {
        d_top = top;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    public UnitDouble getThickness()
    {
        return d_thickness;
    }

    public void setThickness(UnitDouble thickness)
    {
        d_thickness = thickness;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    /**
     * Returns the plan offset perpendicular to a-to-b, turned a quarter turn counterclockwise and
     * scaled to the thickness. Example: a=(0,0), b=(3,4) and thickness 0.5 give (-4,3), which
     * normalizes to (-0.8,0.6) and scales to (-0.4,0.3).
     */
    private Vector2d getThicknessVector(double thickness, Unit unit)
    {
        double dX = d_b.x.getValue(unit) - d_a.x.getValue(unit);
        double dY = d_b.y.getValue(unit) - d_a.y.getValue(unit);

        Vector2d thicknessVec;

        // When a and b coincide within 1e-15 in this unit there is no direction. The stored vector
        // is then returned as is, still scaled by the thickness it was built with; if none is
        // stored, (1, 0) is scaled instead.
        if (Math.abs(dX) < 1.e-15 && Math.abs(dY) < 1.e-15)
        {
            if (d_lastThicknessVector == null)
                thicknessVec = new Vector2d(1, 0);
            else
                return d_lastThicknessVector;
        }
        else
        {
            thicknessVec = new Vector2d(-dY, dX);
            thicknessVec.normalize();
        }

        thicknessVec.scale(thickness);
        // Stores a new Vector2d, so scaling the returned vector later does not change the stored
        // one; the degenerate branch above returns the stored instance itself.
        d_lastThicknessVector = new Vector2d(thicknessVec);
        return thicknessVec;
    }

    /**
     * True when the endpoints share an x or a y value. Coinciding endpoints therefore count as
     * aligned.
     */
    public boolean isAligned()
    {
        return d_a.x.equals(d_b.x) || d_a.y.equals(d_b.y);
    }

    /**
     * Bounds come from the base class geometry, not from this class's getGeometry, so they give
     * the plain wall extent even when preview shows the stairstep pieces.
     */
    public UnitPoint3D getMinPoint()
    {
        Geometry geom = new Geometry();
        super.getGeometry(geom);
        Point3D pt = geom.getMinPoint();
        return new UnitPoint3D(pt.x, pt.y, pt.z,
                Geometry.GEOM_LENGTH_UNIT);
    }

    public UnitPoint3D getMaxPoint()
    {
        Geometry geom = new Geometry();
        super.getGeometry(geom);
        Point3D pt = geom.getMaxPoint();
        return new UnitPoint3D(pt.x, pt.y, pt.z,
                Geometry.GEOM_LENGTH_UNIT);
    }

    /**
     * Rasterizes into every grid of the first domain and concatenates the pieces; a grid that
     * yields null is skipped. The result array is typed AlignedBlock[], so every piece must be an
     * AlignedBlock or toArray throws ArrayStoreException. With no pieces the result is an empty
     * array, never null.
     */
    public FDSObject[] rasterizeToAllGrids()
    {
        PyroMod pm = getDomains().iterator().next();
        Vector allRasterizedObj = new Vector();

        Iterator itr = pm.getGridManager().iterator();
        while (itr.hasNext())
        {
            Grid g = (Grid) itr.next();
            FDSObject objs[] = rasterizeToGrid(g);
            if (objs != null)
                allRasterizedObj.addAll(new VectorFromArray(objs));
        }

        return (FDSObject[]) allRasterizedObj.toArray(new AlignedBlock[allRasterizedObj.size()]);
    }

    /**
     * This function needs to be overridden in subclasses
     * 
     * @param g
     * @return FDSObject[]
     */
    public FDSObject[] rasterizeToGrid(Grid g)
    {
        // The base version yields nothing, so rasterizeToAllGrids returns an empty array and a
        // non-aligned Wall of this class writes no records.
        return null;
    }

    /**
     * Builds one axis-aligned piece that carries this wall's color and its permit-hole, sawtooth
     * and thicken flags, so each piece writes the same flags as the wall.
     */
    protected FDSObject createAlignedSegment(UnitPoint3D origin,
                                             UnitPoint3D end,
                                             Material mat,
                                             String comment)
    {
        AlignedBlock b = new AlignedBlock(origin, end, comment, mat);
        b.setColor(getColor());

        b.setIsSawtoothed(d_sawtooth);
        b.setIsThickened(d_thicken);
        b.setPermitsHole(d_permitHole);

        return b;
    }

    /**
     * In preview mode with at least one grid, a non-aligned wall is drawn as its cached pieces,
     * which are rasterized on first use; otherwise the base geometry is drawn. The cache is filled
     * only here. Because the field is volatile, a reset made on one thread is seen by the next
     * read here.
     */
    public void getGeometry(Geometry accumulator)
    {
        PyroMod preview = getDomains().iterator().next();

        boolean cache = preview.isPreviewMode()
                && !preview.getGridManager().isEmpty() && !isAligned();

        // Draw the stairstep rasterization only in preview mode for walls
        // that are not aligned; otherwise draw the plain geometry
        if (cache)
        {
            if (d_cachedRasterization == null)
            {
                d_cachedRasterization = rasterizeToAllGrids();
                // rasterizeToAllGrids always returns an array, so this holds; an empty array
                // simply draws nothing.
                assert d_cachedRasterization != null;
            }

            for (int i = 0; i < d_cachedRasterization.length; i++)
                d_cachedRasterization[i].getGeometry(accumulator);
        }
        else
        {
            super.getGeometry(accumulator);
        }

    }

    /**
     * Finds the bounding index, whether strictly less than or greater than the
     * given value based on the roundDown paramter
     * 
     * @param vals
     * @param val
     * @param roundDown
     * @return int
     */
    private int getBoundingDivisionIndex(double vals[], double val,
            boolean roundDown)
    {
        // vals must be sorted ascending. An exact match returns its own index. Otherwise
        // binarySearch returns -(insertion point)-1, which is turned back into the insertion
        // point, the first larger entry, and then stepped down one when rounding down. Example:
        // vals {0,1,2,3} and val 1.5 give -3, then 2, then 1 when rounding down. Results are
        // clamped to 0..length-1, so val -1 rounding down gives 0 and val 5 rounding up gives 3.
        int rightIdx = Arrays.binarySearch(vals, val);
        if (rightIdx < 0)
        {
            rightIdx = -(rightIdx + 1);
            if (roundDown)
                rightIdx--;
        }
        if (rightIdx < 0)
            rightIdx = 0;
        else if (rightIdx >= vals.length)
            rightIdx = vals.length - 1;

        return rightIdx;
    }

    // ---------------------------------------------------------------------
    // --------------------- IFDSObject methods ------------------------

    public String getFDSType()
    {
        return "OBST";
    }

    /**
     * An aligned wall becomes one OBST record built from its bounds. A non-aligned wall lets its
     * rasterized pieces add their own records, and adds nothing when the first domain has no
     * grids.
     */
    public void getInputRecords(Collection<FDSInputRecord> c)
    {
        if (isAligned())
        {
            FDSInputRecord record = new FDSInputRecord();
            record.setType(getFDSType());

            // Handle the XB data, these need to be converted into FDS (SI) units
            Vector XB = new Vector(6);
            // Bounds are converted to the FDS SI length unit and written as XB in the order xmin,
            // xmax, ymin, ymax, zmin, zmax.
            Unit lunit = FdsSISystem.getInstance().getLengthUnit();
            Point3D ptMin = getMinPoint().getValue(lunit);
            Point3D ptMax = getMaxPoint().getValue(lunit);
            XB.add(new Double(ptMin.x));
            XB.add(new Double(ptMax.x));
            XB.add(new Double(ptMin.y));
            XB.add(new Double(ptMax.y));
            XB.add(new Double(ptMin.z));
            XB.add(new Double(ptMax.z));
            record.setValue("XB", XB);

            // Get the color
            Color clr = getColor();
            if (clr != null)
            {
                // getRGBComponents returns floats in 0..1 with alpha last, and only the first
                // three are written, so alpha is dropped. Without a color, no RGB key is set.
                float[] color = clr.getRGBComponents(null);
                Vector terraClr = new Vector(3);
                terraClr.add(new Double(color[0]));
                terraClr.add(new Double(color[1]));
                terraClr.add(new Double(color[2]));
                record.setValue("RGB", terraClr);
            }

            // Set this as a comment
            record.setComment(getName());

            // Set extra info like surface
            fillInputRecordExtras(record);

            // Need to inject event info?
            Collection eventRecs = getEventInputRecords(record);
            // The plain record is added only when no event records come back; otherwise the event
            // records are added in its place.
            if (eventRecs.size() != 0)
                c.addAll(eventRecs);
            else
                c.add(record);

        }
        else
        {
            // This needs to be rasterized in to every grid
            PyroMod preview = getDomains().iterator().next();
            if (!preview.getGridManager().isEmpty())
            {
                // Uses a fresh rasterization rather than d_cachedRasterization, so the records do
                // not depend on whether the preview cache is filled.
                FDSObject objs[] = rasterizeToAllGrids();
                if (objs != null)
                    for (int i = 0; i < objs.length; i++)
                        objs[i].getInputRecords(c);
            }
        }
    }

    /**
     * indices[k] holds the internal face that currently sits on FDS side k, so indices[0] is the
     * XMIN face and indices[5] is the ZMAX face.
     */
    protected void fillInputRecordExtras(FDSInputRecord record)
    {
        // Set the surface index in the record
        int indices[] = new int[]
        { fdsFaceIndexToInternalIndex(FACE_XMIN),
                fdsFaceIndexToInternalIndex(FACE_XMAX),
                fdsFaceIndexToInternalIndex(FACE_YMIN),
                fdsFaceIndexToInternalIndex(FACE_YMAX),
                fdsFaceIndexToInternalIndex(FACE_ZMIN),
                fdsFaceIndexToInternalIndex(FACE_ZMAX), };
        // Three layouts are tried in turn. One material on all faces is written as SURF_ID. One
        // material shared by the four vertical sides is written as SURF_IDS in top, side, bottom
        // order. Anything else is written as six names in SURF_ID6, in XMIN to ZMAX order. The
        // side check compares with ==, so equal but distinct Material objects fall through to
        // SURF_ID6.
        if (isUniformMaterial())
        {
            // This has a face common material, write it out using SURF_ID
            record.setValue("SURF_ID", d_faces.get(0).getMaterial().getName());
        }
        else if (d_faces.get(indices[0]).getMaterial() == d_faces.get(indices[1]).getMaterial()
                && d_faces.get(indices[0]).getMaterial() == d_faces.get(indices[2]).getMaterial()
                && d_faces.get(indices[0]).getMaterial() == d_faces.get(indices[3]).getMaterial())
        {
            // These all have a common side material
            record.setValue("SURF_IDS", new VectorFromArray(
                    new String[]
                    {
                            d_faces.get(indices[5]).getMaterial().getName(),
                            d_faces.get(indices[0]).getMaterial().getName(),
                            d_faces.get(indices[4]).getMaterial().getName(), }));
        }
        else
        {
            // Write out the surface using SURF_ID6
            Vector surfaceNames = new Vector(6);
            for (int i = 0; i < 6; i++)
                surfaceNames.add(((BlockFace) d_faces.get(indices[i]))
                        .getMaterial().getName());
            record.setValue("SURF_ID6", surfaceNames);
        }

        // Set other flags
        record.setValue("PERMIT_HOLE", new Boolean(d_permitHole));
        // With PERMIT_HOLE above, the three flags are written whichever surface layout was chosen.
        record.setValue("SAWTOOTH", new Boolean(d_sawtooth));
        record.setValue("THICKEN", new Boolean(d_thicken));
    }

    public int getNumFaces()
    {
        return 6;
    }

    /**
     * Inverse of internalFaceIndexToFDSIndex, found by linear search over d_faces. Each geometry
     * case maps internal faces 0..5 onto FDS sides 0..5 one to one, so any side in that range is
     * found. Any other value gives -1, and setMaterial and getMaterial then throw on
     * d_faces.get(-1).
     */
    protected int fdsFaceIndexToInternalIndex(int fdsFaceIndex)
    {
        for (int i = 0; i < d_faces.size(); ++i)
            if (fdsFaceIndex == internalFaceIndexToFDSIndex(i))
                return i;
        return -1;
    }

    /**
     * Recomputed on every call from the current endpoints and thickness sign, so face names follow
     * any geometry change while each face keeps its material.
     */
    protected int internalFaceIndexToFDSIndex(int internalFaceIndex)
    {
        // Get the physical geometry
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        double thickness = getThickness().getValue(lengthUnit);

        // I need to figure out whether this wall is on the + x, + y, - x, or -y
        // side, and whether the thickness is positive or negative.
        int whichSide;
        // The x direction is tested first, so any wall whose x values differ lands in cases 0 to 3
        // even if y differs too. Only equal x reaches the y tests, and equal x with a.y >= b.y,
        // including a == b, lands in 6 or 7. Zero thickness counts as positive.
        if (d_a.x.getValue(lengthUnit) < d_b.x.getValue(lengthUnit))
            whichSide = (thickness >= 0) ? 0 : 1;
        else if (d_a.x.getValue(lengthUnit) > d_b.x.getValue(lengthUnit))
            whichSide = (thickness >= 0) ? 2 : 3;
        else if (d_a.y.getValue(lengthUnit) < d_b.y.getValue(lengthUnit))
            whichSide = (thickness >= 0) ? 4 : 5;
        else
            whichSide = (thickness >= 0) ? 6 : 7;

        // Example: a=(0,0), b=(5,0) and thickness 0.2 give case 0, where FACE_A (2) returns
        // FACE_XMIN (0) and FACE_AB (0) returns FACE_YMIN (2). For FACE_BOTTOM and FACE_TOP no
        // inner case matches, so the inner default breaks. Control then falls through each later
        // case to the outer default, which returns 4 or 5 unchanged, that is FACE_ZMIN and
        // FACE_ZMAX.
        switch (whichSide)
        {
            case 0: // Face is on - X, positive thickness
                switch (internalFaceIndex)
                {
                    case FACE_A:
                        return FACE_XMIN;
                    case FACE_B:
                        return FACE_XMAX;
                    case FACE_AB:
                        return FACE_YMIN;
                    case FACE_ABP:
                        return FACE_YMAX;
                    default:
                        break;
                }

            case 1: // Face is on - X, negative thickness
                switch (internalFaceIndex)
                {
                    case FACE_A:
                        return FACE_XMIN;
                    case FACE_B:
                        return FACE_XMAX;
                    case FACE_AB:
                        return FACE_YMAX;
                    case FACE_ABP:
                        return FACE_YMIN;
                    default:
                        break;
                }

            case 2: // Face is on + X, positive thickness
                switch (internalFaceIndex)
                {
                    case FACE_A:
                        return FACE_XMAX;
                    case FACE_B:
                        return FACE_XMIN;
                    case FACE_AB:
                        return FACE_YMAX;
                    case FACE_ABP:
                        return FACE_YMIN;
                    default:
                        break;
                }

            case 3: // Face is on + X, negative thickness
                switch (internalFaceIndex)
                {
                    case FACE_A:
                        return FACE_XMAX;
                    case FACE_B:
                        return FACE_XMIN;
                    case FACE_AB:
                        return FACE_YMIN;
                    case FACE_ABP:
                        return FACE_YMAX;
                    default:
                        break;
                }

            case 4: // Face is on - Y, positive thickness
                switch (internalFaceIndex)
                {
                    case FACE_AB:
                        return FACE_XMAX;
                    case FACE_ABP:
                        return FACE_XMIN;
                    case FACE_A:
                        return FACE_YMIN;
                    case FACE_B:
                        return FACE_YMAX;
                    default:
                        break;
                }

            case 5: // Face is on - Y, negative thickness
                switch (internalFaceIndex)
                {
                    case FACE_AB:
                        return FACE_XMIN;
                    case FACE_ABP:
                        return FACE_XMAX;
                    case FACE_A:
                        return FACE_YMIN;
                    case FACE_B:
                        return FACE_YMAX;
                    default:
                        break;
                }

            case 6: // Face is on + Y, positive thickness
                switch (internalFaceIndex)
                {
                    case FACE_AB:
                        return FACE_XMIN;
                    case FACE_ABP:
                        return FACE_XMAX;
                    case FACE_A:
                        return FACE_YMAX;
                    case FACE_B:
                        return FACE_YMIN;
                    default:
                        break;
                }

            case 7: // Face is on + Y, negative thickness
                switch (internalFaceIndex)
                {
                    case FACE_AB:
                        return FACE_XMAX;
                    case FACE_ABP:
                        return FACE_XMIN;
                    case FACE_A:
                        return FACE_YMAX;
                    case FACE_B:
                        return FACE_YMIN;
                    default:
                        break;
                }
            default:
                return internalFaceIndex;
        }
    }

    /**
     * index is an FDS side, FACE_XMIN to FACE_ZMAX, and is converted to the internal face that
     * currently holds that side. Firing type 5 clears the cached pieces, so they are rebuilt with
     * the new material when next drawn.
     */
    public void setMaterial(int index, Material material)
    {
        int faceIndex = fdsFaceIndexToInternalIndex(index);
        d_faces.get(faceIndex).setMaterial(material);
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    /**
     * Event types 0 and 1 leave the cache alone. Every other FDSObjectDomainEvent type clears it
     * before the event is forwarded, and events of any other class are forwarded without touching
     * it.
     */
    public void fireDomainEvent(IDomainEvent e)
    {
        if (e instanceof FDSObjectDomainEvent)
        {
            int evtType = ((FDSObjectDomainEvent) e).getEventType();
            switch (evtType)
            {
                case 0:
                case 1:
                    break;
                default:
                    d_cachedRasterization = null;
                    break;
            }
        }
        ADomainObject.fireDomainEvent(this, e);
    }

    /**
     * Applies the same cache rule as fireDomainEvent when paused updates resume, as at the end of
     * imprint.
     */
    public void resumeUpdates(IDomainEvent e)
    {
        if (e instanceof FDSObjectDomainEvent)
        {
            int evtType = ((FDSObjectDomainEvent) e).getEventType();
            switch (evtType)
            {
                case 0:
                case 1:
                    break;
                default:
                    d_cachedRasterization = null;
                    break;
            }
        }
        ADomainObject.resumeUpdates(this, e);
    }

    /**
     * Takes an FDS side index, as setMaterial does; a value outside 0..5 gives -1, and get then
     * throws.
     */
    public Material getMaterial(int index)
    {
        int i = fdsFaceIndexToInternalIndex(index);
        return d_faces.get(i).getMaterial();
    }

    public boolean permitsHole()
    {
        return d_permitHole;
    }

    public boolean isSawtoothed()
    {
        return d_sawtooth;
    }

    public boolean isThickened()
    {
        return d_thicken;
    }

    /*****************************************************************
     * Sets the permitHole attribute of the Wall object
     * 
     * @param permit
     *                The new permitHole value
     ****************************************************************/
    public void setPermitsHole(boolean permit)
    {
        // Flag setters also fire type 5, clearing the cached pieces so they pick up the new flag
        // through createAlignedSegment.
        d_permitHole = permit;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    /*****************************************************************
     * Sets the sawtoothed attribute of the Wall object
     * 
     * @param saw
     *                The new sawtoothed value
     ****************************************************************/
    public void setIsSawtoothed(boolean saw)
    {
        d_sawtooth = saw;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    /*****************************************************************
     * Sets the thickened attribute of the Wall object
     * 
     * @param thicken
     *                The new thickened value
     ****************************************************************/
    public void setIsThickened(boolean thicken)
    {
        d_thicken = thicken;
        FDSObjectDomainEvent e = new FDSObjectDomainEvent(this, 5);
        fireDomainEvent(e);
    }

    // ----------------------------------------------------------------------------
    // --------------- ADomainObject Methods ---------------

    public String getTypeDescription()
    {
        return "Wall";
    }

    /**
     * The wall reports itself as neither rasterizable nor solid and has no interior fragment
     * generator; instead it is turned into AlignedBlock pieces by rasterizeToAllGrids.
     */
    public boolean isRasterizable()
    {
        return false;
    }

    public boolean isSolid()
    {
        return false;
    }

    public IFDSFragGenerator getInteriorFragGenerator() {
        // not directly rasterizable for now
        return null;
    }

    // ----------------------------------------------------------------------------
    // --------------- Inner Classes ---------------
    // ----------------------------------------------------------------------------
    public static class BlockFace extends AbstractFace implements Serializable
    {
        /**
         * One face of a wall, holding its owning wall and its internal face index. It adds no
         * geometry or vertices of its own, and its name follows the owner's current face mapping.
         */
        static final long serialVersionUID = 1L;
        private Wall d_block;
        private byte d_index;

        public BlockFace(Wall obj, byte faceIndex, Material mat)
        {
            super(mat);
            d_block = obj;
            d_index = faceIndex;
        }

        public String getName()
        {
            // d_index is an internal face index, so it is mapped to the FDS side before the name
            // is looked up.
            return FDS_FACE_NAMES[d_block.internalFaceIndexToFDSIndex(d_index)];
        }

        public void getGeometry(Geometry accumulator)
        {
            // faces contribute no geometry of their own
        }

        /**
         * The default color is the material's color, so it follows any change made through
         * setMaterial.
         */
        protected Color getDefaultColor()
        {
            return getMaterial().getColor();
        }

        /**
         * Beyond super.equals, two faces match only when they have the same internal index; the
         * owning wall is not compared.
         */
        public boolean equals(Object obj)
        {
            if (!super.equals(obj))
                return false;

            if (obj instanceof BlockFace)
            {
                BlockFace b = (BlockFace) obj;
                if (d_index != b.d_index)
                    return false;
                return true;
            }

            return false;
        }

        /**
         * Reads fields by name from the stream. A missing d_block comes back null, leaving the
         * face without an owner for getName and getAttachedObj.
         */
        private void readObject(ObjectInputStream ostream) throws IOException,
                ClassNotFoundException
        {
            ObjectInputStream.GetField gf = ostream.readFields();
            // d_index and d_block are read back; if the stream lacks d_index, the value is 0.
            d_index = gf.get("d_index", (byte) 0);
            d_block = (Wall) gf.get("d_block", null);
        }

        public UnitPoint3D[] getVerts()
        {
            return null;
        }

        /**
         * Returns the owning wall, which imprint repoints to the wall being copied into.
         */
        public FDSObject getAttachedObj()
        {
            return d_block;
        }

        public IFDSFragGenerator getFDSFragGenerator() {
            return null;
        }
    }
}
