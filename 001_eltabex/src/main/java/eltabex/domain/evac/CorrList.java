/*
 * Holds Corr objects in an ADepPyroUniqueMap, reporting Corr as its element type, with no default.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class CorrList extends ADepPyroUniqueMap<Corr>
{
	static final long serialVersionUID = 1;

	public CorrList()
	{
		super(false);	// No default.
	}

	public Class<Corr> getType()
	{
		return Corr.class;
	}
}
