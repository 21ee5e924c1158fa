package eltabex.gui.evac;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.evac.Exit;
import eltabex.unitsystem.SIUS;

/** Evac > Exits: a change made only in a check box is committed. */
public class ExitManagerDlgTest {
	private static AbstractButton button(Container c, String text) {
		for (Component o : c.getComponents()) {
			if (o instanceof AbstractButton && text.equals(((AbstractButton)o).getText()))
				return (AbstractButton)o;
			if (o instanceof Container && button((Container)o, text) != null)
				return button((Container)o, text);
		}
		return null;
	}

	@Test
	public void tickingOnlyCountOnlyIsCommitted() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		Exit exit = new Exit("EXIT");
		// taskAdd only builds the task; run() adds the exit before the dialog is initialised with
		// it.
		model.getExitList().taskAdd(exit).run();
		ExitManagerDlg dlg = new ExitManagerDlg(new JFrame(), SIUS.getInstance(), model.getGridManager());
		dlg.init(model.getExitList(), exit);

		// A single click toggles the box, the only change made.
		button(dlg.getContentPane(), "Count Only, Do Not Remove Agents").doClick();
		// applyPressed commits without closing, so the exit's property is read straight after.
		dlg.applyPressed();

		assertEquals(Boolean.TRUE, exit.getProp("COUNT_ONLY"));
		dlg.dispose();
	}
}
