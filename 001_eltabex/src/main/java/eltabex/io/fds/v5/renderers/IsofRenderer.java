/*
 * Writes one ISOF record per isosurface. The surface's measurement is mapped to QUANTITY and
 * SPEC_ID through the shared MeasurementMap. Contour levels are converted to the SI unit of the
 * measurement's unit type and written as the VALUE list. Velocity isosurfaces also get a
 * VELO_INDEX derived from the surface's velocity sign.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroObject;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class IsofRenderer extends AFDS5Renderer
{
	private final MeasurementMap d_measurementMap;

	public
	IsofRenderer(MeasurementMap measurementMap)
	{
		d_measurementMap = measurementMap;
	}

	////////////////////////////////////////////////////////////////
	// IFDS5Renderer impl
	////////////////////////////////////////////////////////////////

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(Isosurface.class);
	}

	@SuppressWarnings("unchecked")
	@Override public boolean
	render(IFDSRecordRenderer rend, IPyroObject obj)
	{
		Isosurface iso = (Isosurface)obj;

		List<UnitDouble> isoContours = iso.getContours();
		// Every contour is expressed in this SI unit, so VALUE numbers agree with the unit system
		// used elsewhere.
		Unit<?> unit = SIUS.unit(iso.getMeasurement().getUnitType());

		FDSRenderRecord rec = FDS5Const.newRenderRecord("ISOF");

		d_measurementMap.renderMeasurement(rec, "QUANTITY", null, "SPEC_ID", null, iso.getMeasurement());

		// Render out each contour value individually...

		List<Double> contourVals = new ArrayList<Double>(isoContours.size());

		// Contours keep their list order in VALUE.
		for (UnitDouble isoContour : isoContours)
			contourVals.add(isoContour.getValue(unit));
	
		rec.setValue("VALUE", contourVals);

		// VELO_INDEX is added only when the measurement equals the velocity measurement.
		if (iso.getMeasurement().equals(Measurements.VELOCITY))
			rec.setValue("VELO_INDEX", renderVelocitySign(iso.getVelocitySign()), false);
	
		rend.render(rec, obj);

		return true;
	}
}
