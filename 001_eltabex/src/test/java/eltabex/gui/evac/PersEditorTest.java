/*
 * Checks that, after the persons editor is loaded with a second person, accepting its statistic
 * dialog keeps that person's values. A Swing timer closes the dialog so the test can run without
 * anyone clicking.
 */
package eltabex.gui.evac;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.evac.Pers;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/** Evac > Persons: OK in a statistic dialog keeps the values of the person now shown. */
public class PersEditorTest {
	/**
	 * Depth-first search for the first JButton with exactly this text, or null if there is none.
	 */
	private static JButton button(Container c, String text) {
		for (Component o : c.getComponents()) {
			if (o instanceof JButton && text.equals(((JButton)o).getText()))
				return (JButton)o;
			if (o instanceof Container && button((Container)o, text) != null)
				return button((Container)o, text);
		}
		return null;
	}

	/**
	 * Every 100 ms on the event thread, the timer looks for a showing EvacStatDistribDlg, stops
	 * itself and clicks button 1 of that dialog. The timer starts before "Edit..." is clicked, so
	 * it is already running when the click opens the dialog.
	 */
	private static void editAndAccept(PersEditor ed) {
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof EvacStatDistribDlg) {
						t.stop();
						((EvacStatDistribDlg)w).getButton(1).doClick();
					}
				}
			}
		});
		t.start();
		button(ed, "Edit...").doClick();
	}

	@Test(timeout = 30000)
	public void dialogShowsPersonLoadedSinceItsLastUse() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.setUnitSystem(SIUS.getInstance());
		PersEditor ed = new PersEditor(null);
		// The dialog is used once with person A, so the second use must not show A's values.
		ed.init(new Pers("A"));
		editAndAccept(ed);

		Pers b = new Pers("B");
		b.setProp("DET_MEAN", new UnitDouble(7.0, SI.SECOND));
		ed.init(b);
		editAndAccept(ed);
		// b's DET_MEAN is set to 7 s and b is loaded into the editor, then the dialog is accepted
		// and the editor commits to b. DET_MEAN must still be 7 s afterwards.
		ed.commit(b);

		assertEquals(new UnitDouble(7.0, SI.SECOND), b.getProp("DET_MEAN"));
	}
}
