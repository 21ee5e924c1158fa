package melvotra.gui;

/**
 * Told when a guiStatusMessage changes.
 */
public interface guiStatusMessageListener {
	/**
	 * oldMessage is the text before the call; it may equal message.
	 */
	public void statusMessageChanged(String oldMessage, String message);
}
