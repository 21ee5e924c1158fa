/*
 * Builds a SmodRecord from each SMOD input record and adds it to the container's smoke detector
 * list. It reads the label, the XYZ location, LENGTH, four ALPHA/BETA coefficients and
 * ACTIVATION_OBSCURATION. Each number present is wrapped in the matching SI unit (length, unitless
 * or obscuration) before being set on the record. The detector type then depends on whether all
 * four coefficients were given. A malformed XYZ is reported as an FDSRecordFormatException; other
 * values are taken as given, with no range checks.
 */
package eltabex.legacy_2006_2.io;

import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.SmodList;
import eltabex.legacy_2006_2.domain.SmodRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class SmodProcessor extends AFDSRecordProcessor{
    
    public SmodProcessor(FDSParsingInfo info){
        super(info);
    }
    
    public boolean process(FDSInputRecord rec)
    throws FDSRecordFormatException{
        // Skip this type of record.
        if (!rec.getType().equals("SMOD")){
            // Returning false leaves records of other types to other processors.
            return false;
        }
        
        SmodList lst = getContainer().getSmokeDetectors();
        SmodRecord r;
        
        // Create a new SMOD record.
        
        r = new SmodRecord(lst);
        
        // Retrieve all of the possible values from the input and record.
        
        String l = (String)rec.getValue("LABEL");
        // Each value is null when its key is absent; a value of another class throws
        // ClassCastException from these casts, outside any catch here.
        Vector xyz = (Vector)rec.getValue("XYZ");
        Double len = (Double)rec.getValue("LENGTH");
        Double aC = (Double)rec.getValue("ALPHA_C");
        Double bC = (Double)rec.getValue("BETA_C");
        Double aE = (Double)rec.getValue("ALPHA_E");
        Double bE = (Double)rec.getValue("BETA_E");
        Double obs = (Double)rec.getValue("ACTIVATION_OBSCURATION");
        
        // A label already used in the list is not set, so a duplicate label from the file is never
        // copied onto a new detector.
        if (l != null && !lst.contains(l)){
            r.setLabel(l);
        }
        if (xyz != null){
            // XYZ needs at least three Doubles; a short vector or a non-Double element fails the
            // record. For example (1.0, 2.0, 3.0) becomes a point at 1, 2, 3 in the SI length
            // unit.
            try{
                Unit siUnit = FdsSISystem.getInstance().getLengthUnit();
                double x = ((Double)xyz.get(0)).doubleValue();
                double y = ((Double)xyz.get(1)).doubleValue();
                double z = ((Double)xyz.get(2)).doubleValue();
                
                r.setLocation(new UnitPoint3D(x, y, z, siUnit));
            }catch (Exception ex){
                throw new FDSRecordFormatException(rec);
            }
        }
        if (len != null){
            Unit siUnit = FdsSISystem.getInstance().getLengthUnit();
            r.setHLength(new UnitDouble(len.doubleValue(), siUnit));
        }
        if (aC != null){
            Unit siUnit = FdsSISystem.getInstance().getUnitlessUnit();
            r.setCAlphaC(new UnitDouble(aC.doubleValue(), siUnit));
        }
        if (bC != null){
            Unit siUnit = FdsSISystem.getInstance().getUnitlessUnit();
            r.setCBetaC(new UnitDouble(bC.doubleValue(), siUnit));
        }
        if (aE != null){
            Unit siUnit = FdsSISystem.getInstance().getUnitlessUnit();
            r.setCAlphaE(new UnitDouble(aE.doubleValue(), siUnit));
        }
        if (bE != null){
            Unit siUnit = FdsSISystem.getInstance().getUnitlessUnit();
            r.setCBetaE(new UnitDouble(bE.doubleValue(), siUnit));
        }
        if (obs != null){
            Unit siUnit = FdsSISystem.getInstance().getObscurationUnit();
            r.setObscuration(new UnitDouble(obs.doubleValue(), siUnit));
        }
        
        // Since it is one or the other: correlation (1) or percent obscured (0)...
        
        if (aC != null && bC != null && aE != null && bE != null){
            // All four coefficients present selects type 1. If any is missing, for example only
            // ALPHA_C and BETA_C are given, the type is 0 even though the given coefficients were
            // stored.
            r.setType(1);
        }else{
            r.setType(0);
        }
        
        // Don't need to check constraints here, the file must be 'correct'.
        
        lst.taskAdd(r).run();
        
        // Flagged after the add so SmodRecord is marked as changed by this parse.
        flagPyroTypeAffected(SmodRecord.class);
        
        return true;
    }
    
    /**
     * Nothing is deferred between records, so there is no work left here.
     */
    public void done() throws FDSRecordFormatException{}
    
    public String getFDSTypeParsed(){
        return "SMOD";
    }
}
