package eltabex.legacy_2006_2.io;

import java.util.Vector;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.GasPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.PL3DManager;
import eltabex.legacy_2006_2.domain.PL3DRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
 * Parses PL3D records. Assumes that only one record exists.
 * 
 */
public class PL3DProcessor extends AFDSRecordProcessor {

	/**
	 * Parses a PL3D record, combining the QUANTITIES list with indexed QUANTITIES(n) entries into
	 * a single record.
	 */
	public PL3DProcessor(FDSParsingInfo info) {
		super(info);
	}

	/**
	 * Returns type "PL3D".
	 */
	@Override
	public String getFDSTypeParsed() {
		return "PL3D";
	}

	/**
	 * Parses the input <code>FDSInputRecord</code>.
	 * 
	 * @param cur
	 *            the input <code>FDSInputRecord</code> to be parsed
	 * @return true if this record processor parsed the record (in other
	 *         words, if <code>cur</code> was of type PL3D)
	 */
	@Override
	public boolean process(FDSInputRecord cur) throws FDSRecordFormatException {
		boolean error = false;
		FDSRecordFormatException exc = null;

		// make sure this record is of the proper type
		if (!("PL3D".equals(cur.getType())))
			return false;

		try {
			String quantity;

			// quantities that will appear in the record
			GasPhaseQuantitiesList all = new GasPhaseQuantitiesList();

			// set of items parsed from QUANTITIES

			Object o = cur.getValue("QUANTITIES");
			Vector temp;

			// QUANTITIES may be a list or a single string; a single string is wrapped as a
			// one-element list.
			if (o != null) {
				if (o instanceof Vector) {
					temp = (Vector) o;
				} else if (o instanceof String) {
					// QUANTITIES is a single String, not a vector of values
					o = o.toString();

					// create a new list of one value
					temp = new Vector();
					temp.add((String) o);
				} else {
					throw new FDSRecordFormatException(cur,
							"QUANTITIES must be a list containing only Strings.");
				}
			} else {
				temp = new Vector();
			}

			// Quantities (Strings)
			String[] quantitiesRead = new String[5];

			// Holds values from QUANTITIES(1) to QUANTITIES(5); slot i-1 stores index i.
			for (int i1 = 0; i1 < quantitiesRead.length; ++i1)
				quantitiesRead[i1] = null;

			// parse the QUANTITY fields first

			int n = 0;

			for (int i = 1; i <= 5; ++i) {
				o = cur.getValue("QUANTITIES(" + i + ")");

				if (o != null) {
					// get the quantity as a String
					quantity = (String) o;

					if (!all.contains(quantity)) {
						throw new FDSRecordFormatException(cur,
								quantity + " is not a valid Gas Phase Quantity.");
					}

					quantitiesRead[i - 1] = quantity;

					++n;
				}
			}

			// parse the QUANTITIES list

			assert temp != null;

			// Quantities (Strings)
			String[] quantities = new String[5];

			for (int i = 0; i < quantities.length; ++i)
				quantities[i] = null;

			// A list longer than five entries overflows the array; the
			// ArrayIndexOutOfBoundsException is reported as a generic format error.
			for (int i = 0; i < temp.size(); ++i) {
				quantity = (String) temp.get(i);

				if (!all.contains(quantity)) {
					throw new FDSRecordFormatException(cur,
							quantity + " is not a valid Gas Phase Quantity.");
				}

				quantities[i] = quantity;
			}

			// overwrite the quantities gained from the QUANTITIES list
			// accept the quantities that were explicitly defined
			for (int i = 0; i < quantitiesRead.length; ++i) {
				String t = quantitiesRead[i];

				if (t != null) {
					quantities[i] = t;
				}
			}

			// count how many non-null quantities
			int count = 0;

			for (int i = 0; i < quantities.length; ++i) {
				if (quantities[i] != null)
					++count;
			}

			// ////////////////////////////////////////////////////////////
			// at this point, we know that we can construct
			// the new quantity from the parsed parameters
			PL3DRecord pl3d = new PL3DRecord(null);
			pl3d.setEnabled(true);

			// if any quantities were specified,
			// replace the PL3D object's default quantities
			if (count > 0) {
				pl3d.clearQuantities();

				for (int i = 0; i < quantities.length; ++i) {
					String value = quantities[i];

					if (value != null)
						pl3d.addQuantity(value);
				}
			}

			pl3d.setDTSam(cur.extractDouble("DTSAM", FdsSISystem.getInstance()
					.getTimeUnit(), null, (UnitDoubleValueRange) PL3DRecord
					.getValueRange("DTSAM")));
			
			// import file properties
			
			Boolean writexyz = (Boolean) cur.getValue("WRITE_XYZ");
			if (writexyz != null) pl3d.setWriteXYZ(writexyz);
			
			PL3DManager pl3dManager = getContainer().getPL3DManager();
			// Replaces the manager's current record, so only one PL3D is kept and a later record
			// overrides earlier ones.
			pl3dManager.taskRemove(pl3dManager.getPL3DRecord(), pl3d).run();
			flagPyroTypeAffected(PL3DRecord.class);
		}

		catch (ClassCastException cce) {
			error = true;
		} catch (FDSRecordFormatException fe) {
			// Keeps the specific validation message; other failures become a generic format error.
			error = true;
			exc = fe;
		} catch (Exception e) {
			error = true;
		}

		if (error) {
			if (exc != null)
				throw exc;

			throw new FDSRecordFormatException(cur);
		}

		return true;
	}

	/**
	 * Signals that all records in the simulation have been processd. This
	 * method allows a record processor to make some post-processing changes
	 * to all the parsed information.
	 *
	 */
	@Override
	public void done() {}

}
