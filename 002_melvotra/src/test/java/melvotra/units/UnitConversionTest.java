package melvotra.units;

import static org.junit.Assert.*;

import java.text.ParseException;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.Test;

import melvotra.util.Global;

public class UnitConversionTest
{
	/** A value typed with its unit is read in that unit and converts to the field's unit. */
	@Test
	public void parsesTypedUnit() throws ParseException
	{
		UnitDouble ud = Global.parseUnitDouble("12 ft", SI.METER);
		// The unit typed with the value wins: 12 ft is 12 × 0.3048 m = 3.6576 m.
		assertEquals(3.6576, ud.getValue(SI.METER), 1e-12);
		// 12 mm is 0.012 m.
		assertEquals(0.012, Global.parseUnitDouble("12 mm", SI.METER).getValue(SI.METER), 1e-15);
	}

	@Test(expected = ParseException.class)
	public void rejectsIncompatibleUnit() throws ParseException
	{
		// Seconds cannot be converted to metres, so parsing fails instead of reading 5 as metres.
		Global.parseUnitDouble("5 s", SI.METER);
	}

	@Test
	public void convertsTemperatureWithOffset()
	{
		// Celsius to Kelvin adds an offset rather than only scaling: 20 + 273.15 = 293.15.
		assertEquals(293.15, new UnitDouble(20, SI.CELSIUS).getValue(SI.KELVIN), 1e-12);
		// π rad is 180 degrees.
		assertEquals(180.0, new UnitDouble(Math.PI, SI.RADIAN).getValue(NonSI.DEGREE_ANGLE), 1e-12);
	}

	/** Equal values in other units are equal and hash alike, so they can key a map. */
	@Test
	public void equalAcrossUnits()
	{
		UnitDouble m = new UnitDouble(1000, SI.METER), km = new UnitDouble(1, SI.KILO(SI.METER));
		assertEquals(m, km);
		assertEquals(m.hashCode(), km.hashCode());

		UnitPoint3D p = new UnitPoint3D(1, 2, 3, SI.METER);
		UnitPoint3D q = new UnitPoint3D(100, 200, 300, SI.CENTI(SI.METER));
		assertEquals(p, q);
		assertEquals(p.hashCode(), q.hashCode());
		// The same numbers in feet make a different length, so the points differ.
		assertFalse(p.equals(new UnitPoint3D(1, 2, 3, NonSI.FOOT)));
	}
}
