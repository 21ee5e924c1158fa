package eltabex.io.fds;

import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Reaction;

/**
 * Special {@link EnabledFilter} that never filters out active reactions.
 * 
 */
public class FDSEnabledFilter extends EnabledFilter {

	@Override
	public boolean shouldFilter(IPyroObject val) {
		// Only reactions get the exception; every other object falls through to the plain enabled
		// check.
		if (val instanceof Reaction) {
			Reaction reac = (Reaction)val;
			
			// Active reactions are always kept.
			if (reac.isActive()) return false;
			
			// Otherwise, leave it to the base class to test.
		}
		
		// An inactive reaction is still dropped when it is disabled.
		return super.shouldFilter(val);
	}
	
}
