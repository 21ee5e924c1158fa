package eltabex.domain.boundcond.surf;

import melvotra.util.theUtil;

/**
 * A surface that leaks into a zone.
 * 
 */
public class LeakSurfDesc implements ISurfDesc
{
	static final long serialVersionUID = 1;

	/**
	 * boolean set to true for a porous leak
	 */
	public final boolean d_porous;
	
	/**
	 * the path to the Zone leaked into
	 */
	public final ZonePath d_leak;

	public LeakSurfDesc(ZonePath leak, boolean porous)
	{
		d_porous = porous;
		d_leak = leak;
	}

	@Override
	public boolean equals(Object o)
	{
		if(o == this)
			return true;
		if(!(o instanceof LeakSurfDesc))
			return false;
		LeakSurfDesc ls = (LeakSurfDesc)o;
		// The leak path may be null; two null paths with the same porosity are equal.
		return theUtil.equal(d_leak, ls.d_leak)
			&& d_porous == ls.d_porous;
	}
	
	/**
	 * it never has a mixture fraction
	 */
	public boolean invokesMixFrac() { return false; }
}
