package eltabex.domain.output;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.measure.Measurement;

/**
 * Interface for statistic on a measurement and ability to
 * get a geometry whereon to compute the statistic.
 */
public interface IMeasurementStat extends INamed, IGeomSrc {

    /**
     * @return The measurement for which to write statistics
     */
    public Measurement getMeasurement();

    /**
     * @return Unmodifiable set of integer constants from StatMgr
     */
    public Set<Integer> getStats();

    /**
     * @param stats Integer constants from StatMgr to compute statistics
     */
    public void setStats(Collection<Integer> stats);
}
