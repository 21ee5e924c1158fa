/*
 * A fixed registry of the solid phase quantities that can be requested. Each quantity is a public
 * static constant. The static block attaches extra parameters to three of the quantities and then
 * stores all eleven in one Hashtable keyed by name. The instance methods only read that shared
 * static table, so every instance sees the same contents.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Hashtable;

import eltabex.legacy_2006_2.io.FDSInputRecord;

/**
 * Class that represents all the known solid phase quantities.
 */
public class SolidPhaseQuantitiesList
{	
	/**
	 * Keys are the names returned by getName. The table is static, so all instances share it. The
	 * initial capacity of 10 is exceeded by the eleven entries, and the table simply grows.
	 */
	private static Hashtable d_htQuantities = new Hashtable(10);
	
	/**
	 * These fields are not final: the table keeps the objects that were present when the static
	 * block ran, so reassigning a field later would not change what the table holds.
	 */
	public static SolidPhaseQuantity RADIATIVE_FLUX = new SolidPhaseQuantity("RADIATIVE_FLUX","Net radiative flux");
	public static SolidPhaseQuantity CONVECTIVE_FLUX = new SolidPhaseQuantity("CONVECTIVE_FLUX","Convective flux");
	public static SolidPhaseQuantity HEAT_FLUX = new SolidPhaseQuantity("HEAT_FLUX","Net heat flux");
	public static SolidPhaseQuantity GAUGE_HEAT_FLUX = new SolidPhaseQuantity("GAUGE_HEAT_FLUX","Equivalent heat flux to cold wall");
	public static SolidPhaseQuantity INCIDENT_HEAT_FLUX = new SolidPhaseQuantity("INCIDENT_HEAT_FLUX","Incident heat flux");
	public static SolidPhaseQuantity WALL_TEMPERATURE = new SolidPhaseQuantity("WALL_TEMPERATURE","Wall temperature");
	public static SolidPhaseQuantity INSIDE_WALL_TEMPERATURE = new SolidPhaseQuantity("INSIDE_WALL_TEMPERATURE","Inner wall temperature");
	public static SolidPhaseQuantity BURNING_RATE = new SolidPhaseQuantity("BURNING_RATE","Mass loss rate per unit area");
	public static SolidPhaseQuantity PRESSURE_COEFFICIENT = new SolidPhaseQuantity("PRESSURE_COEFFICIENT","Pressure coefficient");

	public static SolidPhaseQuantity WMPUA = new SolidPhaseQuantity("WMPUA","Water Mass Per Unit Area");
	public static SolidPhaseQuantity WCPUA = new SolidPhaseQuantity("WCPUA","Water Cooling Per Unit Area");

	/**
	 * Java runs static initializers in the order they appear in the text, so every constant above
	 * is already built when this block runs.
	 */
	static 
	{
	    // The arguments are, in order: the parameter name, a short description, a long
	    // description, an integer unit type and a default UnitDouble.
	    INSIDE_WALL_TEMPERATURE.addParam(new SolidPhaseQuantityParam("DEPTH",
					                                                        "Depth","Distance in wall", 0,BNDFRecord.DEF_DEPTH));
	    PRESSURE_COEFFICIENT.addParam(new SolidPhaseQuantityParam("CHARACTERISTIC_VELOCITY",
	    		                                                         "Velocity","Characteristic velocity, U",8,FDSInputRecord.DEF_CHARACTERISTIC_VELOCITY));
	    GAUGE_HEAT_FLUX.addParam(new SolidPhaseQuantityParam("GAUGE_TEMPERATURE","Temperature","Guage Temperature",1, FDSInputRecord.DEF_GAUGE_TEMPERATURE));
		
		d_htQuantities.put(RADIATIVE_FLUX.getName(),RADIATIVE_FLUX);
		d_htQuantities.put(CONVECTIVE_FLUX.getName(),CONVECTIVE_FLUX);
		d_htQuantities.put(HEAT_FLUX.getName(),HEAT_FLUX);
		d_htQuantities.put(GAUGE_HEAT_FLUX.getName(),GAUGE_HEAT_FLUX);
		d_htQuantities.put(INCIDENT_HEAT_FLUX.getName(),INCIDENT_HEAT_FLUX);
		d_htQuantities.put(WALL_TEMPERATURE.getName(),WALL_TEMPERATURE);
		d_htQuantities.put(INSIDE_WALL_TEMPERATURE.getName(),INSIDE_WALL_TEMPERATURE);
		d_htQuantities.put(BURNING_RATE.getName(),BURNING_RATE);
		d_htQuantities.put(PRESSURE_COEFFICIENT.getName(),PRESSURE_COEFFICIENT);
		
		d_htQuantities.put(WMPUA.getName(),WMPUA);
		d_htQuantities.put(WCPUA.getName(),WCPUA);
	}
	
	/**
	 * Returns an array of all the values for this object.
	 * @return all the quantities.
	 */
	public SolidPhaseQuantity[] getAllQuantities()
	{
		// Hashtable values come back in no fixed order, not in declaration order, and each call
		// builds a new array.
		return (SolidPhaseQuantity[]) d_htQuantities.values().toArray(new SolidPhaseQuantity[d_htQuantities.size()]);
	}
	
	/**
	 * Returns if the quantity with sName is contained in this object.
	 * @param sName the quantity name.
	 * @return true if the quantity is known.
	 */
	public boolean contains(String sName)
	{
		// The lookup is case-sensitive, unlike the label matching in SmodList, and a null name
		// throws NullPointerException from Hashtable.get.
		return d_htQuantities.get(sName) != null ? true : false;
	}
}
