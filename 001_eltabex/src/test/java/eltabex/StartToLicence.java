package eltabex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.license3.ActivationDlg;

/**
 * Started as a child process by FileMenuTest: runs the program's own main with the given arguments;
 * when the activation dialog shows, prints the main frame's size and the open model's file, then presses
 * Cancel, after which the program quits by itself. With -Djob=crash it throws an exception on the event
 * thread instead, with -Djob=removeLicense it chooses Help > Remove License...; each message box then
 * shown is printed and answered OK.
 */
public class StartToLicence {
	/**
	 * Set and read only inside the invokeAndWait runnables, so only on the event thread. It makes
	 * the dialog be handled once, although it stays up across several scans.
	 */
	private static boolean s_licenceDialogSeen;

	public static void main(String[] args) throws Exception {
		// main returns while the program runs on the event thread. The loop below never ends; the
		// process ends when the program quits.
		EltaBex.main(args);
		final String job = System.getProperty("job");
		while (true) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof ActivationDlg && w.isShowing() && !s_licenceDialogSeen) {
							s_licenceDialogSeen = true;
							EltaBex app = EltaBex.getApp();
							Dimension size = app.getMainFrame().getSize();
							System.out.println("frame " + size.width + "," + size.height);
							System.out.println("model " + app.getFilename());
							if (job == null)
								((ActivationDlg)w).getButton(8).doClick();
							else
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										if (job.equals("crash"))
											throw new IllegalStateException("crash on the event thread");
										menuItem("Remove License").doClick();
									}
								});
						}
						// Every message box shown, whatever the job, is printed and answered OK so
						// the program can go on to quit.
						if (w.isShowing() && w instanceof JDialog
								&& ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
							JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
							System.out.println("message " + pane.getMessage());
							pane.setValue(JOptionPane.OK_OPTION);
						}
					}
				}
			});
		}
	}

	/** The main window's menu item whose text starts with the given text. */
	private static JMenuItem menuItem(String text) {
		JMenuBar bar = EltaBex.getApp().getMainFrame().getJMenuBar();
		// Only items directly in a top-level menu are searched, not those in submenus, and null
		// comes back if none matches. String.valueOf turns a null text into "null", so items
		// without text do not throw.
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && String.valueOf(((JMenuItem)c).getText()).startsWith(text))
					return (JMenuItem)c;
		return null;
	}
}
