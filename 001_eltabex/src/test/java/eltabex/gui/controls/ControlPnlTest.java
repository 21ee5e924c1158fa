package eltabex.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.ILogicOutPin;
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

		// The description builds a timed input: a Timer whose setpoint is 30 s. save() gives the
		// pin the control is wired to.
		ControlDesc desc = new ControlDesc(false, false);
		desc.setData(ControlDesc.ACTION_REMOVE, ControlDesc.INPUT_TIME);
		desc.setT(new UnitDouble(30, SI.SECOND));
		ControlBridge ctrl = new ControlBridge("ctrl");
		ctrl.getInputPin().connect(desc.save());

		ControlPnl pnl = new ControlPnl();
		pnl.init(ctrl, Collections.<String>emptyList());
		// Nothing is edited between init and commit, so commit must rebuild the same input.
		pnl.commit(ctrl);

		// Exactly one connection: the committed input replaces the old one rather than sitting
		// beside it.
		assertEquals(1, ctrl.getInputPin().getConnections().size());
		IOutPin pin = ctrl.getInputPin().getConnections().iterator().next();
		assertTrue(pin.getAttachedSource() instanceof Timer);
		Timer t = (Timer)pin.getAttachedSource();
		// The 30 s set on the description survives the round trip through the panel.
		assertEquals(new UnitDouble(30, SI.SECOND), t.getAlarmInfo().setpoint);
	}

	@Test
	public void committedChainTakesTheControlsName() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());

		ControlDesc desc = new ControlDesc(false, false);
		desc.setData(ControlDesc.ACTION_CREATE, ControlDesc.INPUT_DEVICE);
		HeatLinkModel link = new HeatLinkModel("HL");
		// Two detectors share one link model. Their outputs, with the 5 s delay, make a chain of
		// more than one control.
		desc.setSources(Arrays.asList((ILogicOutPin)new HeatDetector("HD1", link, new FreePointLoc()).getOutputPins().get(0),
				(ILogicOutPin)new HeatDetector("HD2", link, new FreePointLoc()).getOutputPins().get(0)));
		desc.setDelay(new UnitDouble(5, SI.SECOND));
		ControlBridge ctrl = new ControlBridge("CTRL_DET");
		ctrl.getInputPin().connect(desc.save());

		ControlPnl pnl = new ControlPnl();
		pnl.init(ctrl, Collections.<String>emptyList());
		// The chain commit rebuilds must end in a control named after ctrl, "CTRL_DET".
		pnl.commit(ctrl);

		// the chain's last control is what FDS export names the control by
		assertEquals("CTRL_DET", ((INamed)ctrl.getInputPin().getConnectedSources().iterator().next()).getName());
	}
}
