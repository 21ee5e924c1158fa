/*
 * Turns SPRK input records into SprkRecords in the container's sprinkler list, with events taken
 * from T_ACTIVATE and T_DEACTIVATE. process requires MAKE and XYZ and replaces a null or empty
 * label with "Sprinkler". It rejects any other label already in the list and checks that a given
 * PART_ID resolves to a PartRecord. Orientation, rotation (SI angle) and position (SI length) are
 * then set. The d_allSprks table, kept across calls, is passed to EventParser.getCorrectObject.
 * When that call returns an earlier sprinkler, the events go onto it and no new sprinkler is
 * added. Failures are printed and then rethrown as FDSRecordFormatException after the try block.
 */
package eltabex.legacy_2006_2.io;

import java.util.Hashtable;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.SprkRecord;

/**
 *   A processor of SPRK types.
 */
public class SprkProcessor extends AFDSRecordProcessor {

    /**
     * Sprinklers this processor has added, keyed by getPropertyHashString(); it persists across
     * process calls so later records can be matched to them.
     */
    private Hashtable d_allSprks = new Hashtable();

    public SprkProcessor(FDSParsingInfo info) {
        super(info);
    }

    /**
     *   @return "SPRK"
     */
    public String getFDSTypeParsed() {
        return "SPRK";
    }

    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
        boolean fail = false;
        FDSRecordFormatException fre = null;

        if (!rec.getType().equals("SPRK")) {
            return false;
        }

        try {
            String label,make,partID;
            Vector devcOrientation;
            Double rotation;
            Vector xyz;
            label = ((String)rec.getValue("LABEL"));
            make = ((String)rec.getValue("MAKE"));
            partID = ((String)rec.getValue("PART_ID"));
            devcOrientation = ((Vector)rec.getValue("ORIENTATION"));
            rotation = ((Double)rec.getValue("ROTATION"));
            // XYZ, like MAKE, is required:
            xyz = ((Vector)rec.getValue("XYZ"));


            // MAKE and XYZ are required; a missing or empty label is allowed and replaced below.
            if (make == null || xyz == null) {
                throw new FDSRecordFormatException(rec, "Sprinkler records " +
                        "must contain a label, make, and xyz coordinates, " +
                        "at a minimum.");
            }

            Unit siAngle;
            Unit siLength;
            siAngle = FdsSISystem.getInstance().getAngleUnit();
            siLength = FdsSISystem.getInstance().getLengthUnit();

            // A null or empty label becomes "Sprinkler" and skips the duplicate check; any other
            // label already in the sprinkler list fails the record, naming the label.
            if (label == null || label.equals("")) {
                // Null label.
                label = "Sprinkler";
            } else {
                // Check for duplicate label.
                if (getContainer().getSprkList().contains(label)) {
                    throw new FDSRecordFormatException(rec, "The sprinkler, " +
                            "\"" + label + ",\" " +
                            "already exists in the model.");
                }
            }

            SprkRecord r = new SprkRecord(label);
            r.setMake(make);
            // Mapping null to the empty string lets one equals test decide whether a particle was
            // given.
            if (partID == null) {
                partID = "";
            }
            if (!partID.equals("")) {
                // PART_ID must resolve through getResource to a PartRecord; otherwise the record
                // fails with the missing ID in the message.
                PartRecord pr = getResource(partID, PartRecord.class);
                if (pr == null) {
                    throw new FDSRecordFormatException(rec, "The particle " +
                            "'" + partID + "' specified in the SPRK record" +
                            "(s) does not exist in the file.");
                }
                r.getSetParticleTask(partID).run();
            }

            // Only the first three elements are read; fewer throw ArrayIndexOutOfBoundsException
            // and a non-Double throws ClassCastException, both turned into a generic format error.
            if (devcOrientation != null) {
                r.setOrientation(((Double)devcOrientation.elementAt(0)).doubleValue(),
                        ((Double)devcOrientation.elementAt(1)).doubleValue(),
                        ((Double)devcOrientation.elementAt(2)).doubleValue());
            }
            if (rotation != null) {
                r.setRotation(rotation, siAngle);
            }

            r.setXYZ(((Double)xyz.elementAt(0)).doubleValue(),
                    ((Double)xyz.elementAt(1)).doubleValue(),
                    ((Double)xyz.elementAt(2)).doubleValue(),
                            siLength);

            SprkRecord s = null;
            SprkRecord adder = null;
            // s is either r itself or an earlier sprinkler from d_allSprks; events are parsed onto
            // s in both cases, so a match gains the new activation times.
            s = (SprkRecord) EventParser.getCorrectObject(d_allSprks, r);
            boolean exists = (s != r);
            adder = s;
            EventParser.parseEvents(this, adder, rec, new String[]{"T_ACTIVATE"},
                    new String[]{"T_DEACTIVATE"}, null, null, null);

            // Only a new sprinkler is added to the container, flagged and stored under its
            // property hash, so later matching records resolve to it.
            if (!exists) {
                getContainer().getSprkList().taskAdd(adder).run();
                flagPyroTypeAffected(SprkRecord.class);
                d_allSprks.put(adder.getPropertyHashString(), adder);
            }


        } catch (FDSRecordFormatException ex) {
            // Each failure prints its stack trace. Only an FDSRecordFormatException is kept and
            // rethrown as is; any other exception becomes a generic one for the record.
            ex.printStackTrace();
            fre = ex;
            fail = true;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            fail = true;
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            fail = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            fail = true;
        }
        if (fail) {
            if (fre != null) {
                throw fre;
            } else {
                throw new FDSRecordFormatException(rec);
            }
        }
        return true;
    }

    /**
     * Each sprinkler is added as soon as it is parsed, so no work is left for the end.
     */
    public void done() {
    }
}
