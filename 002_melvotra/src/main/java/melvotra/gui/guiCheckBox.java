package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;

/**
 * Remembers whether its state changed since setModified(false).
 */
public class guiCheckBox extends JCheckBox implements Modifiable {
	private boolean d_modified = false;

	public guiCheckBox(String text) {
		super(text);
	}

	public guiCheckBox(String text, boolean selected) {
		super(text, selected);
	}

	/**
	 * A check box named after the command, showing its selected state, that runs it when clicked.
	 */
	public guiCheckBox(final Command cmd) {
		// The command's selected state is read only when the box is built.
		super(cmd.name(), cmd.isSelected());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmd.execute();
			}
		});
	}

	@Override
	protected void fireItemStateChanged(ItemEvent e) {
		// Any item event, including a programmatic selection, marks the box modified until
		// setModified(false).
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
