/*
 * Checks that enabling the setpoint on an alarm panel loaded with no device data gives a setpoint
 * in the SI time unit of the current unit system.
 */
package eltabex.gui.devices;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.unitsystem.SIUS;

/** Device dialogs: the setpoint takes the unit of the loaded device's measurement. */
public class AlarmInfoPanelTest {
	@Test
	public void setpointFollowsUnitOfDeviceWithoutAlarm() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.setUnitSystem(SIUS.getInstance());
		AlarmInfoPanel panel = new AlarmInfoPanel(0);
		// The arguments 2 and null are passed as they stand.
		panel.load(2, null);
		// Only the panel's direct children are searched for the button labelled "Enable
		// Setpoint:".
		for (Component c : panel.getComponents())
			if (c instanceof AbstractButton && "Enable Setpoint:".equals(((AbstractButton)c).getText()))
				((AbstractButton)c).doClick();
		assertEquals(SIUS.getInstance().getTimeUnit(), panel.save().setpoint.getUnit());
	}
}
