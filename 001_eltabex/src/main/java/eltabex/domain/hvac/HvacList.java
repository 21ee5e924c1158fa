/*
 * A map-backed manager holding HvacComponent objects; it is built with unique set to false, and
 * getType reports that element class.
 */
package eltabex.domain.hvac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class HvacList extends ADepPyroUniqueMap<HvacComponent> {
	static final long serialVersionUID = 1;
	
	public HvacList () {
		super(false);
	}
	
	@Override
	public Class<HvacComponent> getType () {
		return HvacComponent.class;
	}
}
