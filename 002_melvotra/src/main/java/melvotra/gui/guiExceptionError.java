package melvotra.gui;

/**
 * Reports an exception: its message, or its name when it has none.
 */
public class guiExceptionError implements guiError {
	private final Exception d_exception;

	public guiExceptionError(Exception e) {
		d_exception = e;
	}

	public String getMessage() {
		String msg = d_exception.getMessage();
		// Without a message, toString gives the class name, so there is always some text.
		return msg != null ? msg : d_exception.toString();
	}
}
