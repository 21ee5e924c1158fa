/*
 * Reads the PLOT3D quantity list from a DUMP record and sets the container's single Plot3d to the
 * resolved measurements and a velocity sign. A record with no quantity array leaves Plot3d
 * untouched.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Plot3d;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

public class Plot3dParser extends AFDS5Parser {

	public Plot3dParser(FDS5ParsingInfo ps) {
		super(ps);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("DUMP");
	}

	@Override
	public void getUnsupportedFields(String recType, Set<String> forGroup) {}

	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {

		FDSArray quantities = rec.getArray("PLOT3D_QUANTITY", true);
		if (quantities == null) {
			return true;
		}

		FDSArray specIDs = rec.getArray("PLOT3D_SPEC_ID", true);
		FDSArray partIDs = rec.getArray("PLOT3D_PART_ID", true);
		FDSArray velComps = rec.getArray("PLOT3D_VELO_INDEX", true);

		List<Measurement> dataMsrs = new ArrayList<>(5);

		Measurements.VelocitySign velSign = Measurements.VelocitySign.ALWAYS_POSITIVE;

		// at most five data components are read
		for (int i = 0; i < Math.min(quantities.getTotalLength(), 5); i++) {
			String qty = (String)quantities.get(i);
			if (qty == null) { continue; }

			// The species, particle and velocity-index arrays are read at the same index as the
			// quantity. An array that is absent gives null for every index.
			String specID = (specIDs != null) ? (String)specIDs.get(i) : null;
			String partID = (partIDs != null) ? (String)partIDs.get(i) : null;
			Integer velComp = (velComps != null) ? (Integer)velComps.get(i) : null;

			// The species ID is tried first, and the particle ID only when the species lookup
			// finds nothing.
			Measurement msr = getMeasurementMap().getMeasurement(qty, specID);
			if (msr == null) {
				msr = getMeasurementMap().getMeasurement(qty, partID);
			}


			// A measurement that fails canOutputAll(64) is left out with a warning. A quantity
			// that resolves to nothing is dropped without a warning.
			if (msr != null && !msr.canOutputAll(64)) {
				addWarning(rec,
						String.format(Intl.__("Quantity %s is invalid for output."), qty),
						Intl.__("Quantity ignored")
				);
			} else if (msr != null) {
				dataMsrs.add(msr);

				if (msr.equals(Measurements.VELOCITY)) {
					// Only a velocity entry reads its velocity index. If velocity appears more
					// than once, the last one decides, and with none the sign stays
					// ALWAYS_POSITIVE.
					velSign = parseVelocitySign(rec, velComp);
				}
			}

		}

		Plot3d p3d = getContainer().getPlot3d();
		// Any previous list is replaced, so a later DUMP record that has quantities overrides the
		// earlier one.
		p3d.setMeasurements(dataMsrs);
		p3d.setVelocitySign(velSign);

		flagObjectAdded(p3d);

		return true;
	}
}
