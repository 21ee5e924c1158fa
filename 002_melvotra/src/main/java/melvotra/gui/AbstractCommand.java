package melvotra.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A command with a name and an icon loaded from a path relative to melvotra/gui (null or "" for
 * none). Enabled and not selected by default.
 */
public abstract class AbstractCommand implements Command {
	private final String d_name;
	private final Icon d_icon;
	/**
	 * Set by execute() when the commands chained after this one must not run.
	 */
	protected boolean d_breakCommandChain;

	public AbstractCommand(String name, String iconPath) {
		d_name = name;
		// getResource resolves a relative path against the melvotra/gui package, and a leading
		// slash makes it start at the classpath root.
		d_icon = (iconPath == null || iconPath.length() == 0)
			? null : new ImageIcon(AbstractCommand.class.getResource(iconPath));
	}

	public String name() {
		return d_name;
	}

	public Icon icon() {
		return d_icon;
	}

	public String helpText() {
		return d_name;
	}

	public void execute() {
		// Each run clears any break left from the previous run; an override that skips super keeps
		// the old value.
		d_breakCommandChain = false;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isSelected() {
		return false;
	}

	public void updateStatus() {
	}
}
