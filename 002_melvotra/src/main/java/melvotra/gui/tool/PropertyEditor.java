package melvotra.gui.tool;

/**
 * A tool whose properties the user can edit (ToolManager's properties action).
 */
public interface PropertyEditor {
	/**
	 * Called by ToolManager's properties action; takes no arguments, so the tool holds whatever it
	 * edits.
	 */
	public void editProperties();
}
