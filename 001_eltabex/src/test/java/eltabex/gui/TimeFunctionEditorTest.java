package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * The ramp-up editor of the surface and vent dialogs gives back the function it was loaded with.
 */
public class TimeFunctionEditorTest {
	@Test
	public void roundTrips() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.setUnitSystem(SIUS.getInstance());
		TimeFunctionEditor ed = new TimeFunctionEditor("Ramp-Up Time", 29);

		TimeFunction tsq = new TimeFunction.TSquared(new UnitDouble(20, SI.SECOND));
		ed.loadFunction(tsq);
		// Compared with equals, so a rebuilt but equal function passes.
		assertEquals(tsq, ed.saveFunction());

		ed.loadFunction(TimeFunction.newDefault());
		assertEquals(TimeFunction.newDefault(), ed.saveFunction());

		// Null goes in as no function and must come back as null, not as the default.
		ed.loadFunction(null);
		assertNull(ed.saveFunction());
	}
}
