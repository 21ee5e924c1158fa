/*
 * Turns each REAC input record into a Reaction and stores it in the container's reaction list. A
 * reaction with the same ID already in the list is replaced. process returns false for other
 * record types. For a REAC record it copies each optional key that is present and checks that the
 * parsed value has the expected type. A Double value is also given the SI unit for its key and
 * checked against the key's range. Format errors and bad casts surface as
 * FDSRecordFormatException, and the stored Reaction is kept in the static field last.
 */
package eltabex.legacy_2006_2.io;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.ReactionList;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
*   A processor of REAC type FDS records.
*/
public class ReacProcessor extends AFDSRecordProcessor {
    
    /** The last Reaction parsed. */
    public static Reaction last = null;
    
    public ReacProcessor(FDSParsingInfo info) {
        super(info);
    }
    
    /**
    *   @return "REAC"
    */
    public String getFDSTypeParsed() {
        return "REAC";
    }
    
    /**
     * Failures are held in fail and fre until after the try block, so a ClassCastException from a
     * cast on the record becomes a generic FDSRecordFormatException for that record.
     */
    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
        PyroMod mod = getContainer();
        boolean fail = false;
        FDSRecordFormatException fre = null;
        
        // Skip this type...
        if (!"REAC".equals(rec.getType())){
            return false;
        }
        
        try{
            // Construct a new Reaction.
            
            String id = (String)rec.getValue("ID");
            // The ID names the new Reaction and is also the key used below to find an existing
            // reaction to replace.
            Reaction r = new Reaction(id);
            
            // Retrieve all of the optional keys.
            
            String[] keys = Reaction.getOptionalKeys();
            Object value;
            Reaction.ValueInfo info;
            Unit siUnit;
            UnitSystem sys = FdsSISystem.getInstance();
            
            for (int i = 0; i < keys.length; i++){
                value = rec.getValue(keys[i]);
                // Keys missing from the record give null and are skipped, so setValue is called
                // only for keys the record contains.
                if (value != null){
                    info = Reaction.getValueInfo(keys[i]);
                    // A value whose parsed class differs from the key's expected FDS type fails
                    // the whole record, and the message names the key.
                    if (!info.d_fdsParsingDataType.isInstance(value)){
                        throw new FDSRecordFormatException(rec, keys[i] + " " +
                        "is of the wrong data type.");
                    }
                    // Only Doubles get units and a range check; for example 2.5 becomes 2.5 in the
                    // SI unit for the key's unit type, then is tested against d_valueRange.
                    if (value instanceof Double){
                        siUnit = sys.getUnit(info.d_unitType);
                        value = new UnitDouble(((Double)value).doubleValue(), siUnit);
                        if (!info.d_valueRange.checkValue((UnitDouble)value)){
                            throw new FDSRecordFormatException(rec, keys[i] + " " +
                            "must be " + info.d_valueRange.describeRange() + ".");
                        }
                    }
                    
                    r.setValue(keys[i], value);
                }
            }
            
            // Retrieve the list of reactions from the mod.
            
            ReactionList rList = mod.getReactions();
            
            // If the reactions already contains a reaction matching the ID...
            
            Reaction sameID;
            // A second REAC with the same ID overwrites the first through taskRemove(old, new)
            // instead of adding another entry.
            if ((sameID = rList.get(id)) != null){
                // Overwrite the existing reaction.
                rList.taskRemove(sameID, r).run();
            }else{
                // Add the new reaction.
                rList.taskAdd(r).run();
            }
            
            // Both steps run only after the list update succeeds, so last never holds a reaction
            // that failed validation.
            flagPyroTypeAffected(Reaction.class);
            last = r;
            
        }catch (FDSRecordFormatException fe){
            fail = true;
            fre = fe;
        }catch (ClassCastException ce){
            // The operation failed.
            fail = true;
        }
        
        if (fail){
            if (fre != null){
                throw fre;
            }else{
                throw new FDSRecordFormatException(rec);
            }
        }
        
        return true;
    }
    
    /**
     * No state is carried between records, so there is nothing to finish.
     */
    public void done(){}
}
