package eltabex.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.PyroPrefs;
import eltabex.mv.ModelView;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.unitsystem.SIUS;

import melvotra.gui.guiDialog;

/** File > Snapshot: the view is written to an image file of the size asked for, in each format offered. */
public class SnapshotDialogTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void snapshotIsWrittenAtTheSizeAsked() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		Actions.init(app.getMediator());
		ModelView view = new ModelView(app.getMediator(), new EltaBexColors(), new SnapToGrid(1.0));
		// Nothing else sets 64 x 48, so the image size checked below can only come from these
		// last-used values.
		PyroPrefs.set(PyroPrefs.LastScreenShotWidth, 64);
		PyroPrefs.set(PyroPrefs.LastScreenShotHeight, 48);
		// The same timer serves every format. It stops once it has pressed OK, so it is restarted
		// for each dialog.
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof SnapshotDialog) {
						t.stop();
						((guiDialog)w).getButton(1).doClick();
					}
				}
			}
		});
		for (String format : new String[] { "jpg", "bmp", "png", "tif", "tga", "gif", "ppm" }) {
			File out = new File(d_tmp.getRoot(), "view." + format);
			t.start();
			// doModal blocks until the timer has pressed OK, so the file exists by the next line.
			new SnapshotDialog(new JFrame(), app, view, out).doModal();

			// ImageIO.read returns null when no reader handles the file, so an unreadable format
			// fails here with a NullPointerException, not an assertion.
			BufferedImage img = ImageIO.read(out);
			assertEquals(format, 64, img.getWidth());
			assertEquals(format, 48, img.getHeight());
		}
	}
}
