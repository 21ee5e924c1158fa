/*
 * A radio button that records whether its selection has changed since the flag was last cleared.
 */
package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton implements Modifiable {
	private boolean d_modified = false;

	public guiRadioButton() {
		super();
		setMargin(new Insets(0, -2, 0, 0));
	}

	public guiRadioButton(String text) {
		super(text);
		setMargin(new Insets(0, -2, 0, 0));
	}

	public guiRadioButton(String text, boolean state) {
		super(text, state);
		setMargin(new Insets(0, -2, 0, 0));
	}

	@Override
	protected void fireItemStateChanged(ItemEvent e) {
		// Every item event sets the flag, including programmatic selection changes, not only user
		// clicks.
		d_modified = true;
		super.fireItemStateChanged(e);
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}

	@Override
	public void setModified(boolean modified) {
		d_modified = modified;
	}

}
