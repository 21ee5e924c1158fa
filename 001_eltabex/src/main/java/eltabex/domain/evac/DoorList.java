/*
 * Holds Door objects in an ADepPyroUniqueMap, reporting Door as its element type, with no default.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class DoorList extends ADepPyroUniqueMap<Door>
{
	static final long serialVersionUID = 1;

	public DoorList()
	{
		super(false);	// No default.
	}

	public Class<Door> getType()
	{
		return Door.class;
	}
}
