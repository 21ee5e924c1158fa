/*
 * JUnit tests check that UnitDouble gives back its stored number unchanged in its own unit, and
 * converts between feet and meters at 0.3048 meters per foot.
 */
package melvotra.units;

import junit.framework.TestCase;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

public class UnitsTest extends TestCase
{
	private UnitDouble val1, val2;

	public UnitsTest(final String name)
	{
		super(name);
	}

	@Override
    protected void setUp() throws Exception {
		super.setUp();
		                                     
		val1 = new UnitDouble(5.1, NonSI.FOOT);
		val2 = new UnitDouble(8.3, SI.METER);
	}

	@Override
    protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testCommon()
	{
		// A delta of 0 requires the value read in its own unit to come back exactly.
		assertEquals(5.1, val1.getValue(NonSI.FOOT), 0);
		assertEquals(8.3, val2.getValue(SI.METER), 0);
	}

	public void testConversion()
	{
		// 5.1 ft is 1.55448 m and 8.3 m is about 27.231 ft; the 1e-5 tolerance allows for
		// floating-point error in the conversion.
		assertEquals(5.1 * 0.30480, val1.getValue(SI.METER), 1e-5);
		assertEquals(8.3 * (1 / 0.30480), val2.getValue(NonSI.FOOT), 1e-5);
	}

}
