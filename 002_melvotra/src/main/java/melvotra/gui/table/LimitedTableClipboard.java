package melvotra.gui.table;

import java.util.Set;

/**
 * Limits what may be pasted into a column to a set of values, matched by their text.
 */
public class LimitedTableClipboard<T> {
	private final Set<T> d_allowed;

	public LimitedTableClipboard(Set<T> allowed) {
		d_allowed = allowed;
	}

	/**
	 * @return the allowed value whose text is the given text, or null if there is none
	 */
	public T valueOf(String text) {
		for(T v : d_allowed) {
			if(v != null && v.toString().equals(text)) return v;
		}
		return null;
	}
}
