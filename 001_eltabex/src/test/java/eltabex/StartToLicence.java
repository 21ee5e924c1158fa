package eltabex;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.SwingUtilities;

import melvotra.license3.ActivationDlg;

/**
 * Started as a child process by FileMenuTest: runs the program's own main with the given arguments;
 * when the activation dialog shows, prints the main frame's size and the open model's file, then presses
 * Cancel, after which the program quits by itself.
 */
public class StartToLicence {

	public static void main(String[] args) throws Exception {
		EltaBex.main(args);
		while (true) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof ActivationDlg && w.isShowing()) {
							EltaBex app = EltaBex.getApp();
							Dimension size = app.getMainFrame().getSize();
							System.out.println("frame " + size.width + "," + size.height);
							System.out.println("model " + app.getFilename());
							((ActivationDlg)w).getButton(8).doClick();
						}
					}
				}
			});
		}
	}
}
