/*
 * A time-based injection value tagged with its species; SpecInjList keys its map by that species.
 */
package eltabex.domain.boundcond.surf;

import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;

/** injection of a single species on a surface */
public class SpeciesInjection extends TimeBasedValue<Object>
{
	static final long serialVersionUID = 1;
	
	public final ExSpec species;
	public SpeciesInjection(ExSpec s, Object val, TimeFunction func)
	{
		super(val,func);
		species = s;
	}
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof SpeciesInjection))
			return false;
		SpeciesInjection other = (SpeciesInjection)o;
		// Needs an equal value and function (checked by super) and an equal, non-null species.
		return super.equals(o)
			&& species.equals(other.species);
	}
}
