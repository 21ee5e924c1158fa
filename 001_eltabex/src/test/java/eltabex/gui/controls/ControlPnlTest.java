package eltabex.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.signals.IOutPin;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Editing a control (Devices > Activation Controls) keeps what drives it.
 */
public class ControlPnlTest {
	@Test
	public void commitKeepsTimedActivation() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());

		ControlDesc desc = new ControlDesc(false, false);
		desc.setData(ControlDesc.ACTION_REMOVE, ControlDesc.INPUT_TIME);
		desc.setT(new UnitDouble(30, SI.SECOND));
		ControlBridge ctrl = new ControlBridge("ctrl");
		ctrl.getInputPin().connect(desc.save());

		ControlPnl pnl = new ControlPnl();
		pnl.init(ctrl, Collections.<String>emptyList());
		pnl.commit(ctrl);

		assertEquals(1, ctrl.getInputPin().getConnections().size());
		IOutPin pin = (IOutPin)ctrl.getInputPin().getConnections().iterator().next();
		assertTrue(pin.getAttachedSource() instanceof Timer);
		Timer t = (Timer)pin.getAttachedSource();
		assertEquals(new UnitDouble(30, SI.SECOND), t.getAlarmInfo().setpoint);
	}
}
