/*
 * Renders a Boundaries object as one BNDF record per measurement, plus at most one PROP record
 * they share. The PROP record holds the characteristic velocity for the pressure coefficient and
 * the gauge temperature for gauge heat flux. Only BNDF records for those two quantities get its
 * PROP_ID, and only when the matching value was actually stored.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

public class BoundariesRenderer extends AFDS5Renderer {
	private final MeasurementMap d_measurementMap;
	private final FDSNameMap d_nameMap;

	public BoundariesRenderer(MeasurementMap i_measurementMap, FDSNameMap i_nameMap) {
		d_measurementMap = i_measurementMap;
		d_nameMap = i_nameMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> o_aggInto) {
		o_aggInto.add(Boundaries.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer i_renderer, IPyroObject i_obj) {
		Boundaries b = (Boundaries) i_obj;
		boolean usePressCoeff = false;
		boolean useGaugeTemp = false;
		FDSRenderRecord prop = null;
		String propName = null;
		if (b.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT)
				||
				b.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX)) {
			prop = FDS5Const.newRenderRecord("PROP");

			if (b.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT)
					&&
					b.getPressCoeffCharVel() != null) {
				prop.setValue("CHARACTERISTIC_VELOCITY", b.getPressCoeffCharVel(), false);
				// The contains check confirms that setValue stored the value; the flag is set only
				// when it did.
				usePressCoeff = prop.contains("CHARACTERISTIC_VELOCITY");
			}
			if (b.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX)
					&&
					b.getGaugeTemperature() != null) {
				prop.setValue("GAUGE_TEMPERATURE", b.getGaugeTemperature(), false);
				useGaugeTemp = prop.contains("GAUGE_TEMPERATURE");
			}
			// When neither value was stored, the PROP is dropped and no name is generated.
			if (prop.empty()) {
				prop = null;
			} else {
				propName = d_nameMap.generateName("PROP", "BNDF_PROP");
				prop.setValue("ID", propName);
			}
		}

		for (Measurement measurement : b.getMeasurements()) {
			FDSRenderRecord r = FDS5Const.newRenderRecord("BNDF");

			d_measurementMap.renderMeasurement(
				r,
				"QUANTITY",
				"PART_ID",
				"SPEC_ID",
				null,
				measurement);
			// Other quantities never get PROP_ID, even when a PROP exists.
			if (prop != null
					&&
					(measurement.equals(Measurements.PRESSURE_COEFFICIENT) && usePressCoeff
							|| measurement.equals(Measurements.GAUGE_HEAT_FLUX) && useGaugeTemp))
				r.setValue("PROP_ID", propName);
			i_renderer.render(r, b);
		}
		// The PROP record is emitted after all BNDF records that refer to it.
		if (prop != null)
			i_renderer.render(prop, b);

		// Reports rendered whenever there is at least one measurement, whether or not a PROP was
		// written.
		return !b.getMeasurements().isEmpty();
	}
}
