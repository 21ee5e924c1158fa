package eltabex.legacy_2006_2.melvotra.units;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * Class for bundling a double with an instance of units.  Where one of two
 * values has no unit, a best-fit unit is chosen from the other one's unit.
 */
public class UnitDouble implements Serializable, Cloneable, Comparable
{
	static final long serialVersionUID = 1L;
	
	private double d_value;
	private Unit d_unit = null;
	
	public UnitDouble()
	{
	}
	
	public UnitDouble(UnitDouble udValue)
	{
		this(udValue.d_value, udValue.d_unit);
	}
	
	public UnitDouble(double initial_value, Unit initial_unit) throws ConversionException
	{
		this.d_value = initial_value;
		this.d_unit = initial_unit;
	}
	
	/**
	 * If both or neither of this unit and new_units are set, returns new_units unchanged.
	 * Otherwise finds a best-fit unit for the one that is set.  If this unit is null, it is
	 * replaced by that best-fit unit and new_units is returned; if new_units is null, the
	 * best-fit unit is returned in its place.
	 * 
	 * @param new_units
	 * @return
	 */
	private Unit handleClassUpdate(Unit new_units)
	{
		boolean nu_null = new_units == null;
		boolean tu_null = this.d_unit == null;
		
		// True when both units are set or both are null; then nothing needs filling in.
		if ((!tu_null || nu_null) && (tu_null || !nu_null))
		{
			return new_units;
		}
		Unit this_units = (this.d_unit == null) ? new_units : this.d_unit;
		
		// Find the best-fit unit.
		Unit result;
		// Candidate units are tried in this order; the first compatible one wins.
		Unit velocityUnit = SI.METER.divide(SI.SECOND);
		Unit momentumIshUnit = (SI.METER.multiply(SI.SECOND)).root(2);
		if (this_units.isCompatible(SI.METER))
		{
			result = SI.METER;
		}
		else if (this_units.isCompatible(SI.CELSIUS))
		{
			result = SI.CELSIUS;
		}
		else if (this_units.isCompatible(SI.SECOND))
		{
			result = SI.SECOND;
		}
		else if (this_units.isCompatible(velocityUnit))
		{
			result = velocityUnit;
		}
		else if (this_units.isCompatible(momentumIshUnit))
		{
			result = momentumIshUnit;
		}
		else
		{
			// Anything else falls back to meters.
			result = SI.METER;
		}
	
		// Update the UnitDouble.
		if (this.d_unit == null)
		{
			this.d_unit = result;
			return new_units;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Fills in a missing unit on either value from the other one's unit.
	 * 
	 * @param ud1
	 * @param ud2
	 */
	private static void handleClassUpdate(UnitDouble ud1, UnitDouble ud2)
	{
		// Now find the new units that they should both be in.
		Unit new_ud2_units = ud1.handleClassUpdate(ud2.d_unit);
		ud2.d_unit = new_ud2_units;
	}
	
	public double getValue(Unit toUnit) throws ConversionException
	{
		Unit tUnit = handleClassUpdate(toUnit);
		
		// At least one side has a unit.
		if ((tUnit == null && this.d_unit == null) == false)
		{
			if (this.d_unit == tUnit)
			{
				// Fall through.
			}
			// We can compare them.
			else if (this.d_unit.isCompatible(tUnit))
			{
				double converted_ud_value = this.d_unit.getConverterTo(tUnit).convert(this.d_value);
				return converted_ud_value;
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + this.d_unit + " to " + tUnit + ".");
			}
		}
		// Else neither has a unit: use the value as it is.
		else
		{
			badSit();
		}

		return this.d_value;
	}

	public double getValueNoUnit()
	{
		return this.d_value;
	}

	/**
	 * Please do not check getUnit() == null then use the value.  Make use of getValue!
	 * 
	 * @return
	 */
	public Unit getUnit()
	{
		return d_unit;
	}
	
	/**
	 * Converts a value from one unit to another.
	 * 
	 * @param absorbed_value
	 * @param from_unit
	 * @param to_unit
	 * @return
	 * @throws ConversionException
	 */
	public static double convert(double absorbed_value, Unit from_unit, Unit to_unit) throws ConversionException
	{
		UnitDouble from_ud = new UnitDouble(absorbed_value, from_unit);
		Unit tUnit = from_ud.handleClassUpdate(to_unit);
		Unit toUnit = from_ud.d_unit;
		
		// At least one side has a unit.
		if ((tUnit == null && toUnit == null) == false)
		{
			// We can compare them.
			if (toUnit.isCompatible(tUnit))
			{
				double converted_ud_value = toUnit.getConverterTo(tUnit).convert(absorbed_value);
				return converted_ud_value;
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + toUnit + " to " + tUnit + ".");
			}
		}
		// Else neither has a unit: use the value as it is.
		else
		{
			badSit();
		}
		
		return absorbed_value;
	}
	
