package melvotra.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public abstract class guiAction extends AbstractAction {
	public guiAction(String name) {
		super(name);
	}

	public guiAction(String name, Icon icon) {
		super(name, icon);
	}

	public void addToMenu(JMenu menu) {
		menu.add(this);
	}

	/**
	 * The key strokes bound to this action; empty when it has none.
	 */
	public KeyStroke[] getAccelerators() {
		KeyStroke acc = (KeyStroke)getValue(ACCELERATOR_KEY);
		if(acc == null) return new KeyStroke[0];
		return new KeyStroke[] {acc};
	}
}
