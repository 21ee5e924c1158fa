package melvotra.gui;

/**
 * A menu item that runs a Command.
 */
public interface CmdMenuItemInterface {
}
