package melvotra.gui;

public class guiTextField extends guiValueField<String> {
	public guiTextField() {
		super();
		// Empty text is a valid entry.
		setEmptyAllowed(true);
	}

	public guiTextField(String text) {
		this();
		setText(text);
	}

	/**
	 * The text as typed, untrimmed.
	 */
	public String getValue() {
		// Unlike the base class, aliases are ignored and an empty field gives "", not null.
		return getText();
	}

	protected String parse(String text) {
		return text;
	}

	protected String format(String value) {
		return value;
	}
}
