package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * "Either specify both <b>TEMPERATURE</b> and <b>HEAT_FLUX</b>, or, if the heat transfer model includes <b>HEAT_TRANSFER_COEFFICIENT</b>, 
 * specify a temperature ramp up profile <b>PROFILE</b>, otherwise set <b>MATL_ID</b>. If the flame spread model is active, some of 
 * these parameters are required, not optional."
 * So we have a {@link TempRegulation#isNetHeatFluxTR()} method to distinguish between these two cases.
 * <p> Units are base SI. <p>
 * Do not forget Net Heat Flux means that we set the incident heat flux AND net heat flux.
 */
public class TempRegulation implements Serializable
{
    static final long serialVersionUID = 1;
    /*************************************************** CONSTANTS ***************************************************************/
	public final UnitDouble d_netHeatFlux;
	public final UnitDouble d_temperature;
	public final UnitDouble d_heatFlux;
	public final TimeFunction d_rampup;
	public final double d_emissivity;
	
	/*************************************************** CONSTRUCTORS **************************************************************/
	private TempRegulation(UnitDouble netHeatFlux, UnitDouble temperature, UnitDouble heatFlux, TimeFunction rampup, double emissivity)
	{		
		d_netHeatFlux = netHeatFlux;
		d_temperature = temperature;
		d_heatFlux = heatFlux;
		d_rampup = rampup;
		d_emissivity = emissivity;
	}
	
	/**
	 * In net heat flux mode, the temperature, heat flux and ramp-up are null and the emissivity is
	 * 0.0.
	 */
	public static TempRegulation newNetHeatFluxTR(UnitDouble netHeatFlux)
	{		
		return new TempRegulation(netHeatFlux, null, null, null, 0.0);
	}
	/**
	 * The temperature may be null, because equals compares it with a null-tolerant helper. The
	 * heat flux and ramp-up are dereferenced in equals, so they must not be null.
	 */
	public static TempRegulation newFixedHeatFluxTR(UnitDouble temperature, UnitDouble heatFlux, TimeFunction rampup, double emissivity)
    {         
        return new TempRegulation(null, temperature, heatFlux, rampup, emissivity);
    }

	/**
	 * A fixed heat flux regulation with no temperature, a heat flux of 0, the default ramp-up and an emissivity of 0.9.
	 */	
	public static TempRegulation newDefault()
	{
		 // The 33 is passed to SIUS.newud together with the value 0.0.
		 return new TempRegulation(null, null, SIUS.newud(0.0, 33), TimeFunction.newDefault(), 0.9);
	}

	 public boolean isNetHeatFluxTR()
	{
		return d_netHeatFlux != null;
	}

	 @Override
	    public boolean equals(Object obj)
	    {
	        if(!(obj instanceof TempRegulation))
	            return false;
	        TempRegulation other = (TempRegulation)obj;
	        
	        // In net heat flux mode, only the net heat flux is compared. A fixed-mode argument
	        // compares as unequal because its net heat flux is null.
	        if(this.d_netHeatFlux != null)
	            return this.d_netHeatFlux.equals(other.d_netHeatFlux);
            // In fixed mode, an argument in net heat flux mode has a null heat flux, so the
            // comparison is false. The emissivity must match exactly.
            return theUtil.equal(this.d_temperature, other.d_temperature) && this.d_heatFlux.equals(other.d_heatFlux)
                    && this.d_rampup.equals(other.d_rampup) && this.d_emissivity == other.d_emissivity;
	    }
}
