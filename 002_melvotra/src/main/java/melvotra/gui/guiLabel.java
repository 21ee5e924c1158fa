package melvotra.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Adds nothing to JLabel but these three constructors.
 */
public class guiLabel extends JLabel {
	public guiLabel() {
		super();
	}

	public guiLabel(String text) {
		super(text);
	}

	public guiLabel(Icon icon) {
		super(icon);
	}
}
