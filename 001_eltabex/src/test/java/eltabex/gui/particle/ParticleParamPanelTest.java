/*
 * Checks that a new particle editor panel, built with null and with no particle loaded, has five
 * tabs.
 */
package eltabex.gui.particle;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.unitsystem.SIUS;

/** Edit Particles: the editor shows all its tabs before any particle is loaded. */
public class ParticleParamPanelTest {
	@Test
	public void newPanelKeepsItsTabs() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		ParticleParamPanel panel = new ParticleParamPanel(null);
		JTabbedPane tabs = null;
		// Only direct children are searched, and the last JTabbedPane found is kept.
		for (Component c : panel.getComponents())
			if (c instanceof JTabbedPane)
				tabs = (JTabbedPane)c;
		assertEquals(5, tabs.getTabCount());
	}
}
