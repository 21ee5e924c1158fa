/*
 * Toggle button labelled with a Command's name and icon that runs the command's execute on each
 * click; its own pressed state is never copied from the command.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CmdToggleButton extends JToggleButton
{
	private Command d_command;

	public CmdToggleButton(final Command cmd)
	{
		d_command = cmd;
		this.setText(d_command.name());
		this.setIcon(d_command.icon());
		this.addActionListener(new CmdListener());
		this.addChangeListener(new HelpListener());
	}
	
	public void updateEnabled()
	{
		// Refreshes the command's status first, then copies only its enabled flag.
		d_command.updateStatus();
		this.setEnabled(d_command.isEnabled());
	}
	
	class CmdListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			final CmdToggleButton cmdb = (CmdToggleButton)e.getSource();
			cmdb.d_command.execute();
		}
	}

	class HelpListener implements ChangeListener
	{
		public void stateChanged(final ChangeEvent e)
		{
		}
	}
}
