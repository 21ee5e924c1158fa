/*
 * Describes a blower surface as a temperature regulation plus an air flow, with the particle
 * injection held by the shared outflow base. Equality requires all three to match, and a blower
 * never invokes the mixture fraction.
 */
package eltabex.domain.boundcond.surf;

/**
 * Describes a user-specified boundary condition on a blower
 */
public class BlowerSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final AirFlow d_airFlow;
	public final TempRegulation d_tempReg;

	/**
	 * Default constructor. Gives null particle injection
	 */
	public BlowerSurfDesc() {
		this(TempRegulation.newDefault(), new AirFlow(), null);
	}

	public BlowerSurfDesc(final TempRegulation tempReg, final  AirFlow airFlow,
			final ParticleInjection pi) {
		super(pi);
		d_tempReg = tempReg;
		d_airFlow = airFlow;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof BlowerSurfDesc)) return false;
        final BlowerSurfDesc sd = (BlowerSurfDesc) obj;
        // super.equals compares the particle injection; the air flow and regulation are called
        // directly and must be non-null.
        return super.equals(obj) && d_airFlow.equals(sd.d_airFlow) &&
        		d_tempReg.equals(sd.d_tempReg);
    }

    public boolean invokesMixFrac() { return false; }
}
