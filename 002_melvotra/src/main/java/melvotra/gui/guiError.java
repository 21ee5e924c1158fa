package melvotra.gui;

/**
 * An error to report to the user (see Application.error).
 */
public interface guiError {
	/**
	 * The text shown to the user for this error.
	 */
	public String getMessage();
}
