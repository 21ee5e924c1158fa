package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox {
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
		super(cmd.name(), cmd.isSelected());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmd.execute();
			}
		});
	}
}
