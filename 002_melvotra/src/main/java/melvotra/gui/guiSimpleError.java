/*
 * Holds a fixed error message supplied at construction.
 */
package melvotra.gui;

public class guiSimpleError implements guiError {
	private String d_message;

	public guiSimpleError(String message) {
		d_message = message;
	}

	public String getMessage() {
		return d_message;
	}

}
