package melvotra.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A ButtonGroup of the given buttons.
 */
public class guiButtonGroup extends ButtonGroup {
	/**
	 * Only one of the buttons can be selected at a time.
	 */
	public guiButtonGroup(AbstractButton[] buttons) {
		super();
		for(AbstractButton b : buttons) {
			add(b);
		}
	}
}
