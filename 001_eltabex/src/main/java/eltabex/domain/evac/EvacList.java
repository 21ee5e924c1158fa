/*
 * Holds Evac objects in an ADepPyroUniqueMap, reporting Evac as its element type, with no default.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class EvacList extends ADepPyroUniqueMap<Evac>
{
	static final long serialVersionUID = -7807143386192800391L;

	public EvacList()
	{
		super(false);	// No default.
	}

	public Class<Evac> getType()
	{
		return Evac.class;
	}
}
