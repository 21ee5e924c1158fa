package melvotra.gui;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.ValueRange;

/**
 * A field for a UnitDouble, typed and shown as a number in the display unit.
 */
public class guiUnitDoubleField extends guiValueField<UnitDouble> {
	/**
	 * The unit the text is typed and shown in; each value carries its own unit.
	 */
	private Unit d_unit;

	public guiUnitDoubleField(Unit unit) {
		this(unit, UnitDoubleVR.unbounded());
	}

	public guiUnitDoubleField(Unit unit, ValueRange<UnitDouble> range) {
		super();
		d_unit = unit;
		setValueRange(range);
		// A number field starts at 0 until it is given a value.
		setValue(0.0);
		setModified(false);
	}

	/**
	 * The range is given in the display unit.
	 */
	public guiUnitDoubleField(Unit unit, DoubleVR range) {
		this(unit, UnitDoubleVR.from(range, unit));
	}

	public guiUnitDoubleField(double value, Unit unit) {
		this(unit);
		setValue(value);
		setModified(false);
	}

	/**
	 * The range is given in the unit.
	 */
	public guiUnitDoubleField(double value, DoubleVR range, Unit unit) {
		this(unit, range);
		setValue(value);
		setModified(false);
	}

	public guiUnitDoubleField(UnitDouble value) {
		this(value.getUnit());
		setValue(value);
		setModified(false);
	}

	public guiUnitDoubleField(UnitDouble value, ValueRange<UnitDouble> range) {
		this(value);
		setValueRange(range);
	}

	public Unit getDisplayUnit() {
		return d_unit;
	}

	protected void setDisplayUnit(Unit unit) {
		// The value is read in the old unit before the switch. When compatible, it is shown again
		// in the new unit, e.g. 1000 in metres as 1 in kilometres. Otherwise the text stays and is
		// read in the new unit.
		UnitDouble v = getValue();
		d_unit = unit;
		if(v != null && v.isCompatible(unit)) setValue(v);
	}

	/**
	 * @param value in the display unit
	 */
	public void setValue(double value) {
		setValue(new UnitDouble(value, d_unit));
	}

	protected UnitDouble parse(String text) {
		// The number typed is taken to be in the display unit.
		return new UnitDouble(Double.parseDouble(text), d_unit);
	}

	protected String format(UnitDouble value) {
		return guiDoubleField.formatDouble(value.getValue(d_unit));
	}
}
