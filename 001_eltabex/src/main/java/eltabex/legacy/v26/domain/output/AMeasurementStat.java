/*
 * Base for a statistic requested on one measurement. It holds the measurement, the grids the
 * statistic applies to and a set of integer stats. It has no geometry and is never visible, and
 * its name always follows the measurement's description. As a direct dependent, it reports its
 * grids and the measurement's source to snapshots and limits which replacements are accepted.
 * Setters and merge change the sets in place and then fire changedEvt, and subclasses choose the
 * valid measurements.
 */
package eltabex.legacy.v26.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.tasks.SetReplacementTask;
import eltabex.util.Util;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.util.EmptyTask;
import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

public abstract class AMeasurementStat extends APyroObject
implements IMeasurementStat, IDirectDependent
{
    static final long serialVersionUID = 1L;

    private final Measurement d_msr;
    private final Set<Grid>   d_grids; 
    private final Set<Integer>  d_stats;


    public abstract Set<Measurement>
    getValidMeasurements(Measurements msrs);

    /**
     * A null grids argument gives an empty set. Stats are copied into a new HashSet, so stats must
     * not be null.
     */
    public AMeasurementStat(Measurement msr,Collection<Grid> grids,Collection<Integer> stats)
    {
        d_msr   = msr;
        d_grids = new IdentityHashSet<>();
        if (grids != null) d_grids.addAll(grids);
        d_stats = new HashSet<>(stats);
    }

    @Override public IGeom 		getGeom() { return null; }
    @Override public void 		setGeom(IGeom g) {  }
    @Override public DisplayGeom 	getDisplayGeom(IDisplayProps p) { return null; }
    @Override public boolean 		isVisible() { return false; }
    @Override public void       setVisible(boolean vis) { }

    @Override public String 	getName() { return d_msr.getDescription(); }
    /**
     * Renaming is not supported and an empty task is returned, since the name is taken from the
     * measurement.
     */
    @Override public Task 	taskSetName(String s) { return EmptyTask.INSTANCE; }

    @Override public Measurement  getMeasurement() { return d_msr; }

    public void setGrids(Collection<Grid> grids)
    {
        d_grids.clear();
        d_grids.addAll(grids);
        changedEvt();
    }
    public Set<Grid> getGrids() { return Collections.unmodifiableSet(d_grids); }
    
    @Override
    public void setStats(Collection<Integer> stats)
    {
        d_stats.clear();
        d_stats.addAll(stats);
        changedEvt();
    }
    @Override
    public Set<Integer> getStats() { return Collections.unmodifiableSet(d_stats); }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot)
    {
        // The non-short-circuit | ensures the measurement source is added even when adding the
        // grids already returned true.
        return snapshot.add(this,d_grids) | snapshot.add(this,d_msr.getSource());
    }

    @Override
    public <T extends IPyroObject> void
    removeInvalidReplacements(T srcNode,Set<T> replacementNodes)
    {
        // a measurement source may only be replaced by null
        if (srcNode instanceof IMsrProducer)
            for (Iterator<T> it = replacementNodes.iterator(); it.hasNext();)
            {
                // Removing through the iterator keeps the loop valid, and afterwards only a null
                // entry can remain.
                if (it.next() != null) it.remove();
            }
        else Util.removeAllNotOfType(replacementNodes,Grid.class,false);
    }

    @Override
    public Task taskReplaceDep(IPyroObject depNode,IPyroObject replacementNode)
    {
        // The grid set itself is handed to SetReplacementTask, which performs the replacement
        // inside it.
        assert(depNode instanceof Grid);
        return new SetReplacementTask<>(this,d_grids,depNode,replacementNode);
    }

    public void merge(IMeasurementStat s)
    {
        // Only the other statistic's stats are added, and duplicates collapse in the set. Its
        // grids and measurement are ignored.
        d_stats.addAll(s.getStats());
        changedEvt();
    }

    @Override
    public boolean isMixFracOnly() {
        return d_msr.isMixFracOnly();
    }
}
