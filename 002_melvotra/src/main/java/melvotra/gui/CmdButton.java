package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button that runs its command.
 */
public class CmdButton extends JButton {
	private final Command d_command;

	public CmdButton(final Command cmd) {
		d_command = cmd;
		setText(d_command.name());
		setIcon(d_command.icon());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d_command.execute();
			}
		});
		updateEnabled();
	}

	/**
	 * Refreshes the command's status first, because isEnabled may otherwise report a state that is
	 * out of date.
	 */
	public void updateEnabled() {
		d_command.updateStatus();
		setEnabled(d_command.isEnabled());
	}
}
