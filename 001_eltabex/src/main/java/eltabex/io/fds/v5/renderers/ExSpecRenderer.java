/*
 * Renders species as SPEC records and remembers the order in which they were written. Only species
 * whose ID is 0 produce a record. Predefined species emit only their name, note, initial mass
 * fraction and optional extinction coefficient. Other species also carry molecular weight,
 * transport data chosen by DNS type, and the absorbing flag. Other renderers that are given this
 * instance can read a species' position afterwards through getRenderIndex and getNumRendered.
 */
package eltabex.io.fds.v5.renderers;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

public class ExSpecRenderer extends AFDS5Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ExSpec.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		ExSpec spec = (ExSpec)obj;
		// Returning false reports that nothing was written for this object, and no index is
		// assigned to it.
		if (spec.getID() != 0)
			return false;

		FDSRenderRecord rec = FDS5Const.newRenderRecord("SPEC");

		rec.setValue("ID", spec.getName());
		rec.setValue("FYI", spec.getFYI(), false);
		rec.setValue("MASS_FRACTION_0", spec.getMassFrac0(), false);

		if (!spec.isPredefined()) {
			rec.setValue("MW", spec.getMolWt(), false);

			// DNS type 1: Lennard-Jones parameters
			if (spec.getDNSType() == 1) {
				rec.setValue("SIGMALJ", spec.getSigma(), false);
				rec.setValue("EPSILONKLJ", spec.getEpsilonK(), false);
			}

			// DNS type 2: explicit transport properties
			if (spec.getDNSType() == 2) {
				rec.setValue("VISCOSITY", spec.getViscosity(), false);
				rec.setValue("CONDUCTIVITY", spec.getConductivity(), false);
				rec.setValue("DIFFUSIVITY", spec.getDiffusivity(), false);
			}

			rec.setValue("ABSORBING", spec.getAbsorb(), false);
		}

		// The extinction coefficient applies to predefined and custom species alike and is written
		// only when set.
		if (spec.getMassExtinctionCoeff() != null)
			rec.setValue("MASS_EXTINCTION_COEFFICIENT", spec.getMassExtinctionCoeff(), true);

		renderer.render(rec, obj);

		// The index counts from 0 over rendered species only. If the second species is skipped for
		// a nonzero ID, the third one written still gets index 1.
		d_specRenderOrder.put(spec, d_renderIx++);
		return true;
	}

	public int getNumRendered() { return d_specRenderOrder.size(); }
	public int getRenderIndex(ExSpec spec) { return d_specRenderOrder.get(spec). intValue(); }

	private int d_renderIx = 0;
	/**
	 * Keyed by object identity, so two distinct ExSpec instances get separate entries even if they
	 * compare equal.
	 */
	private final Map<ExSpec, Integer> d_specRenderOrder = new IdentityHashMap<ExSpec, Integer>();
}
