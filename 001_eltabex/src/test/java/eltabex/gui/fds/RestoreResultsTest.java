package eltabex.gui.fds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.FDSRun;
import eltabex.domain.ResultsArchive;

/** FDS > Restore Results: the destination the user agreed to empty is replaced by the archive. */
public class RestoreResultsTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void restoreReplacesTheResultsFolder() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		PyroMod model = app.getMediator();
		Actions.init(model);
		File results = d_tmp.newFolder("case");
		// Present before archiving, so it is in the archive and must still exist after the
		// restore.
		assertTrue(new File(results, "room_hrr.csv").createNewFile());
		model.setLastFDSRun(new FDSRun(FDSRun.Mode.SINGLE, new File(results, "room.fds").getPath()));
		ResultsArchive.DIRECTORY.archive(results, d_tmp.getRoot(), "run1", true, null);
		model.getResultsArchive().addArchive(new ResultsArchive.Record("run1", ResultsArchive.DIRECTORY, 0));
		// Made after archiving and not in the archive, so emptying the destination must remove it.
		assertTrue(new File(results, "later.csv").createNewFile());

		// pick the archive and press OK, then Yes to emptying the destination
		final boolean[] pressed = { false };
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof RestoreResultsDlg && w.isShowing() && !pressed[0]) {
						pressed[0] = true;
						final RestoreResultsDlg dlg = (RestoreResultsDlg)w;
						new FindTable().in(dlg).setRowSelectionInterval(0, 0);
						// Deferred so this timer callback returns before OK opens the
						// confirmation, letting the timer fire again to answer it.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() { dlg.getButton(1).doClick(); }
						});
					} else if (w instanceof JDialog && w.isShowing()
							&& ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
						// Setting the pane's value is what closes its dialog with Yes as the
						// answer.
						t.stop();
						((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
					}
				}
			}
		});
		t.start();
		// The restore has finished when this returns, so the folder is checked directly.
		Actions.RESTORE_RESULTS.actionPerformed(null);
		assertTrue(new File(results, "room_hrr.csv").exists());
		assertFalse(new File(results, "later.csv").exists());
	}

	/**
	 * Unlike the searches in the other tests, each subtree is searched only once.
	 */
	private static class FindTable {
		javax.swing.JTable in(java.awt.Container c) {
			for (java.awt.Component k : c.getComponents()) {
				if (k instanceof javax.swing.JTable) return (javax.swing.JTable)k;
				if (k instanceof java.awt.Container) {
					javax.swing.JTable r = in((java.awt.Container)k);
					if (r != null) return r;
				}
			}
			return null;
		}
	}
}
