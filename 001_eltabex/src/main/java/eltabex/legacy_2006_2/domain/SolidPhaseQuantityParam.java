package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Fixed description of an extra quantity parameter. All fields are final and are set only in the
 * constructor.
 */
public class SolidPhaseQuantityParam implements Serializable
{
	static final long serialVersionUID = 1;
	private final String d_sName;
	private final String d_sShortDesc;
	private final String d_sDesc;
	private final int d_unitType;
	private final UnitDouble d_udDefValue;
	
	/**
	 * The unit type is an int code that is stored as given. The UnitDouble default value is kept
	 * by reference and is not copied.
	 */
	public SolidPhaseQuantityParam(String sName,String sShortDesc,String sDesc, int unitType, UnitDouble ud)
	{
		d_sName = sName;
		d_sShortDesc = sShortDesc;
		d_sDesc = sDesc;
		d_unitType = unitType;
		d_udDefValue = ud;
	}
	
	/**
	 * Returns the name for this parameter for a particular quantity.
	 * @return the name.
	 */
	public String getName()
	{
		return d_sName;
	}
	
	/**
	 * Returns a short description for this parameter for a particular quantity. 
	 * @return the short description.
	 */
	public String getShortDesc()
	{
		return d_sShortDesc;
	}
	
	/**
	 * Returns a long description for this parameter for a particular quantity.
	 * @return the description.
	 */
	public String getDesc()
	{
		return d_sDesc;
	}
	
	/**
	 * Returns the unit type for this parameter.
	 * @return the unit type.
	 */
	public int getUnitType()
	{
		return d_unitType;
	}
	
	/**
	 * Returns the default value for this parameter.
	 * @return the default value.
	 */
	public UnitDouble getDefaultValue()
	{
		return d_udDefValue;
	}
	

}
