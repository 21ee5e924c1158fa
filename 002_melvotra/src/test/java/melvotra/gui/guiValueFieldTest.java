package melvotra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.SI;
import org.junit.Test;

import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

public class guiValueFieldTest {
	@Test
	public void rangeAndEmptyEntries() {
		// The test shows 0 fails, so this bound excludes 0 itself.
		guiDoubleField f = new guiDoubleField(DoubleVR.above(0, false));
		f.setText("0");
		assertFalse(f.validateData(false, false));
		f.setText("x");
		assertFalse(f.validateData(false, false));
		// Empty text is invalid until setEmptyAllowed(true), and after that it reads as a null
		// value.
		f.setText("");
		assertFalse(f.validateData(false, false));
		f.setEmptyAllowed(true);
		assertTrue(f.validateData(false, false));
		assertNull(f.getValue());
		f.setText("2.5");
		assertTrue(f.validateData(false, false));
		assertEquals(2.5, f.getValue(), 0.0);
	}

	/** As SurfacePanel's gap temperature: TMPA or blank stands for no value. */
	@Test
	public void aliasStandsForValue() {
		guiUnitDoubleField f = new guiUnitDoubleField(SI.CELSIUS);
		// A null value is shown as the first alias, and either alias, blank included, reads back
		// as null.
		f.aliasValue(null, new String[] {"TMPA", ""});
		f.setValue(null);
		assertEquals("TMPA", f.getText());
		f.setText("");
		assertTrue(f.validateData(false, false));
		assertNull(f.getValue());
		f.setValue(new UnitDouble(20, SI.CELSIUS));
		// A whole number is shown without a decimal point.
		assertEquals("20", f.getText());
		assertEquals(20, f.getValue().getValue(SI.CELSIUS), 1e-9);
	}
}
