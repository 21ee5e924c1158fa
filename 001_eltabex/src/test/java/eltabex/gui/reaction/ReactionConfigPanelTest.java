/*
 * Checks that a reaction's byproducts decide whether the panel has five or six tabs. The same
 * panel is reused for a second init to show that the count changes with each init.
 */
package eltabex.gui.reaction;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.Reaction;
import eltabex.unitsystem.SIUS;

/** Edit Reactions: the Soot tab is shown only while the soot yield is positive. */
public class ReactionConfigPanelTest {
	@Test
	public void sootTabFollowsSootYield() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		ReactionConfigPanel panel = new ReactionConfigPanel();
		JTabbedPane tabs = null;
		for (Component c : panel.getComponents())
			if (c instanceof JTabbedPane)
				tabs = (JTabbedPane)c;

		Reaction noSoot = new Reaction("R");
		// These byproducts are built with zeros for the first three values and a null, and a panel
		// showing them has 5 tabs.
		noSoot.setByproducts(new Byproducts(0, 0, 0, null, new Byproducts.OxygenEnergy()));
		panel.init(noSoot);
		assertEquals(5, tabs.getTabCount());

		// A reaction made with only a name must give one more tab, 6 in all.
		panel.init(new Reaction("S"));
		assertEquals(6, tabs.getTabCount());
	}
}
