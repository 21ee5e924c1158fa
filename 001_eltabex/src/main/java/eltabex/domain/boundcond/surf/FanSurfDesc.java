package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * Describes a user-specified boundary condition on a fan
 */
public class FanSurfDesc implements ISurfDesc, Serializable {
	static final long serialVersionUID = 1L;

	public final AirFlow d_airFlow;

	public FanSurfDesc() {
		this(new AirFlow());
	}

	/**
	 * The assertion reads d_airFlow.d_rate, so a null flow or rate throws a NullPointerException
	 * when assertions are on.
	 */
	public FanSurfDesc(final AirFlow airFlow) {
		d_airFlow = airFlow;
		// a fan cannot have species injection
		assert d_airFlow.d_rate.specInj == null;
	}
	
    public boolean equals(final Object obj) {
		return (obj == this) || ((obj instanceof FanSurfDesc) &&
			(d_airFlow.equals(((FanSurfDesc) obj).d_airFlow)));
    }

    public boolean invokesMixFrac() { return false; }
}
