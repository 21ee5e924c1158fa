/*
 * Writes one INIT record per initial-condition region, carrying its name as a comment, density,
 * temperature, per-species mass fractions and XB bounds. The mass fraction list is sized to the
 * number of species ExSpecRenderer has rendered, and each fraction sits at that species' render
 * index. ExSpecRenderer therefore has to assign its indices before these records are built.
 * Species the region does not set stay null in the list.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.InitRegion;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitDouble;

public class InitRenderer extends AFDS5Renderer
{
	private final ExSpecRenderer d_specRenderer;

	public
	InitRenderer(ExSpecRenderer specRenderer)
	{
		d_specRenderer = specRenderer;
	}

	////////////////////////////////////////////////////////////////
	// IFDS5Renderer implementation
	////////////////////////////////////////////////////////////////

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(InitRegion.class);
	}

	@Override protected boolean
	render(IFDSRecordRenderer rend, IPyroObject initObj)
	{
		InitRegion init = (InitRegion)initObj;

		FDSRenderRecord initRecord = FDS5Const.newRenderRecord("INIT");
		initRecord.setComment(init.getName());

		initRecord.setValue("DENSITY", init.getDensity());
		initRecord.setValue("TEMPERATURE", init.getTemperature());

		// Mass fractions are placed by the render index that ExSpecRenderer
		// assigned to each species.

		Map<ExSpec, UnitDouble> exSpecs = init.getExtraSpecies();
		// One slot per species rendered so far. With 3 rendered species and only species index 1
		// set, the list is null, value, null.
		UnitDouble[] exSpecFractions = new UnitDouble[d_specRenderer.getNumRendered()];
		
		for (Map.Entry<ExSpec, UnitDouble> exSpecInit : exSpecs.entrySet())
		{
			// A species without a render index would give a negative value here and fail on the
			// array store.
			int i = d_specRenderer.getRenderIndex(exSpecInit.getKey());
			assert(i >= 0);
			exSpecFractions[i] = exSpecInit.getValue();
		}

		// The list keeps nulls for unset slots, so positions still line up with species order.
		initRecord.setValue("MASS_FRACTION", Arrays.asList(exSpecFractions));
		
		AABoxGeom bounds = init.getGeom();
		// The region's box corners become XB.
		renderXB(initRecord, "XB", bounds.min, bounds.max);

		rend.render(initRecord, initObj);

		return true;
	}
}
