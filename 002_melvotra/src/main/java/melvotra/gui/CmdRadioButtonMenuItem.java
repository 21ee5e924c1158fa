/*
 * Radio-button menu item built from a Command's name and icon; choosing it runs the command's
 * execute through the action listener.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CmdRadioButtonMenuItem
	extends JRadioButtonMenuItem
	implements CmdMenuItemInterface
{
	private Command d_command;

	public CmdRadioButtonMenuItem(final Command cmd)
	{
		d_command = cmd;
		this.setText(d_command.name());
		this.setIcon(d_command.icon());
		this.addActionListener(new CmdListener());
		this.addChangeListener(new HelpListener());
	}
	
	/**
	 * Asks the command to refresh its status, then copies both its enabled and selected flags, so
	 * after this call the radio mark follows the command's state.
	 */
	public void updateEnabled()
	{
		d_command.updateStatus();
		this.setEnabled(d_command.isEnabled());
		this.setSelected(d_command.isSelected());
	}
	
	class CmdListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			CmdRadioButtonMenuItem cmdb = (CmdRadioButtonMenuItem)e.getSource();
			cmdb.d_command.execute();
		}
	}

	class HelpListener implements ChangeListener
	{
		public void stateChanged(final ChangeEvent e)
		{
			CmdRadioButtonMenuItem cmdb = (CmdRadioButtonMenuItem)e.getSource();
			if (cmdb.isArmed())
			{
			}
		}
	}
}
