package eltabex.legacy_2006_2.io;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.GasPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.SlcfRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
*   This class parses and returns records of the the 'SLCF' FDS type.
*/
public class SlcfProcessor extends AFDSRecordProcessor {
    
    /**
    *    Constructs a new SlcfProcessor.
    */
    public SlcfProcessor(FDSParsingInfo info) {
        super(info);
    }
    
    
    /**
    *   @return "SLCF".
    */
    public String getFDSTypeParsed(){
        return "SLCF";
    }
    
    
    /**
    *   Parses the record for a slice file record. The logic is a little funky
    *   here as we want to get as much information as we can out of the record,
    *   so if the type is right, but some of the data is wrong, we don't exit
    *   immediately.
    */
    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
        boolean fail = false;
        FDSRecordFormatException fre = null;
        try {
            // Check each of the following, it could be a null-pointer exception
            // waiting to happen...
            if (rec.getType() == null) {
                throw new Exception();
            }
            if (!"SLCF".equals(rec.getType())) {
                return false;
            }
            // If we have an unsupported, or currently irrelevant, key or value,
            // return silently.
            if (containsUnsupportedRecords(rec)) {
                // Records with unsupported keys or an unknown QUANTITY are skipped without error,
                // returned as not handled.
                return false;
            }

            String pbKey = "";
            String[] keys = rec.getKeys();

            // Only the first key starting with "PB" is used; any later PB key in the same record
            // is ignored.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null && keys[i].startsWith("PB")) {
                    pbKey = keys[i];
                    break;
                }
            }

            // An empty pbKey means no PB key was found in the loop above.
            if (pbKey.equals("")) {
                throw new FDSRecordFormatException(rec, "Currently, geometry " +
                        "must be specified with a PBX, PBY, or PBZ field in " +
                        "SLCF records.");
            }

            boolean vector = false;
            UnitDouble dtsam = rec.extractDouble("DTSAM", FdsSISystem.getInstance().getTimeUnit(), null,
                                                 (UnitDoubleValueRange)SlcfRecord.getValueRange("DTSAM"));
            // Check the vector boolean record.
            for (int i = 0; i < keys.length; i++) {
                // The VECTOR key is only read when present; a non-Boolean value throws
                // ClassCastException and fails the record.
                if (keys[i].equals("VECTOR")) {
                    if ((Boolean)rec.getValue("VECTOR")) {
                        vector = true;
                    }
                }
            }
            // Get the position of the slice along the axis.
            double pbKeyVal = ((Double)rec.getValue(pbKey)).doubleValue();
            // The quantity must be specified.
            String quantity = (String)rec.getValue("QUANTITY");
            Unit siUnit = FdsSISystem.getInstance().getLengthUnit();

            // Checked after containsUnsupportedRecords, which lets a null QUANTITY through.
            if (quantity == null) {
                throw new FDSRecordFormatException(rec, "QUANTITY must be specified.");
            }

            SlcfRecord record = new SlcfRecord(pbKey, new UnitDouble(pbKeyVal, siUnit), quantity, vector, dtsam);
            getContainer().getSlcfList().taskAdd(record).run();

            flagPyroTypeAffected(SlcfRecord.class);
        } catch (FDSRecordFormatException ex) {
            // All other exceptions are collapsed into a generic format error below; only this one
            // keeps its message.
            fre = ex;
            fail = true;
        } catch (NullPointerException ex) {
            fail = true;
        } catch (ClassCastException ex) {
            fail = true;
        } catch (ArrayIndexOutOfBoundsException ex) {
            fail = true;
        } catch (Exception ex) {
            fail = true;
        }

        if (fail) {
            if (fre != null) {
                throw fre;
            } else {
                throw  new FDSRecordFormatException(rec);
            }
        }

        return true;
    }



    public void done() {

    }


    private boolean containsUnsupportedRecords(FDSInputRecord rec) {
        // Check all of the unsupported or currently irrelevant keys and values.

        if (rec.getValue("CB") != null ||
            rec.getValue("K_HIGH") != null ||
            rec.getValue("K_LOW") != null ||
            rec.getValue("MESH_NUMBER") != null ||
            rec.getValue("WRITE_XYZ") != null ||
            rec.getValue("XB") != null) {
            return true;
        }
        String quantity = (String)rec.getValue("QUANTITY");
        // Quantity can be null, this means that the smokeview defaults will be
        // used. Eltabex can't handle this, it must be fixed.
        if (quantity != null &&
            !(new GasPhaseQuantitiesList()).contains(quantity)) {
            return true;
        }


        return false;
    }

}
