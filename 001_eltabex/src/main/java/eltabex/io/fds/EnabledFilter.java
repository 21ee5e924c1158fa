package eltabex.io.fds;

import eltabex.domain.IPyroObject;

import melvotra.util.IObjectFilter;

/**
 * {@link IObjectFilter} that filters objects that are marked not-enabled.
 * Objects are asked for their enabled state through the {@link IPyroObject}
 * interface.
 * 
 */
public class EnabledFilter implements IObjectFilter<IPyroObject> {

	/**
	 * Returns true to drop an object, so enabled objects pass and disabled ones are removed; a
	 * null object throws.
	 */
	@Override
	public boolean shouldFilter(IPyroObject val) {
		// Disabled items should be filtered out...
		return !val.isEnabled();
	}
	
}
