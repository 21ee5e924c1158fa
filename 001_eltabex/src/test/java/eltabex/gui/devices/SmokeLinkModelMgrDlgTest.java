package eltabex.gui.devices;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.unitsystem.SIUS;

import melvotra.gui.guiDialog;

/** Devices > Smoke Detector Models: New asks a name; Cancel adds no model. */
public class SmokeLinkModelMgrDlgTest {
	/**
	 * Depth-first search for a button by exact text; null if there is none.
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

	@Test(timeout = 30000)
	public void newThenCancelAddsNoModel() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		SmokeLinkModelMgr mgr = app.getMediator().getSmokeLinkModels();
		int before = mgr.size();
		final SmokeLinkModelMgrDlg dlg = new SmokeLinkModelMgrDlg(new JFrame());
		dlg.init(mgr, null);

		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					// The manager dialog is excluded, so only the name prompt opened by New is
					// answered.
					if (w.isShowing() && w instanceof guiDialog && w != dlg) {
						t.stop();
						((guiDialog)w).getButton(8).doClick();
					}
				}
			}
		});
		t.start();
		// doClick runs the handler on this thread and blocks while the prompt is modal.
		button(dlg.getContentPane(), "New").doClick();

		// Compared with the starting count, since the new document may already hold models.
		assertEquals(before, mgr.size());
		dlg.dispose();
	}
}
