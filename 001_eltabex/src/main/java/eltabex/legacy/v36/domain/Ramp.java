/*
 * Deserialized form of an older ramp: a list of ramp entries plus two integer unit codes, compared
 * and hashed by all three. fromLegacy maps the time-unit code to a ramp input kind, then builds
 * the current Ramp from the same entries and the flow-unit code.
 */
package eltabex.legacy.v36.domain;

import java.io.Serializable;
import java.util.List;

import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.RampInputs;

/** For loading legacy models. 
 */
public class Ramp implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    
    
    /**
     * Equal only when both unit codes match and the entry lists are equal; instanceof also makes a
     * null argument return false.
     */
    public boolean equals(Object c) {
        if (!(c instanceof Ramp)) {
            return false;
        }        
        Ramp other = (Ramp) c;          
        return 
            d_rampRecords.equals(other.d_rampRecords) &&
            d_tUnitType == other.d_tUnitType &&
            d_fUnitType == other.d_fUnitType;       
    }
    
    
    public int hashCode() {
        // Sums the list hash and both codes, so ramps that are equal under equals also hash alike;
        // int overflow simply wraps.
        return d_rampRecords.hashCode() + d_tUnitType + d_fUnitType;
    }
    
    
    public eltabex.domain.ramp.Ramp fromLegacy() {
    	IRampInput input;
    	// Code 1 selects the heat input, 2 the time input and 28 the varying-flow-rate default
    	// input.
    	switch(d_tUnitType) {
    		case 1:
    			input = RampInputs.HEAT;
    			break;
    		case 2:
    			input = RampInputs.TIME;
    			break;
    		case 28:
    			input = SprayModel.VaryingFlowRate.DEF_RAMP_INPUT;
    			break;
    		default:
    			// Any other code trips the assertion when assertions are enabled; otherwise it
    			// falls back to the time input.
    			assert false;
    			input = RampInputs.TIME;
    			break;    		
    	}
    	
    	return new eltabex.domain.ramp.Ramp(d_rampRecords, input, d_fUnitType);
    }

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    private List<eltabex.domain.ramp.Ramp.Entry> d_rampRecords;
    private int d_tUnitType;   
    private int d_fUnitType;
}
