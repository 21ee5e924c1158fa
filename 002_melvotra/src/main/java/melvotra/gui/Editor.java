package melvotra.gui;

/**
 * A part of the application that brings its own commands (see Application.addEditor).
 */
public interface Editor {
	/**
	 * Command.merge treats commands with equal names as the same command.
	 */
	public Command[] getCommands();
}
