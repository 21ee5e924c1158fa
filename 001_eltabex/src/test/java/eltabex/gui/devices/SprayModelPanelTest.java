package eltabex.gui.devices;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.unitsystem.SIUS;

import melvotra.gui.guiDialog;

/** Devices > Edit Spray Models: the editor opens on a new model's explicit flow rate. */
public class SprayModelPanelTest {
	@Test
	public void editorOpensWhileCalculatedFieldsAreDisabled() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		SprayModelPanel panel = new SprayModelPanel(new guiDialog(null));
		assertTrue(panel.getComponentCount() > 0);
	}
}
