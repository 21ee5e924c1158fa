package melvotra.gui;

import javax.swing.JMenu;

/**
 * A menu whose text may mark its mnemonic with '&' (as "&File").
 */
public class guiMenu extends JMenu {
	public guiMenu(String text) {
		super();
		int i = text.indexOf('&');
		// Unlike guiAction, any character after '&' becomes the mnemonic. A trailing '&' stays.
		if(i >= 0 && i + 1 < text.length()) {
			setText(text.substring(0, i) + text.substring(i + 1));
			setMnemonic(Character.toUpperCase(text.charAt(i + 1)));
			setDisplayedMnemonicIndex(i);
		}else {
			setText(text);
		}
	}
}
