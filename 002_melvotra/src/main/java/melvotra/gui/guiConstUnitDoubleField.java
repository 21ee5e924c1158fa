package melvotra.gui;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.ValueRange;

/**
 * A UnitDouble field in one given unit.
 */
public class guiConstUnitDoubleField extends guiUnitDoubleField {
	public guiConstUnitDoubleField(Unit unit) {
		super(unit);
	}

	public guiConstUnitDoubleField(Unit unit, ValueRange<UnitDouble> range) {
		super(unit, range);
	}

	/**
	 * The range is given in the unit.
	 */
	public guiConstUnitDoubleField(Unit unit, DoubleVR range) {
		super(unit, range);
	}

	/**
	 * value is in the unit; setting it does not count as an edit.
	 */
	public guiConstUnitDoubleField(Unit unit, double value, DoubleVR range) {
		this(unit, range);
		setValue(value);
		setModified(false);
	}

	public guiConstUnitDoubleField(Unit unit, UnitDouble value) {
		super(unit);
		setValue(value);
		setModified(false);
	}

	public guiConstUnitDoubleField(Unit unit, UnitDouble value, ValueRange<UnitDouble> range) {
		// The range only affects validateData; the given value is not checked against it here.
		this(unit, value);
		setValueRange(range);
	}

	public Unit getUnit() {
		return getDisplayUnit();
	}

	/**
	 * The value shown is converted into the new unit.
	 */
	public void setUnit(Unit unit) {
		setDisplayUnit(unit);
	}
}
