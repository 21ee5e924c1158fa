package melvotra.gui;

/**
 * A component that can check its own entries.
 */
public interface Validateable {
	/**
	 * @param showMsg show a message describing the first invalid entry
	 * @param alterUI move the focus to the first invalid entry
	 * @return whether all entries are valid
	 */
	public boolean validateData(boolean showMsg, boolean alterUI);
}