	/**
	 * Returns the abs difference of the two UnitDouble's.  If only one has a unit, the result takes
	 * that unit; if the units differ, the other value is converted into this unit first.
	 * 
	 * @param ud
	 * @return
	 */
	public UnitDouble diff(UnitDouble ud)
	{
		if (this.d_unit == ud.d_unit)
		{
			double new_value = Math.abs(this.d_value - ud.d_value);
			UnitDouble new_ud = new UnitDouble(new_value, this.d_unit);
			return new_ud;
		}
		else if (this.d_unit == null && ud.d_unit != null)
		{
			double new_value = Math.abs(this.d_value - ud.d_value);
			UnitDouble new_ud = new UnitDouble(new_value, ud.d_unit);
			return new_ud;
		}
		else if (this.d_unit != null && ud.d_unit == null)
		{
			double new_value = Math.abs(this.d_value - ud.d_value);
			UnitDouble new_ud = new UnitDouble(new_value, this.d_unit);
			return new_ud;
		}
		else if (this.d_unit == null && ud.d_unit == null)
		{
			double new_value = Math.abs(this.d_value - ud.d_value);
			UnitDouble new_ud = new UnitDouble(new_value, null);
			return new_ud;
		}
		else
		{
			// Both this.d_unit and ud.d_unit are non null, and they are not the same.
			double other_to_this = ud.getUnit().getConverterTo(this.d_unit).convert(ud.d_value);
			double new_value = Math.abs(this.d_value - other_to_this);
			UnitDouble new_ud = new UnitDouble(new_value, this.d_unit);
			return new_ud;
		}
	}

	
	public UnitDouble add(UnitDouble ud) throws ConversionException
	{
		double sum;
		Unit tUnit = handleClassUpdate(ud.getUnit());
		
		// At least one side has a unit.
		if ((tUnit == null && this.d_unit == null) == false)
		{
			// Identity check on Unit objects; equal but separate units take the converter path,
			// which gives the same sum.
			if (this.d_unit == tUnit)
			{
				sum = this.d_value + ud.d_value;
			}
			// We can compare them.
			else if (this.d_unit.isCompatible(tUnit))
			{
				// ud's value is converted into this unit, so the result is always expressed in
				// this value's unit.
				double converted_ud_value = tUnit.getConverterTo(this.d_unit).convert(ud.d_value);
				sum = this.d_value + converted_ud_value;
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + this.d_unit + " to " + tUnit + ".");
			}
		}
		// Else neither has a unit: add the plain values.
		else
		{
			badSit();
			sum = this.d_value + ud.d_value;
		}
		// The sum keeps this unit, which may have just been filled in by handleClassUpdate.
		UnitDouble ret_ud = new UnitDouble(sum, this.d_unit);
		return ret_ud;
	}
	
	public UnitDouble negate()
	{
		return new UnitDouble(-this.d_value, this.d_unit);
	}
	
	/**
	 * Shallow copy; the Unit reference is shared with the clone.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the smaller of the two, comparing in the first one's unit.
	 * 
	 * @param ud1
	 * @param ud2
	 * @return
	 * @throws ConversionException 
	 */
	public static UnitDouble min(UnitDouble ud1, UnitDouble ud2) throws ConversionException
	{
		// Fills a missing unit on either side first, so a unitless value is read as being in the
		// other's unit.
		handleClassUpdate(ud1, ud2);
		
		if ((ud1.d_unit == null && ud2.d_unit == null) == false)
		{
			Unit tUnit1 = ud1.getUnit();
			Unit tUnit2 = ud2.getUnit();
			double ud1_value = ud1.getValue(tUnit1);
			double ud2_value = ud2.getValue(tUnit2);

			if (tUnit1 == tUnit2)
			{
				// On a tie the second argument is returned.
				return (ud1_value < ud2_value) ? ud1 : ud2;
			}
			// We can compare them.
			else if (tUnit1.isCompatible(tUnit2))
			{
				ud2_value = ud2.getUnit().getConverterTo(tUnit1).convert(ud2_value);
				return (ud1_value < ud2_value) ? ud1 : ud2;
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + tUnit1 + " to " + tUnit2 + ".");
			}
		}
		else
		{
			badSit();
			// Neither has a unit: compare the plain values.
			return (ud1.d_value < ud2.d_value) ? ud1 : ud2;
		}
	}
	
	/**
	 * Returns the larger of the two, comparing in the first one's unit.
	 * 
	 * @param ud1
	 * @param ud2
	 * @return
	 * @throws ConversionException 
	 */
	public static UnitDouble max(UnitDouble ud1, UnitDouble ud2) throws ConversionException
	{
		handleClassUpdate(ud1, ud2);
		
		if ((ud1.d_unit == null && ud2.d_unit == null) == false)
		{
			Unit tUnit1 = ud1.getUnit();
			Unit tUnit2 = ud2.getUnit();
			double ud1_value = ud1.getValue(tUnit1);
			double ud2_value = ud2.getValue(tUnit2);

			if (tUnit1 == tUnit2)
			{
				return (ud1_value > ud2_value) ? ud1 : ud2;
			}
			// We can compare them.
			else if (tUnit1.isCompatible(tUnit2))
			{
				ud2_value = ud2.getUnit().getConverterTo(tUnit1).convert(ud2_value);
				return (ud1_value > ud2_value) ? ud1 : ud2;
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + tUnit1 + " to " + tUnit2 + ".");
			}
		}
		else
		{
			badSit();
			// Neither has a unit: compare the plain values.
			return (ud1.d_value > ud2.d_value) ? ud1 : ud2;
		}
	}
	
	/**
	 * Supports values in different units.  Will convert to this units, and compare.
	 */
	public int compareTo(Object o) throws ConversionException
	{
		UnitDouble ud = (UnitDouble) o;
		Unit tUnit = handleClassUpdate(ud.getUnit());
		
		// At least one side has a unit.
		if ((tUnit == null && this.d_unit == null) == false)
		{
			if (this.d_unit == tUnit)
			{
				return Double.compare(this.d_value, ud.d_value);
			}
			// We can compare them.
			else if (this.d_unit.isCompatible(tUnit))
			{
				double converted_ud_value = tUnit.getConverterTo(this.d_unit).convert(ud.d_value);
				return Double.compare(this.d_value, converted_ud_value);
			}
			// They didn't match up: throw ConversionException
			else
			{
				throw new ConversionException("Cannot convert from " + this.d_unit + " to " + tUnit + ".");
			}
		}
		// Else neither has a unit: compare the plain values.
		else
		{
			badSit();
		}

		return Double.compare(this.d_value, ud.d_value);
	}
	
	/**
	 * Equal if both or neither have units, the units are compatible, and the values compare
	 * equal after converting to this unit.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof UnitDouble == false)
		{
			return false;
		}
		UnitDouble ud = (UnitDouble) o;
		// A value with a unit never equals one without, even though compareTo would fill in the
		// unit and compare.
		if (this.d_unit != null && ud.d_unit == null)
		{
			return false;
		}
		else if (this.d_unit == null && ud.d_unit != null)
		{
			return false;
		}
		else if (this.d_unit != null && ud.d_unit != null)
		{
			if (this.d_unit.isCompatible(ud.d_unit) == false)
			{
				return false;	
			}
			// Else will compare.
		}

		return (compareTo(o) == 0);
	}
	
	/**
	 * Consistent with equals: values with a unit may be equal across compatible units, so only
	 * unitless values hash on their value.
	 */
	public int hashCode()
	{
		if (this.d_unit != null)
		{
			return 1;
		}
		long bits = Double.doubleToLongBits(this.d_value);
		return (int) (bits ^ (bits >>> 32));
	}
	
	/** Like equals but takes into account a very small variation between the two values (meant to handle
	 * floating point arithmetic errors and unit conversion errors */
	public boolean tolEquals(UnitDouble rhs)
	{
		if (rhs == null)
			return false;
		// Must do compare as consistent units for the tolerance to be consistent!!!
		double val1 = this.d_value;
		double val2 = convert(rhs.getValue(rhs.getUnit()), rhs.getUnit(), this.getUnit());
		
		double deltaAbsolute = Math.abs(val1 - val2);
		if (deltaAbsolute == 0.0)
			return true;
		double tolF = 1.0e6; // 1 part per million...
		// The tolerance is one millionth of the smaller magnitude, e.g. 1000 and 1000.0005 match,
		// 1000 and 1000.002 do not; near zero only an exact match passes.
		double ppm = Math.abs(Math.min(val1, val2) / tolF);
		return deltaAbsolute <= ppm;
	}
	
	private static void badSit()
	{
	}

	/**
	 * Formats the double according to the given NumberFormat (I'd suggest a DecimalFormat), followed
	 * by a space, and the unit.
	 * 
	 * @param nf
	 * @return
	 */
	public String format(NumberFormat nf)
	{
		StringBuffer sb = new StringBuffer(nf.format(d_value));
		sb.append(' ');
		sb.append(d_unit);
		return sb.toString();
	}
	
	/**
	 * @return value + " " + unit.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(d_value);
		sb.append(' ');
		sb.append(d_unit);
		return sb.toString();
	}
}
