/*
 * Keeps the collection of isosurfaces and tracks their measurements as dependencies. Snapshots
 * record each isosurface's measurement source. Replacement filtering and tasks go through a new
 * MeasureReplacer bound to this manager, which finds the isosurface using a measurement by
 * equality. A replacement retargets that isosurface with an undoable task, or removes it when the
 * new measurement is null or already has an isosurface. isMixFracOnly is true as soon as any
 * isosurface's measurement is.
 */
package eltabex.legacy.v28.domain.output;

import java.io.Serializable;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class IsosurfaceMgr
extends APyroUniqueMap<Isosurface>
implements Serializable,IDirectDependent
{
    static final long serialVersionUID = 1L;
    
    public IsosurfaceMgr() { super(false); }
    @Override public Class<Isosurface> getType() { return Isosurface.class; }

    @Override public boolean canMakeUnique(Isosurface o) { return false; }
    @Override public Task   taskMakeUnique(Isosurface o) { return null; }

    @Override
    public boolean isMixFracOnly() {
        for (Isosurface iso : this) if (iso.getMeasurement().isMixFracOnly()) return true;
        return false;
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot)
    {
        boolean ch = false;
        // Using |= lets the loop add every source while remembering whether any add reported a
        // change.
        for (Isosurface iso : this) ch |= snapshot.add(this,iso.getMeasurement().getSource());
        return ch;
    }

    @Override
    public <T extends IPyroObject> void
    removeInvalidReplacements(T srcNode,Set<T> replacementNodes) {
        new MeasureReplacer().removeInvalidReplacements(srcNode,replacementNodes);
    }

    @Override
    public Task taskReplaceDep(IPyroObject depNode,IPyroObject replacementNode) {
        return new MeasureReplacer().taskReplaceDep(depNode,replacementNode);
    }

    private class MeasureReplacer
    extends MeasurementReplacer
    {
        public MeasureReplacer() {
            super(IsosurfaceMgr.this.getDomain(),IsosurfaceMgr.this);
        }

        @Override
        protected boolean monitorsMeasure(Measurement msr) { return getIso(msr) != null; }

        @Override
        protected boolean canReplaceMeasure(Measurement oldMsr,Measurement newMsr){
            // A replacement must have the same unit type as the old measurement and must pass
            // newMsr.canOutputAll(32).
            return  oldMsr.getUnitType() == newMsr.getUnitType() &&
                    newMsr.canOutputAll(32);
        }

        @Override
        protected Task taskReplaceMsr(final Measurement oldMsr,final Measurement newMsr)
        {
            // oldIso is looked up once and captured, so run and undo act on the same isosurface
            // after its measurement has changed.
            final Isosurface oldIso = getIso(oldMsr);
            // retarget the isosurface unless the new measurement already has one
            if (newMsr != null && getIso(newMsr) == null)
                return new AUndoableTask()
                {
                    @Override public void undo() { oldIso.setMeasurement(oldMsr); }
                    @Override public void run()  { oldIso.setMeasurement(newMsr); }
                };
            else return IsosurfaceMgr.this.taskRemove(oldIso,null);
        }

        /**
         * A linear scan using Measurement.equals that returns the first match. A null measurement
         * returns null without scanning.
         */
        private Isosurface getIso(Measurement msr)
        {
            if (msr==null) return null;
            for (Isosurface iso : IsosurfaceMgr.this) if (iso.getMeasurement().equals(msr)) return iso;
            return null;
        }
    }
}
