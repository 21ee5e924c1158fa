/*
 * Keyed collection of IMeasurementStat objects built on ADepPyroUniqueMap, passing false to its
 * constructor.
 */
package eltabex.domain.output;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class StatisticMgr extends ADepPyroUniqueMap<IMeasurementStat>
{
    static final long serialVersionUID = 1L;
    
	public StatisticMgr()
	{
		super(false);
	}

	public Class<IMeasurementStat> getType()
	{
		return IMeasurementStat.class;
	}
}
