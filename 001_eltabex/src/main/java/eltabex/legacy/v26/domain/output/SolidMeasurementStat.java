/*
 * Extends the base statistic with a set of surfaces and takes its valid measurements from
 * msrs.getQuantities(1,1). Surfaces are recorded in dependency snapshots alongside the grids and
 * the measurement source. A surface replacement goes to a SetReplacementTask on the surface set,
 * and any other dependency falls through to the base class. Merging also unions in another solid
 * statistic's surfaces.
 */
package eltabex.legacy.v26.domain.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.tasks.SetReplacementTask;

import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

public class SolidMeasurementStat extends AMeasurementStat
{
    static final long serialVersionUID = 1L;

    private final Set<Surface> d_surfaces;

    public SolidMeasurementStat(Measurement msr)
    {
        this(msr,new ArrayList<>(0),new ArrayList<>(0),new ArrayList<>(0));
    }

    public SolidMeasurementStat(Measurement msr,Collection<Grid> grids,
                                                Collection<Surface> surfaces,
                                                Collection<Integer> stats)
    {
        super(msr,grids,stats);
        d_surfaces = new IdentityHashSet<>(surfaces);
    }

    @Override
    public Set<Measurement> getValidMeasurements(Measurements msrs)
    {
        return msrs.getQuantities(1,1);
    }
    
    public Set<Surface> getSurfaces()
    {
        return Collections.unmodifiableSet(d_surfaces);
    }
    
    public void setSurfaces(Collection<Surface> surfaces)
    {
        d_surfaces.clear();
        d_surfaces.addAll(surfaces);
        this.changedEvt();
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot)
    {
        // As in the base class, | rather than || ensures the surfaces are recorded even when the
        // base already reported a change.
        return super.takeDepSnapshot(snapshot) | snapshot.add(this,d_surfaces);
    }

    @Override
    public Task taskReplaceDep(IPyroObject depNode,IPyroObject replacementNode)
    {
        if (depNode instanceof Surface)
            return new SetReplacementTask<>(this,d_surfaces,depNode,replacementNode);
        return super.taskReplaceDep(depNode,replacementNode);
    }

    @Override
    public void merge(IMeasurementStat s)
    {
        // The pause brackets both event-firing steps, the changedEvt inside super.merge and the
        // one below, so both unions happen while updates are paused.
        pauseUpdates();
        super.merge(s);
        // For any other kind of IMeasurementStat, only its stats are merged.
        if (s instanceof SolidMeasurementStat)
            d_surfaces.addAll(((SolidMeasurementStat)s).d_surfaces);
        changedEvt();
        resumeUpdates();
    }
}
