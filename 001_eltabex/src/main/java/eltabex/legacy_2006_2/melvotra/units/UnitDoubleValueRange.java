/*
 * Describes an allowed range of UnitDouble values, with each bound either checked or unchecked and
 * either inclusive or exclusive; AbstractValueRange holds the bounds and flags. The static
 * factories decide which flags go with which bounds, and give an unchecked side a null bound and
 * false flags. createCheckedRange builds one from a plain DoubleValueRange by attaching a unit to
 * each checked bound, and getDoubleRange goes the other way by converting each checked bound into
 * the requested unit.
 */
package eltabex.legacy_2006_2.melvotra.units;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.util.AbstractValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;

public class UnitDoubleValueRange extends AbstractValueRange<UnitDouble> implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Protected, so callers go through the factories, which pass flags that match which bounds are
	 * given.
	 */
	protected UnitDoubleValueRange(UnitDouble min, UnitDouble max,  boolean checks_min, boolean checks_max,boolean min_inclusive, boolean max_inclusive)
	{
		super(min, max, checks_min, checks_max, min_inclusive, max_inclusive);
	}
	
	public static UnitDoubleValueRange createUncheckedRange()
	{
		return new UnitDoubleValueRange(null, null, false, false, false, false);
	}
	
	public static UnitDoubleValueRange createCheckedMin(UnitDouble min, boolean min_inclusive)
	{	
		return new UnitDoubleValueRange(min, null, true, false, min_inclusive, false);
	}
	
	public static UnitDoubleValueRange createCheckedMax(UnitDouble max, boolean max_inclusive)
	{
		return new UnitDoubleValueRange(null, max, false, true, false, max_inclusive);
	}
	
	public static UnitDoubleValueRange createCheckedMinAndMax(UnitDouble min, UnitDouble max, boolean min_inclusive, boolean max_inclusive)
	{
		return new UnitDoubleValueRange(min, max, true, true, min_inclusive, max_inclusive);
	}
	
	public static UnitDoubleValueRange createCheckedMin(double min, Unit min_units, boolean min_inclusive )
	{
		return UnitDoubleValueRange.createCheckedMin(new UnitDouble(min, min_units), min_inclusive);
	}
	
	public static UnitDoubleValueRange createCheckedMax(double max, Unit max_units, boolean max_inclusive)
	{
		return UnitDoubleValueRange.createCheckedMax(new UnitDouble(max, max_units), max_inclusive);
	}
	
	/**
	 * Both bounds share the one unit, so a range such as 0 to 5 in meters cannot mix units.
	 */
	public static UnitDoubleValueRange createCheckedMinAndMax(double min, double max, Unit units, boolean min_inclusive, boolean max_inclusive)
	{
		return UnitDoubleValueRange.createCheckedMinAndMax(new UnitDouble(min, units), new UnitDouble(max, units), min_inclusive, max_inclusive);
	}
	
	public static UnitDoubleValueRange createCheckedRange(DoubleValueRange dvr, Unit units)
	{
		UnitDoubleValueRange udvr;
		// The four branches cover every combination of the two checks flags, and an inclusive flag
		// is copied only for a checked side. For example, a plain range that checks only max 10
		// inclusive, with units meters, becomes a checked max of 10 m inclusive.
		if (dvr.checksMin() == false && dvr.checksMax() == false)
		{
			udvr = UnitDoubleValueRange.createUncheckedRange();
		}
		else if (dvr.checksMin() == false && dvr.checksMax() == true)
		{
			udvr = UnitDoubleValueRange.createCheckedMax(new UnitDouble(dvr.getMaxValue().doubleValue(), units), dvr.isMaxInclusive());
		}
		else if (dvr.checksMin() == true && dvr.checksMax() == false)
		{
			udvr = UnitDoubleValueRange.createCheckedMin(new UnitDouble(dvr.getMinValue().doubleValue(), units), dvr.isMinInclusive());
		}
		else // both true
		{
			udvr = UnitDoubleValueRange.createCheckedMinAndMax(
					new UnitDouble(dvr.getMinValue().doubleValue(), units),
					new UnitDouble(dvr.getMaxValue().doubleValue(), units),
					dvr.isMinInclusive(), dvr.isMaxInclusive());
		}
		return udvr;
	}
	
	public String getDataType()
	{
		return "floating-point number";
	}
	
	/**
	 * Calls UnitDouble.format(nf).  Makes a new DecimalFormat and applies "##0.0####E0##".
	 */
	public String format(Object o){
		// This pattern gives engineering notation: up to three integer digits make the exponent a
		// multiple of three, so 12345 formats as 12.345E3 before UnitDouble.format adds a space
		// and the unit.
		String pattern = "##0.0####E0##";
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern(pattern);
		// o must be a UnitDouble; any other type throws ClassCastException.
		UnitDouble ud = (UnitDouble) o;
		return ud.format(df);
	}

	public DoubleValueRange getDoubleRange(Unit units)
	{
		if (checksMin() == false && checksMax() == false)
		{
			return DoubleValueRange.createUncheckedRange();
		}
		else if (checksMin() == false && checksMax() == true)
		{
			// getValue converts the bound into units and throws ConversionException when the units
			// are incompatible. If the bound has no unit of its own, that call gives it a best-fit
			// unit.
			return DoubleValueRange.createCheckedMax(getMaxValue().getValue(units), isMaxInclusive());
		}
		else if (checksMin() == true && checksMax() == false)
		{
			return DoubleValueRange.createCheckedMin(getMinValue().getValue(units), isMinInclusive());
		}
		else // both true
		{
			return DoubleValueRange.createCheckedMinAndMax(
					getMinValue().getValue(units), getMaxValue().getValue(units),
							isMinInclusive(), isMaxInclusive());
		}
	}

}
