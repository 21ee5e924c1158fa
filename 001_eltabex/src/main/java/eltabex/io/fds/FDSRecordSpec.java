package eltabex.io.fds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.Intl;

import melvotra.units.UnitDouble;

/**
 * The fields one FDS record type may hold: for each its value type, dimensions and FDS default.
 * Fields read one value token at a time and render a value back to "NAME=values" text.
 */
public class FDSRecordSpec implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Record type, as written after '&amp;'. */
	public final String recordType;

	/**
	 * Keyed by field name in the order fields were added. Adding a field under a name already
	 * present replaces it but keeps its old position, which the SURF and PART RGB fields of
	 * FDS5Const rely on.
	 */
	public final Map<String, Field<?>> fields = new LinkedHashMap<String, Field<?>>();

	public FDSRecordSpec(String recordType) {
		this.recordType = recordType;
	}

	public void addField(Field<?> field) {
		fields.put(field.name, field);
	}

	/**
	 * Base of all fields. A scalar field has one element with index 1; element checkers of list
	 * and array fields have a <code>null</code> name.
	 */
	public static abstract class Field<T> implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String name;
		/** FDS default of the field (or of each element, for an element checker). */
		public final T initialValue;

		protected Field(String name, T initialValue) {
			this.name = name;
			this.initialValue = initialValue;
		}

		public int[] getDimensions() {
			return new int[] {1};
		}

		/** FDS indices start at 1. */
		public int[] getIndexOffsets() {
			// One offset per dimension, all 1: a 20 x 20 array gives {1, 1}, a scalar gives {1}.
			int[] offsets = new int[getDimensions().length];
			Arrays.fill(offsets, 1);
			return offsets;
		}

		public T newInitialValue() {
			return initialValue;
		}

		/** Value that stands for the field when it is not given. */
		public Object getDefault() {
			return initialValue;
		}

		/**
		 * Parses one value token into the value; an empty token (<code>null</code>) leaves it.
		 */
		public T set(T current, int[] index, String token) {
			// A null token keeps current unchanged; otherwise the old value is replaced, not
			// merged.
			return token == null ? current : parse(token, name);
		}

		/** Parses a token given for the field <code>fieldName</code>. */
		T parse(String token, String fieldName) {
			// Any runtime failure of the typed parse, such as a NumberFormatException, is rethrown
			// as an IllegalArgumentException naming token and field. Element checkers have no
			// name, so list and array fields pass their own.
			try {
				return parse(token);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(String.format(Intl.__("Invalid value, %1$s, for field %2$s."), token, fieldName), e);
			}
		}

		protected abstract T parse(String token);

		/** Unit of the field's values in the FDS file, or <code>null</code>. */
		public Unit getUnit() {
			return null;
		}

		public boolean isDefault(Object value) {
			// A field without a default, or a missing value, never counts as default.
			Object def = getDefault();
			if (def == null || value == null) return false;
			if (value instanceof UnitDouble) {
				UnitDouble ud = (UnitDouble)value;
				// Compared in the field's unit when both units are known and compatible, otherwise
				// as the raw stored numbers.
				double v = ud.getUnit() != null && getUnit() != null && ud.isCompatible(getUnit())
					? ud.getValue(getUnit()) : ud.getValueNoUnit();
				double d = def instanceof UnitDouble ? ((UnitDouble)def).getValueNoUnit() : ((Number)def).doubleValue();
				// Relative tolerance of 1e-9, at least 1e-9 absolute: for d = 101325 values within
				// about 1.0e-4 match, for d = 0 only within 1e-9.
				return Math.abs(v - d) <= 1e-9 * Math.max(1.0, Math.abs(d));
			}
			// Numbers of different types compare by value, so Integer 2 matches Double 2.0.
			if (value instanceof Number && def instanceof Number)
				return ((Number)value).doubleValue() == ((Number)def).doubleValue();
			return def.equals(value);
		}

		/**
		 * "NAME=values", or an empty string when there is nothing to write.
		 */
		public String render(FDSRenderProps props, Object value) {
			// An empty rendering means nothing to write, so the field is left out instead of
			// written as "NAME=".
			if (value instanceof FDSArray) return renderArray(props, (FDSArray<?>)value);
			String v = value instanceof List ? renderElems(props, (List<?>)value) : renderElem(props, value);
			return v.length() == 0 ? "" : name + "=" + v;
		}

		/**
		 * A one-dimensional array is written as a list. Higher dimensions are written one run of
		 * the first (fastest) index at a time, e.g. "MATL_ID(1:2,1)='A','B'".
		 */
		private String renderArray(FDSRenderProps props, FDSArray<?> arr) {
			int[] dims = arr.getDimensions();
			if (dims.length == 1) {
				String v = renderElems(props, Arrays.asList(((FDSArray<Object>)arr).toFlatArray(new Object[arr.getTotalLength()])));
				return v.length() == 0 ? "" : name + "=" + v;
			}
			StringBuilder sb = new StringBuilder();
			int[] ix = new int[dims.length];
			// One run per combination of the later indices: a 20 x 20 array has 20 runs of 20.
			int runs = arr.getTotalLength() / dims[0];
			for (int r = 0; r < runs; r++) {
				// Turns run number r into indices 1..n-1, lowest fastest: for dimensions {2, 3,
				// 4}, r = 5 gives ix[1] = 2 and ix[2] = 1.
				int rest = r;
				for (int d = 1; d < dims.length; d++) {
					ix[d] = rest % dims[d];
					rest /= dims[d];
				}
				List<Object> run = new ArrayList<Object>();
				for (int i = 0; i < dims[0]; i++) {
					ix[0] = i;
					run.add(arr.get(ix));
				}
				String v = renderElems(props, run);
				// Runs with nothing set are skipped, and no separator is written for them.
				if (v.length() == 0) continue;
				if (sb.length() > 0) sb.append(props.getFieldSep());
				// The range ends at the last set element, 1-based; unset elements before it render
				// empty, e.g. only the third set gives "(1:3,1)=,,'X'".
				sb.append(name).append("(1:").append(lastNonNull(run) + 1);
				for (int d = 1; d < dims.length; d++) sb.append(',').append(ix[d] + 1);
				sb.append(")=").append(v);
			}
			return sb.toString();
		}

		private static int lastNonNull(List<?> elems) {
			// -1 when all elements are null or the list is empty.
			int last = elems.size() - 1;
			while (last >= 0 && elems.get(last) == null) last--;
			return last;
		}

		/** Values up to the last one set; values not set in between are left empty. */
		protected String renderElems(FDSRenderProps props, List<?> elems) {
			// With last = -1 the loop does not run and the empty string is returned.
			int last = lastNonNull(elems);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= last; i++) {
				if (i > 0) sb.append(',');
				sb.append(renderElem(props, elems.get(i)));
			}
			return sb.toString();
		}

		public String renderElem(FDSRenderProps props, Object v) {
			if (v == null) return "";
			// Quotes inside are doubled: O'Brien becomes 'O''Brien'.
			if (v instanceof String) return "'" + ((String)v).replace("'", "''") + "'";
			if (v instanceof Boolean) return ((Boolean)v).booleanValue() ? ".TRUE." : ".FALSE.";
			// Integral types are written as they are; other numbers go through the props' double
			// format.
			if (v instanceof Integer || v instanceof Long || v instanceof Short) return v.toString();
			if (v instanceof Number) return props.renderDouble(((Number)v).doubleValue());
			if (v instanceof UnitDouble) {
				UnitDouble ud = (UnitDouble)v;
				Unit unit = getUnit();
				// Converted to the field's unit only when both units are known and compatible;
				// otherwise the raw stored number is written.
				if (unit != null && ud.getUnit() != null && ud.isCompatible(unit))
					return props.renderDouble(ud.getValue(unit));
				return props.renderDouble(ud.getValueNoUnit());
			}
			return "'" + v.toString() + "'";
		}
	}

	public static class StringFld extends Field<String> {
		private static final long serialVersionUID = 1L;

		public StringFld(String name, String initialValue) {
			super(name, initialValue);
		}

		/** Drops the quotes, and un-doubles quotes inside. */
		@Override
		protected String parse(String token) {
			// Only a token of two or more characters starting and ending with the same quote is
			// unquoted: 'it''s' gives it's. Anything else, such as a lone quote, is returned
			// unchanged.
			if (token.length() >= 2) {
				char q = token.charAt(0);
				if ((q == '\'' || q == '"') && token.charAt(token.length() - 1) == q)
					return token.substring(1, token.length() - 1).replace("" + q + q, "" + q);
			}
			return token;
		}
	}

	public static class DoubleFld extends Field<Double> {
		private static final long serialVersionUID = 1L;

		public DoubleFld(String name, Double initialValue) {
			super(name, initialValue);
		}

		@Override
		protected Double parse(String token) {
			return Double.valueOf(token);
		}
	}

	public static class IntFld extends Field<Integer> {
		private static final long serialVersionUID = 1L;

		public IntFld(String name, Integer initialValue) {
			super(name, initialValue);
		}

		@Override
		protected Integer parse(String token) {
			return Integer.valueOf(token);
		}
	}

	/** Booleans are read by their first letter: T, .TRUE., F, .FALSE. */
	public static class BoolFld extends Field<Boolean> {
		private static final long serialVersionUID = 1L;

		public BoolFld(String name, Boolean initialValue) {
			super(name, initialValue);
		}

		@Override
		protected Boolean parse(String token) {
			// Dots are dropped and case ignored, so only the first letter decides: "t", "TRUE" and
			// ".True." all give true. Any other start throws, and the caller adds the field name.
			String t = token.replace(".", "").toUpperCase();
			if (t.startsWith("T")) return Boolean.TRUE;
			if (t.startsWith("F")) return Boolean.FALSE;
			throw new IllegalArgumentException(token);
		}
	}

	/** A number in the given (SI) unit, held as a {@link UnitDouble}. */
	public static class UnitDoubleFld extends Field<UnitDouble> {
		private static final long serialVersionUID = 1L;

		private final Unit d_unit;

		public UnitDoubleFld(String name, Double initialValue, Unit unit) {
			// A null default stays null, so such a field never counts as default.
			super(name, initialValue == null ? null : new UnitDouble(initialValue, unit));
			d_unit = unit;
		}

		@Override
		public Unit getUnit() {
			return d_unit;
		}

		@Override
		protected UnitDouble parse(String token) {
			// The number is taken in the field's FDS unit, e.g. "74" for a Celsius field means 74
			// °C.
			return new UnitDouble(Double.parseDouble(token), d_unit);
		}
	}

	/**
	 * A list of any length; absent elements are <code>null</code>.
	 */
	public static class ListFld<T> extends Field<List<T>> {
		private static final long serialVersionUID = 1L;

		public final Field<T> elementChecker;

		public ListFld(String name, Field<T> elementChecker) {
			super(name, null);
			this.elementChecker = elementChecker;
		}

		@Override
		public int[] getDimensions() {
			// A large bound standing for no fixed length; set only checks that the index is at
			// least 1.
			return new int[] {Integer.MAX_VALUE / 2};
		}

		@Override
		public List<T> newInitialValue() {
			return new ArrayList<T>();
		}

		/** Not given, a list has no values. */
		@Override
		public Object getDefault() {
			return new ArrayList<T>();
		}

		@Override
		public List<T> set(List<T> current, int[] index, String token) {
			// Only the first index is used, 1-based. Zero or below is rejected; there is no upper
			// bound, and the list is padded with nulls up to the index even for a null token:
			// setting element 3 of an empty list gives [null, null, x].
			int i = index[0] - 1;
			if (i < 0) throw new IllegalArgumentException(String.format(Intl.__("Index %1$s is out of range for field %2$s."), index[0], name));
			while (current.size() <= i) current.add(null);
			if (token != null) current.set(i, elementChecker.parse(token, name));
			return current;
		}

		@Override
		protected List<T> parse(String token) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Unit getUnit() {
			return elementChecker.getUnit();
		}

		@Override
		public String renderElem(FDSRenderProps props, Object v) {
			return elementChecker.renderElem(props, v);
		}
	}

	/**
	 * A fixed-size array of one or more dimensions; absent elements are <code>null</code>.
	 */
	public static class ArrayFld<T> extends Field<FDSArray<T>> {
		private static final long serialVersionUID = 1L;

		public final Field<T> elementChecker;
		public final int[] dimensions;

		public ArrayFld(String name, Field<T> elementChecker, int... dimensions) {
			super(name, null);
			this.elementChecker = elementChecker;
			this.dimensions = dimensions;
		}

		@Override
		public int[] getDimensions() {
			// A copy, so callers cannot change the dimensions this field checks against.
			return dimensions.clone();
		}

		@Override
		public FDSArray<T> newInitialValue() {
			return new FDSArray<T>(dimensions.clone());
		}

		@Override
		public FDSArray<T> set(FDSArray<T> current, int[] index, String token) {
			int[] ix = new int[index.length];
			for (int d = 0; d < index.length; d++) {
				ix[d] = index[d] - 1;
				// Every index must be 1-based and within its dimension, e.g. MATL_ID(21,1) fails
				// for 20 x 20. All are checked before anything is set, so a bad index leaves the
				// array unchanged.
				if (ix[d] < 0 || ix[d] >= dimensions[d])
					throw new IllegalArgumentException(String.format(Intl.__("Index %1$s is out of range for field %2$s."), Arrays.toString(index), name));
			}
			if (token != null) current.set(elementChecker.parse(token, name), ix);
			return current;
		}

		@Override
		protected FDSArray<T> parse(String token) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Unit getUnit() {
			return elementChecker.getUnit();
		}

		@Override
		public String renderElem(FDSRenderProps props, Object v) {
			return elementChecker.renderElem(props, v);
		}
	}
}
