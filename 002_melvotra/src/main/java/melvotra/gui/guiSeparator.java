package melvotra.gui;

import javax.swing.JSeparator;

/**
 * A plain horizontal JSeparator.
 */
public class guiSeparator extends JSeparator {
	public guiSeparator() {
		super();
	}
}
