package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An action that is also a command: execute() performs the action.
 */
public abstract class CommandAction extends AbstractAction implements Command {
	public CommandAction(String name, String iconPath) {
		super(name);
		// A null or empty path leaves SMALL_ICON unset, so icon() returns null.
		if(iconPath != null && iconPath.length() > 0) {
			putValue(SMALL_ICON, new ImageIcon(CommandAction.class.getResource(iconPath)));
		}
	}

	public String name() {
		return (String)getValue(NAME);
	}

	public Icon icon() {
		return (Icon)getValue(SMALL_ICON);
	}

	public String helpText() {
		// Null unless a subclass puts SHORT_DESCRIPTION.
		return (String)getValue(SHORT_DESCRIPTION);
	}

	public void execute() {
		// Clicks and execute() run the same actionPerformed code, with this action as the event
		// source.
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name()));
	}

	public boolean isSelected() {
		return false;
	}

	public void updateStatus() {
	}
}
