/*
 * Adds no state to the base statistic: its valid measurements come from msrs.getQuantities(1,0),
 * and the one-argument constructor starts with empty grid and stat collections.
 */
package eltabex.legacy.v26.domain.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

public class GasMeasurementStat extends AMeasurementStat
{
    static final long serialVersionUID = 1L;

    public GasMeasurementStat(Measurement msr)
    {
        this(msr,new ArrayList<>(0),new ArrayList<>(0));
    }

    public GasMeasurementStat(Measurement msr,Collection<Grid> grids,Collection<Integer> stats)
    {
        super(msr,grids,stats);
    }

    @Override
    public Set<Measurement> getValidMeasurements(Measurements msrs)
    {
        return msrs.getQuantities(1,0);
    }
}
