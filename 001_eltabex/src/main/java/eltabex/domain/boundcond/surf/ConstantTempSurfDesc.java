package eltabex.domain.boundcond.surf;

/**
 * Describes a user-specified boundary condition on a constant temperature outflow
 */
public class ConstantTempSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final TempRegulation d_tempReg;
	
	/**
	 * Default constructor. Gives null particle injection
	 */
	public ConstantTempSurfDesc() {
		this(TempRegulation.newDefault(), null);
	}

	public ConstantTempSurfDesc(final TempRegulation tempReg, final ParticleInjection pi) {
		super(pi);
		d_tempReg = tempReg;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof ConstantTempSurfDesc)) return false;
        final ConstantTempSurfDesc sd = (ConstantTempSurfDesc) obj;
        // The temperature regulation must be non-null; a null one makes this throw.
        return super.equals(obj) && d_tempReg.equals(sd.d_tempReg);
    }

    public boolean invokesMixFrac() { return false; }
}
