package eltabex.io.fds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One FDS namelist record: its spec, the values set (in rendering order), the properties the spec
 * does not know and the comment after the closing '/'.
 */
public class FDSRecord implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final FDSRecordSpec d_spec;
	/** When set, a key the spec lacks gets a field instead of being refused. */
	private final boolean d_autoCreateFields;
	/**
	 * Insertion order is the rendering order. Setting an existing key keeps its place; removing a
	 * key and setting it again moves it to the end.
	 */
	private Map<String, Object> d_props = new LinkedHashMap<String, Object>();
	private List<UnknownProp> d_unknownProps = new ArrayList<UnknownProp>();
	private String d_comment = null;

	public FDSRecord(FDSRecordSpec spec, boolean autoCreateFields) {
		d_spec = spec;
		d_autoCreateFields = autoCreateFields;
	}

	public String getType() {
		return d_spec.recordType;
	}

	public FDSRecordSpec getSpec() {
		return d_spec;
	}

	public String getComment() {
		return d_comment;
	}

	public void setComment(String comment) {
		d_comment = comment;
	}

	/**
	 * This is the live map: changes made through it skip the field checks and default handling of
	 * setValue.
	 */
	public Map<String, Object> getProperties() {
		return d_props;
	}

	public boolean contains(String key) {
		return d_props.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// Unchecked: a wrong T fails only where the caller assigns the result, with a
		// ClassCastException.
		return (T)d_props.get(key);
	}

	/**
	 * With checkRequired set, an absent key gives the field's FDS default.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, boolean checkRequired) {
		Object val = d_props.get(key);
		// setValue never stores null, so null here means absent. A key the spec lacks still gives
		// null.
		if (val == null && checkRequired) {
			FDSRecordSpec.Field<?> field = d_spec.fields.get(key);
			if (field != null) val = field.getDefault();
		}
		return (T)val;
	}

	public String getString(String key) {
		return (String)get(key);
	}

	/**
	 * Stores the value; <code>null</code> removes the key.
	 */
	public void setValue(String key, Object value) {
		setValue(key, value, true);
	}

	/**
	 * Without force, a value equal to the field's FDS default is not stored (it needs not be
	 * written).
	 */
	public void setValue(String key, Object value, boolean force) {
		FDSRecordSpec.Field<?> field = d_spec.fields.get(key);
		if (field == null) {
			if (!d_autoCreateFields)
				throw new IllegalArgumentException("Record " + getType() + " has no field " + key + ".");
			// The new string field, with no default, is added to the spec itself, so every record
			// sharing that spec object knows the key afterwards.
			field = new FDSRecordSpec.StringFld(key, null);
			d_spec.addField(field);
		}
		// null removes the key even with force.
		if (value == null || (!force && field.isDefault(value)))
			d_props.remove(key);
		else
			d_props.put(key, value);
	}

	/**
	 * A copy with its own values, so setting a value on it leaves this record as it is.
	 */
	@Override
	public FDSRecord clone() {
		try {
			FDSRecord copy = (FDSRecord)super.clone();
			// Only the map and the list are new. The values, the UnknownProp objects and the spec
			// are shared with the original.
			copy.d_props = new LinkedHashMap<String, Object>(d_props);
			copy.d_unknownProps = new ArrayList<UnknownProp>(d_unknownProps);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean empty() {
		// The comment does not count, so a record holding only a comment is empty.
		return d_props.isEmpty() && d_unknownProps.isEmpty();
	}

	public void addUnknownProp(String key, List<String> values) {
		d_unknownProps.add(new UnknownProp(key, values));
	}

	public Iterable<UnknownProp> getUnknownProps() {
		return d_unknownProps;
	}

	/**
	 * Keys set only in <code>other</code>, and keys set in both with other values.
	 */
	public DiffResult diff(FDSRecord other) {
		DiffResult res = new DiffResult();
		// Only other's keys are walked: keys set only in this record are reported in neither list.
		for (Map.Entry<String, Object> e : other.d_props.entrySet()) {
			if (!d_props.containsKey(e.getKey()))
				res.additional.add(e.getKey());
			else if (!d_props.get(e.getKey()).equals(e.getValue()))
				res.different.add(e.getKey());
		}
		return res;
	}

	public static class DiffResult {
		public final Collection<String> additional = new ArrayList<String>();
		public final Collection<String> different = new ArrayList<String>();
	}

	/**
	 * A property the spec does not know, kept as written: the key with any subscripts, and the raw
	 * values (<code>null</code> for an empty one).
	 */
	public static class UnknownProp implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String key;
		public final List<String> values;

		public UnknownProp(String key, List<String> values) {
			this.key = key;
			this.values = values;
		}

		public String render() {
			return key + "=" + renderVal();
		}

		public String renderVal() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < values.size(); i++) {
				// A null value leaves nothing between its commas, so the values "1", null, "3"
				// render as 1,,3.
				if (i > 0) sb.append(',');
				if (values.get(i) != null) sb.append(values.get(i));
			}
			return sb.toString();
		}
	}
}
