package melvotra.gui;

/**
 * Told when an entry of an MRUMenu is chosen.
 */
public interface MRUListener {
	/**
	 * @param index position of the entry in the list
	 * @param filename the entry
	 * @return whether the file was opened
	 */
	public boolean itemSelected(int index, String filename);
}
