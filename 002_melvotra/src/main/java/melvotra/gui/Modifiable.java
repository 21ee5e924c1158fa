package melvotra.gui;

/**
 * A component whose contents the user can change; the flag is cleared by whoever loads or saves
 * the contents.
 */
public interface Modifiable {
	public boolean isModified();
	/**
	 * false marks the contents as matching what was last loaded or saved.
	 */
	public void setModified(boolean modified);
}
