/*
 * Holds Entr objects in an ADepPyroUniqueMap, reporting Entr as its element type, with no default.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class EntrList extends ADepPyroUniqueMap<Entr>
{
	static final long serialVersionUID = -7205591569347058171L;

	public EntrList()
	{
		super(false);	// No default.
	}

	public Class<Entr> getType()
	{
		return Entr.class;
	}
}
