package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**Sub-class of AFDSRecordProcessor to be used for parsing FDS HOLE records.*/
public class HoleProcessor extends AFDSRecordProcessor
    {
    /**Hashtable of AlignedHole objects; the AlignedHole objects stored in the hash table are all of
    the aligned holes described in the FDS file that we're parsing.
    Each AlignedHole object is stored under its getPropertyHashString() name.*/
    private Hashtable d_allHoles; 
    /**Next unique #N number that will be used in default AlignedHole naming.*/
    private int       d_nextHoleNum;

    /**Default constructor; merely passes parsingInfo to next higher constructor, and initializes
    the get-the-next-unique-"hole number" number to 1.*/
    public HoleProcessor(FDSParsingInfo parsingInfo)
        {
        super(parsingInfo);
        // The initial capacity of 243 only affects rehashing; the table grows as holes are added.
        d_allHoles = new Hashtable(243);
        // Default names start at "Hole #1"; the counter only ever increases, so numbers skipped
        // over existing names are never reused.
        d_nextHoleNum = 1;
        }

    /**Abstract method from parent that tells the .fds type that this class is designed to parse.*/
    public String getFDSTypeParsed()
        {return "HOLE";}

    /**Called to parse one record away.*/
    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException
        {
        int                  uncaughtExceptionOccurred = 0;
        AlignedHole          hole = null;

        // Returning false lets the caller know this processor did not handle the record; it is not
        // an error.
        if (!"HOLE".equals(rec.getType())) return false;
        
        try
            {
            // XB must hold six Doubles in the order xmin, xmax, ymin, ymax, zmin, zmax. If it is
            // missing or short, the resulting NullPointerException or
            // ArrayIndexOutOfBoundsException is reported as a format error.
            Vector v = (Vector)rec.getValue("XB");

            // Normalize the bounds so that each low value is not greater than its high value.
            double xLow, xHi, yLow, yHi, zLow, zHi;
            xLow = ((Double)v.get(0)).doubleValue();
            xHi = ((Double)v.get(1)).doubleValue();
            // After this swap, XB 3,1 gives xLow 1 and xHi 3, so the min and max points always
            // bound the box regardless of input order.
            if (xHi < xLow) {double swap = xLow; xLow = xHi; xHi = swap;}
            yLow = ((Double)v.get(2)).doubleValue();
            yHi = ((Double)v.get(3)).doubleValue();
            if (yHi < yLow) {double swap = yLow; yLow = yHi; yHi = swap;}
            zLow = ((Double)v.get(4)).doubleValue();
            zHi = ((Double)v.get(5)).doubleValue();
            if (zHi < zLow) {double swap = zLow; zLow = zHi; zHi = swap;}

            Unit lenUnit = FdsSISystem.getInstance().getLengthUnit();
            UnitPoint3D minPt = new UnitPoint3D(xLow, yLow, zLow, lenUnit);
            UnitPoint3D maxPt = new UnitPoint3D(xHi, yHi, zHi, lenUnit);
            String nameStr = rec.getComment();
            // A record comment, when present, becomes the hole name and is used even if another
            // hole already has that name; only generated names are checked for duplicates.
            if (nameStr == null || nameStr.equals(""))
                {
                nameStr = new String("Hole #" + d_nextHoleNum++);
                // If "Hole #3" is already taken, the counter keeps advancing until a free number
                // is found.
                while (d_allHoles.get(nameStr) != null) // No duplicate names
                    nameStr = new String("Hole #" + d_nextHoleNum++);
                }
            hole = new AlignedHole(minPt, maxPt, nameStr);
            Color col = this.parseColor(rec);
            if (col != null) hole.setColor(col);

            // See if correct object is already in list.
            AlignedHole theCorrect = (AlignedHole)EventParser.getCorrectObject(d_allHoles, hole);
            // Reference comparison is deliberate: getCorrectObject returns either the new hole or
            // an equal one already stored.
            boolean existingFound = (theCorrect != hole); // existingFound will be true iff correct object was an existing object.
            hole = theCorrect;

            // Parse the creation and removal events:
            EventParser.parseEvents(this, hole, rec, new String[]{"T_CREATE"}, new String[]{"T_REMOVE"}, 
                                    "HEAT_CREATE", "HEAT_REMOVE", this.getContainer().getHeatDetectors());

            // Only a new hole is added to the obstructions and the hash table, which keeps each
            // hole stored exactly once.
            if (!existingFound)
                {
                this.getContainer().getObstructions().taskAdd(hole).run();
                d_allHoles.put(hole.getPropertyHashString(), hole);
                this.flagPyroTypeAffected(AlignedHole.class);
                }
            }
        catch(NullPointerException ex)
            {
            ex.printStackTrace();
            uncaughtExceptionOccurred = 1;
            }
        catch(ClassCastException ex)
            {
            ex.printStackTrace();
            uncaughtExceptionOccurred = 1;
            }
        catch(ArrayIndexOutOfBoundsException ex)
            {
            ex.printStackTrace();
            uncaughtExceptionOccurred = 1;
            }

        // The three caught exception types are all reported as one generic format error for this
        // record.
        if (uncaughtExceptionOccurred != 0) throw new FDSRecordFormatException(rec);
        return true;
        }

    /**Abstract method from parent; called when done.*/
    public void done()
        {
        }
        
    /**Returns a new UnitDouble with the value of wannab, interpreted as having the global length unit.*/
    private UnitDouble makeDouble(Object wannab)
        {
        return new UnitDouble(((Double)wannab).doubleValue(), FdsSISystem.getInstance().getLengthUnit());
        }
    }
