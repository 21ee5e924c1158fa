/*
 * Combo box tied to one Command: each action event, such as a new selection, runs the command's
 * execute, and updateEnabled refreshes the command's status before copying its enabled flag.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class CmdComboBox  extends JComboBox
{
	private Command d_command;

	public CmdComboBox(final Command cmd)
	{
		d_command = cmd;
		addActionListener(new CmdListener());
	}
	
	public void updateEnabled()
	{
		d_command.updateStatus();
		setEnabled(d_command.isEnabled());
	}
	
	class CmdListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			CmdComboBox cmdb = (CmdComboBox)e.getSource();
			cmdb.d_command.execute();
		}
	}
}
