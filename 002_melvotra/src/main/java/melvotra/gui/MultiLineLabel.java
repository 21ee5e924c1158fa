package melvotra.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label that shows several lines (split at '\n' and wrapped at words).
 */
public class MultiLineLabel extends JTextArea {
	public MultiLineLabel(String text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		// Transparent and borderless, with the label font, so it looks like a JLabel.
		setOpaque(false);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
	}
}
