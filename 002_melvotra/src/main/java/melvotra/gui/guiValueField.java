package melvotra.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melvotra.Intl;
import melvotra.util.ValueRange;

/**
 * A text field that holds a value of type T. The text is parsed on getValue and checked against
 * an optional range by validateData. An empty field gives null and is valid only when empty
 * entries are allowed; alias texts (see aliasValue) stand for fixed values.
 */
public abstract class guiValueField<T> extends JTextField implements Modifiable, Validateable {
	/**
	 * The document listener sets this on every change, including setText from code, which then
	 * restores it.
	 */
	private boolean d_modified = false;
	private boolean d_emptyAllowed = false;
	private boolean d_autoValidate = false;
	private ValueRange<T> d_range;
	/**
	 * Kept in insertion order, so for a value with several texts the first added is the one
	 * setValue shows.
	 */
	private final Map<String, T> d_aliases = new LinkedHashMap<String, T>();

	public guiValueField() {
		super();
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { d_modified = true; }
			public void removeUpdate(DocumentEvent e) { d_modified = true; }
			public void changedUpdate(DocumentEvent e) { d_modified = true; }
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Temporary focus losses, as to a menu or another window, do not trigger a check.
				// The message is shown but the focus is left where it went.
				if(d_autoValidate && !e.isTemporary()) validateData(true, false);
			}
		});
	}

	/**
	 * Text the program loads into the field is no edit: only the user's typing marks it modified.
	 */
	public void setText(String text) {
		boolean modified = d_modified;
		super.setText(text);
		d_modified = modified;
	}

	/**
	 * @throws Exception (e.g. NumberFormatException) when the text is not a value
	 */
	protected abstract T parse(String text) throws Exception;

	protected abstract String format(T value);

	public T getValue() {
		String text = getText().trim();
		// Aliases are looked up before parsing, so an alias wins even over text that would parse.
		if(d_aliases.containsKey(text)) return d_aliases.get(text);
		if(text.length() == 0) return null;
		try {
			return parse(text);
		}catch(Exception e) {
			// Text that does not parse also gives null, as empty text does, so null alone does not
			// tell which.
			return null;
		}
	}

	public void setValue(T value) {
		for(Map.Entry<String, T> e : d_aliases.entrySet()) {
			// Values are matched with equals. A value with no alias is formatted, and null shows
			// as empty.
			if(value == null ? e.getValue() == null : value.equals(e.getValue())) {
				setText(e.getKey());
				return;
			}
		}
		setText(value == null ? "" : format(value));
	}

	/**
	 * Each of the texts stands for value; the first is shown for it.
	 */
	public void aliasValue(T value, String[] texts) {
		for(String t : texts) {
			// Texts are trimmed because getValue trims before looking them up. A text given twice
			// keeps its last value.
			d_aliases.put(t.trim(), value);
		}
	}

	public void addSpecialValue(String text, T value) {
		aliasValue(value, new String[] {text});
	}

	public boolean isEmpty() {
		return getText().trim().length() == 0;
	}

	public void setEmptyAllowed(boolean allowed) {
		d_emptyAllowed = allowed;
	}

	public ValueRange<T> getValueRange() {
		return d_range;
	}

	public void setValueRange(ValueRange<T> range) {
		d_range = range;
	}

	/**
	 * When set, the entry is checked whenever the field loses the focus.
	 */
	public void setAutoValidate(boolean autoValidate) {
		d_autoValidate = autoValidate;
	}

	public boolean isModified() {
		return d_modified;
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}

	public boolean validateData(boolean showMsg, boolean alterUI) {
		String text = getText().trim();
		// A disabled field is taken as it is, unless it is empty where a value is required.
		if(!isEnabled() && (text.length() > 0 || d_emptyAllowed)) return true;
		// An alias is valid even if its value lies outside the range.
		if(d_aliases.containsKey(text)) return true;

		String err = null;
		if(text.length() == 0) {
			if(d_emptyAllowed) return true;
			err = Intl.__("A value is required.");
		}else {
			T value = null;
			try {
				value = parse(text);
			}catch(Exception e) {
				err = String.format(Intl.__("The entry \"%s\" is invalid."), text);
			}
			// The range is checked only on text that parsed, and only when a range is set.
			if(err == null && d_range != null && !d_range.checkValue(value)) {
				err = String.format(Intl.__("The entry \"%s\" is out of range."), text);
			}
			// Parse and range errors both get the range hint.
			if(err != null && d_range != null) {
				err += "\n" + Intl.__("Please enter ") + d_range.describeRange() + ".";
			}
		}
		if(err == null) return true;

		if(showMsg) guiDialog.showInvalidEntryMessage(this, err);
		if(alterUI) {
			requestFocusInWindow();
			// Selecting all lets the user overwrite the bad entry at once.
			selectAll();
		}
		return false;
	}
}
