package melvotra.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import melvotra.util.DoubleVR;

public class guiDoubleField extends guiValueField<Double> {
	public guiDoubleField() {
		this(DoubleVR.unbounded());
	}

	public guiDoubleField(double value) {
		this(value, DoubleVR.unbounded());
	}

	public guiDoubleField(DoubleVR range) {
		super();
		setValueRange(range);
		// A number field starts at 0 until it is given a value.
		setValue(0.0);
		setModified(false);
	}

	public guiDoubleField(double value, DoubleVR range) {
		this(range);
		setValue(value);
		setModified(false);
	}

	public void setValue(double value) {
		setValue(Double.valueOf(value));
	}

	protected Double parse(String text) {
		return Double.valueOf(text);
	}

	protected String format(Double value) {
		return formatDouble(value);
	}

	/**
	 * Up to ten decimals in plain notation for moderate magnitudes, otherwise scientific; in the
	 * form Double.valueOf reads back.
	 */
	public static String formatDouble(double d) {
		// US symbols keep the decimal mark '.' whatever the default locale, which Double.valueOf
		// needs.
		DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.US);
		double ad = Math.abs(d);
		if(Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
		// Plain output rounds to ten decimals. Example: 0.00012 gives "0.00012", 1e9 gives "1E9",
		// 0.00001 gives "1E-5".
		if(d == 0.0 || (ad >= 1e-4 && ad < 1e9)) {
			return new DecimalFormat("0.##########", sym).format(d);
		}
		return new DecimalFormat("0.#########E0", sym).format(d);
	}
}
