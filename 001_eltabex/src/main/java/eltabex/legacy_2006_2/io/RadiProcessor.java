/*
 * Copies the fields of a RADI record onto the RadiRecord already held by the container's RADI
 * manager, instead of building a new one. Integer fields are parsed from their text and truncated,
 * boolean fields go through Boolean.parseBoolean, and number fields are wrapped in a UnitDouble
 * with a unit from FdsSISystem. Fields absent from the record are left as they were. On cast,
 * number-format or null errors, the stack trace is printed and process returns false instead of
 * throwing.
 */
package eltabex.legacy_2006_2.io;

import java.util.HashSet;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.RadiRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Processes RADI records.
 * 
 * 
 */
public class RadiProcessor extends AFDSRecordProcessor {

	private static final Set FIELDS = new HashSet(15);

	static {
		// put all the FDS fields known at this time here
		RadiProcessor.FIELDS.add("ANGLE_INCREMENT");
		RadiProcessor.FIELDS.add("CH4_BANDS");
		RadiProcessor.FIELDS.add("KAPPA0");
		RadiProcessor.FIELDS.add("NMIEANG");
		RadiProcessor.FIELDS.add("NUMBER_RADIATION_ANGLES");
		RadiProcessor.FIELDS.add("PATH");
		RadiProcessor.FIELDS.add("RADTMP");
		RadiProcessor.FIELDS.add("TIME_STEP_INCREMENT");
		RadiProcessor.FIELDS.add("WIDE_BAND_MODEL");
	}

	public RadiProcessor(FDSParsingInfo info) {
		super(info);
	}

	@Override
	public boolean process(FDSInputRecord cur) throws FDSRecordFormatException {
		// make sure we are dealing with the proper input type record
		if (!cur.getType().equalsIgnoreCase("RADI"))
			return false;

		// a flag for error status
		boolean errorOccurred = false;

		try {
			// Values are written straight into the manager's existing record, so fields set before
			// a failure stay set.
			RadiRecord rad = getContainer().getRadiManager()
					.get(null);

			// //////////////////////////////////////////////////////////////////
			// Integer Quantities
			// //////////////////////////////////////////////////////////////////

			this.readInt(rad, cur, "ANGLE_INCREMENT");
			this.readInt(rad, cur, "NMIEANG");
			this.readInt(rad, cur, "NUMBER_RADIATION_ANGLES");
			this.readInt(rad, cur, "TIME_STEP_INCREMENT");

			// //////////////////////////////////////////////////////////////////
			// Boolean Quantities
			// //////////////////////////////////////////////////////////////////

			this.readBool(rad, cur, "CH4_BANDS");
			this.readBool(rad, cur, "WIDE_BAND_MODEL");

			// //////////////////////////////////////////////////////////////////
			// Double Quantities
			// //////////////////////////////////////////////////////////////////

			UnitSystem unitSystem = FdsSISystem.getInstance();

			this.readNumber(rad, cur, "KAPPA0", unitSystem.getKappa0Unit());
			this.readNumber(rad, cur, "PATH", unitSystem.getLengthUnit());
			this.readNumber(rad, cur, "RADTMP", unitSystem.getTempUnit());

			// done
			flagPyroTypeAffected(RadiRecord.class);

		} catch (ClassCastException cce) {
			cce.printStackTrace();
			errorOccurred = true;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			errorOccurred = true;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			errorOccurred = true;
		}

		// false here means a caught parse error for a RADI record; records of other types also
		// return false above.
		return !errorOccurred;
	}

	private RadiRecord readInt(RadiRecord cur, FDSInputRecord record,
			String field) {
		Object o = record.getValue(field);

		if (o != null) {
			// The text is parsed as a double and then cast, so both "3" and "3.9" store 3.
			cur.set(field, (int) Double.parseDouble(o.toString()));
		}

		return cur;
	}

	private RadiRecord readBool(RadiRecord cur, FDSInputRecord record,
			String field) {
		Object o = record.getValue(field);

		if (o != null) {
			// parseBoolean yields true only for "true" in any case; any other text stores false.
			cur.set(
				field,
				Boolean.parseBoolean(
					o.toString()
				)
			);
		}

		return cur;
	}

	private RadiRecord readNumber(RadiRecord cur, FDSInputRecord record,
			String field, Unit unit) {
		Object o = record.getValue(field);

		if (o != null) {
			// Text that is not a number throws NumberFormatException, which process catches.
			double value = Double.parseDouble(o.toString());
			cur.set(field, new UnitDouble(value, unit));
		}

		return cur;
	}

	@Override
	public void done() throws FDSRecordFormatException {
		// nothing to do
	}

	@Override
	public String getFDSTypeParsed() {
		return "RADI";
	}

}
