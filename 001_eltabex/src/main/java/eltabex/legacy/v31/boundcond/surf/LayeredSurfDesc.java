/*
 * Serializable surface description whose public fields, together with d_partInj from the
 * AOutFlowSurfDesc superclass, are copied into a new domain LayeredSurfDesc by convert(). The
 * conversion fixes the geometry to FLAT and the slip to ISlip.DEFAULT.
 */
package eltabex.legacy.v31.boundcond.surf;

import eltabex.domain.boundcond.surf.AOutFlowSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.ZonePath;

import melvotra.units.UnitDouble;

public class LayeredSurfDesc extends AOutFlowSurfDesc {

	static final long serialVersionUID = 1L;

	public Fuel.IReaction d_iReac;
	public SurfComposition d_surfComp;
	public SpecInjList d_specInj;
	public boolean d_burnAway;
	public ZonePath d_leakPath;
	public UnitDouble d_surfDensity;

	public LayeredSurfDesc() {
		super();
	}

	/**
	 * Always returns false, whatever the field values are.
	 */
	public boolean invokesMixFrac() {
		return false;
	}

	public eltabex.domain.boundcond.surf.LayeredSurfDesc convert() {
		// Arguments follow the domain constructor's order, so any reordering there must be matched
		// here.
		return new eltabex.domain.boundcond.surf.LayeredSurfDesc(eltabex.domain.boundcond.surf.LayeredSurfDesc.Geometry.FLAT,
				ISlip.DEFAULT, d_iReac, d_surfComp, d_specInj, d_partInj,
				d_burnAway, d_leakPath, d_surfDensity);
	}

}
