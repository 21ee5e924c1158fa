/*
 * Turns THCP input records into ThcpRecord devices and adds them to the container's thermocouple
 * list. process checks the record type, asks containsUnsupportedRecords whether the record uses a
 * non-standard quantity or any integrated-device field, reads every field, and fills a new
 * ThcpRecord. A point device needs XYZ and QUANTITY and is added only if the list can make it
 * unique. An integrated device is added only for one of four flow or heat quantities. Any
 * exception that is not already an FDSRecordFormatException is rethrown as one for the record.
 */
package eltabex.legacy_2006_2.io;

import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.GasPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.ThcpRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

class ThcpProcessor extends AFDSRecordProcessor {

	public ThcpProcessor(FDSParsingInfo info) {
        super(info);
    }

    
	public String getFDSTypeParsed() {
        return "THCP";
    }

    
	/**
	 * Returns false for a record of another type or an unsupported integrated quantity, true once
	 * the record is handled, and throws for a malformed one.
	 */
	public boolean process(FDSInputRecord record) throws FDSRecordFormatException {

        // The catch blocks only record the failure here; the rethrow happens once, after the try
        // block.
        boolean error = false;
        FDSRecordFormatException ex = null;
        try {
            if (record.getType() == null) {
                // A plain Exception lands in the last catch and becomes an
                // FDSRecordFormatException built from the record.
                throw new Exception();
            }
            if (!"THCP".equals(record.getType())) {
                return false;
            }
            
            // Computed before any field is read, so it also drives the choice of branch at the
            // end.
            boolean containsUnsupportedRecords = this.containsUnsupportedRecords(record);

            // create a new device record
            Vector xyz = (Vector)record.getValue("XYZ");
            String QUANTITY = (String)record.getValue("QUANTITY");
            String LABEL = (String)record.getValue("LABEL");
            Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
            
            UnitSystem unitSystem = FdsSISystem.getInstance();
            
            // Fields corresponding to "integrated" devices.
            UnitDouble DTSAM = record.extractDouble("DTSAM", unitSystem.getTimeUnit(), null, (UnitDoubleValueRange)ThcpRecord.getValueRange("DTSAM"));
            Vector XB = (Vector)record.getValue("XB");
            UnitDouble DEPTH = record.extractDouble("DEPTH", unitSystem.getLengthUnit(), null, null, true);
            UnitDouble DIAMETER = record.extractDouble("DIAMETER", unitSystem.getLengthUnit(), null, null, true);
            UnitDouble EMISSIVITY = record.extractDouble("EMISSIVITY", unitSystem.getUnitlessUnit(), null, null, true);
            // Integer.MIN_VALUE is the fallback, so it marks an absent field; a written value of
            // MIN_VALUE is likewise treated as absent below.
            int IOR = record.extractInt("IOR", Integer.MIN_VALUE, null);
            int K_HIGH = record.extractInt("K_HIGH", Integer.MIN_VALUE, null);
            int K_LOW = record.extractInt("K_LOW", Integer.MIN_VALUE, null);
            
            ThcpRecord thcp = new ThcpRecord();
            // Fewer than three XYZ entries throw ArrayIndexOutOfBoundsException, and non-Double
            // entries throw ClassCastException; both end as a format error.
            if (xyz != null) {
                // the device is a standard point
                thcp.d_location = new UnitPoint3D(((Double)xyz.elementAt(0)).doubleValue(), 
                                                  ((Double)xyz.elementAt(1)).doubleValue(),
                                                  ((Double)xyz.elementAt(2)).doubleValue(), lengthUnit);
            }

            // put in the rest of the information
            thcp.d_gasPhaseQuantity = QUANTITY;
            // the label may not be available.
            if(LABEL == null  ||  LABEL.equals("")) {
                // A missing or empty LABEL falls back to this fixed name.
                LABEL = "Thermocouple";
            }
            thcp.d_label = LABEL;
            thcp.d_dtsam = DTSAM;
            // For XB = 1,2,3,4,5,6 the box runs from (1,3,5) to (2,4,6).
            if (XB != null) {
                // XB lists min then max per axis; the box takes the min point then the max point
                thcp.d_xb = new UnitBox3D(((Double)XB.get(0)).doubleValue(), 
                                          ((Double)XB.get(2)).doubleValue(), 
                                          ((Double)XB.get(4)).doubleValue(), 
                                          ((Double)XB.get(1)).doubleValue(), 
                                          ((Double)XB.get(3)).doubleValue(), 
                                          ((Double)XB.get(5)).doubleValue(), unitSystem.getLengthUnit());
            }
            thcp.d_depth = DEPTH;
            thcp.d_diameter = DIAMETER;
            thcp.d_emissivity = EMISSIVITY;
            // Turns the MIN_VALUE sentinel back into null, so unset integers stay empty on the
            // record.
            thcp.d_ior = IOR != Integer.MIN_VALUE ? Integer.valueOf(IOR) : null;
            thcp.d_kHigh = K_HIGH != Integer.MIN_VALUE ? Integer.valueOf(K_HIGH) : null;
            thcp.d_kLow = K_LOW != Integer.MIN_VALUE ? Integer.valueOf(K_LOW) : null;
           
           
            // A standard point device needs XYZ and QUANTITY and no integrated field; if
            // canMakeUnique is false the record is skipped but still returns true.
            if (!containsUnsupportedRecords && xyz != null && QUANTITY != null) {
                // If we get here, we have the minimum information to create a basic device
                if (getContainer().getThcpList().canMakeUnique(thcp)) {
                    // Uniqueness is applied before the add, so the record enters the list in its
                    // unique form.
                    getContainer().getThcpList().taskMakeUnique(thcp).run();
                    getContainer().getThcpList().taskAdd(thcp).run();
                    // Marks ThcpRecord as changed by this parse.
                    this.flagPyroTypeAffected(ThcpRecord.class);
                }
            }
            else if (containsUnsupportedRecords && QUANTITY != null) {
                // If the quantity refers to an integrated device, add the record as is
                if (QUANTITY.equalsIgnoreCase("VOLUME FLOW") ||   //volume flow through given area defined by XB
                    QUANTITY.equalsIgnoreCase("MASS FLOW") ||     //mass flow through given area
                    QUANTITY.equalsIgnoreCase("HEAT FLOW") ||     //HEAT FLOW through area for surface
                    QUANTITY.equalsIgnoreCase("HRR")) {   
                    getContainer().getThcpList().taskMakeUnique(thcp).run();
                    getContainer().getThcpList().taskAdd(thcp).run();
                    this.flagPyroTypeAffected(ThcpRecord.class);
                }
                else {
                    // Returns false instead of throwing, so the caller sees the record as not
                    // processed.
                    System.err.println("Unsupported integrated quantity in THCP.");
                    return false;
                }
            }
            else {
            	// Reached when QUANTITY is null, or when a standard record has no XYZ.
            	throw new Exception();
            }
        }
        catch (FDSRecordFormatException e) {
            error = true;
            ex = e;
        }
        catch (NullPointerException e) {
            error = true;
        }
        catch (ClassCastException e) {
            error = true;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            error = true;
        }
        catch (Exception e) {
            error = true;
        }
        // A caught FDSRecordFormatException is rethrown unchanged, keeping its message; other
        // failures get a generic one.
        if (error) {
            if (ex != null) {
                throw ex;
            }
            else {
                throw new FDSRecordFormatException(record);
            }
        }
        return true;
    }

    
	/**
	 * Has no work to do after all records are read.
	 */
	public void done() {
    }

    
	/**
	 * True if QUANTITY is present but not in GasPhaseQuantitiesList, or if any integrated-device
	 * field is set. A null QUANTITY alone gives false.
	 */
	private boolean containsUnsupportedRecords(FDSInputRecord record) {
        // QUANTITY must fit the standard format
        String QUANTITY = (String)record.getValue("QUANTITY");
        // A fresh GasPhaseQuantitiesList is built on each call.
        if (QUANTITY != null && !new GasPhaseQuantitiesList().contains(QUANTITY)) {
            return true;
        }
        
        // Returns true if the record talks about anything in regard to integrated data
        if (record.getValue("DEPTH") != null ||
            record.getValue("DIAMETER") != null ||
            record.getValue("EMISSIVITY") != null ||
            record.getValue("K_HIGH") != null ||
            record.getValue("K_LOW") != null ||
            record.getValue("XB") != null ||
            record.getValue("IOR") != null) {
            return true;
        }
        
        return false;
    }
}
