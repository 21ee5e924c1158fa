package eltabex.domain.boundcond.surf;

import melvotra.util.theUtil;

/**
 * Common part of BurnerSurfDesc, ConstantTempSurfDesc, and BlowerSurfDesc.
 */
public abstract class AOutFlowSurfDesc implements ISurfDesc {
	static final long serialVersionUID = 1L;
	public final ParticleInjection d_partInj;

	/**
	 * A null particle injection means no particles are injected; equals accepts null.
	 */
	public AOutFlowSurfDesc() { this(null); }
	
	public AOutFlowSurfDesc(final ParticleInjection partInj) {
		d_partInj = partInj;
	}

	/**
	 * @return true if this AOutFlowSurfDesc has arguments equal to this one
	 */
	public boolean equals(final Object obj) {
		// Only the particle injection is compared here; subclasses add their own fields and test
		// their own type.
		if (!(obj instanceof AOutFlowSurfDesc)) return false;
		final AOutFlowSurfDesc sd = (AOutFlowSurfDesc) obj;
		return theUtil.equal(d_partInj, sd.d_partInj);
	}
}
