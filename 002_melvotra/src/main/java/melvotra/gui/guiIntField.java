package melvotra.gui;

import melvotra.util.IntVR;

public class guiIntField extends guiValueField<Integer> {
	public guiIntField() {
		this(IntVR.unbounded());
	}

	public guiIntField(int value) {
		this(value, IntVR.unbounded());
	}

	public guiIntField(IntVR range) {
		super();
		setValueRange(range);
		// A number field starts at 0 until it is given a value.
		setValue(0);
		setModified(false);
	}

	public guiIntField(int value, IntVR range) {
		this(range);
		setValue(value);
		setModified(false);
	}

	protected Integer parse(String text) {
		// Only whole numbers within the int range parse, so "1.0" or "3000000000" is an invalid
		// entry.
		return Integer.valueOf(text);
	}

	protected String format(Integer value) {
		return value.toString();
	}
}
