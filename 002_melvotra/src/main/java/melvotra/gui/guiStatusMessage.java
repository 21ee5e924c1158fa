package melvotra.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A status message that status bars show.
 */
public class guiStatusMessage {
	private String d_message = "";
	private final List<guiStatusMessageListener> d_listeners = new ArrayList<guiStatusMessageListener>();

	public guiStatusMessage() {
	}

	public void addStatusListener(guiStatusMessageListener l) {
		d_listeners.add(l);
	}

	public void removeStatusListener(guiStatusMessageListener l) {
		d_listeners.remove(l);
	}

	/**
	 * Listeners are told on every call, even when the text is unchanged. They are told from a
	 * copy, so they may remove themselves.
	 */
	public void setMessage(String message) {
		String old = d_message;
		d_message = message;
		for(guiStatusMessageListener l : new ArrayList<guiStatusMessageListener>(d_listeners)) {
			l.statusMessageChanged(old, message);
		}
	}
}
