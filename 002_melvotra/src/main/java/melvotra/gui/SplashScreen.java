package melvotra.gui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Shows an image in a borderless window in the middle of the screen until hideSplash.
 */
public class SplashScreen {
	private JWindow d_window;

	public SplashScreen(URL image) {
		d_window = new JWindow();
		d_window.getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
		d_window.pack();
		// Passing null centres the window on the screen.
		d_window.setLocationRelativeTo(null);
		d_window.setVisible(true);
	}

	public void hideSplash() {
		if(d_window != null) {
			d_window.dispose();
			// Cleared so that later calls do nothing.
			d_window = null;
		}
	}
}
