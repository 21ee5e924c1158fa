package eltabex.gui.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JFrame;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.unitsystem.SIUS;

import melvotra.gui.guiDialog;

/** Devices > Edit Spray Models: the editor opens on a new model's explicit flow rate. */
public class SprayModelPanelTest {
	@Test
	public void editorOpensWhileCalculatedFieldsAreDisabled() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		SprayModelPanel panel = new SprayModelPanel(new guiDialog(null));
		panel.init(new SprayModel("Spray", null));
		// The fields are read by reflection, so renaming one in the panel breaks this test without
		// a compile error.
		Object flow = field(panel, "d_flowRatePanel");
		assertTrue(field(flow, "d_flowRate").isEnabled());
		assertFalse(field(flow, "d_pressure").isEnabled());
		assertFalse(field(flow, "d_kFactor").isEnabled());
		assertFalse(field(flow, "d_varyFlowRate").isEnabled());
	}

	/**
	 * getDeclaredField finds only fields declared by o's own class, not inherited ones.
	 */
	private static Component field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Component)f.get(o);
	}
}
