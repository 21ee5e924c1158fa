package melvotra.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public abstract class guiAction extends AbstractAction {
	public guiAction(String name) {
		super(name);
		takeMnemonic(name);
	}

	public guiAction(String name, Icon icon) {
		super(name, icon);
		takeMnemonic(name);
	}

	/**
	 * As in guiMenu, a '&' in the name marks its mnemonic (as "&Save").
	 */
	private void takeMnemonic(String name) {
		// Only a letter or digit after the first '&' counts; otherwise the name is kept as given,
		// '&' included. Example: "&Save" gives name "Save", mnemonic 'S', index 0.
		int i = name == null ? -1 : name.indexOf('&');
		if(i >= 0 && i + 1 < name.length() && Character.isLetterOrDigit(name.charAt(i + 1))) {
			putValue(NAME, name.substring(0, i) + name.substring(i + 1));
			putValue(MNEMONIC_KEY, (int)Character.toUpperCase(name.charAt(i + 1)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, i);
		}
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
