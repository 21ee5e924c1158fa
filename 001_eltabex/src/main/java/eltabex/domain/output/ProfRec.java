/*
 * Models one PROF record: a named object that pairs an orientation code, a monitored Measurement
 * and a point. Its setters fire changedEvt only when the value really differs. takeDepSnapshot
 * ties the record to its Measurement's source. The inner MeasureReplacer turns a measurement
 * replacement into one of two tasks: one that swaps the quantity through setQuantity, or, when
 * there is no replacement, one that removes the record from the domain's ProfList.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.units.UnitPoint3D;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Represents a <tt>PROF</tt> line.
 */
public class ProfRec extends NamedPyroObject
    implements Serializable, Cloneable, IDirectDependent
{
    static final long serialVersionUID = 1L;
    
    /**
     * Orientation codes: the sign picks the negative or positive direction and the magnitude 1, 2
     * or 3 picks the X, Y or Z axis, so IOR_Y_NEG is -2.
     */
    public static final int IOR_X = 1;
    public static final int IOR_X_NEG = -1;
    public static final int IOR_Y = 2;
    public static final int IOR_Y_NEG = -2;
    public static final int IOR_Z = 3;
    public static final int IOR_Z_NEG = -3;

    private int d_ior;
    private Measurement d_q;
    private UnitPoint3D d_pt;

    /**
     * @param name
     * @param ior one of IOR_X, IOR_Y, etc.
     * @param q
     * @param pt
     */
    public ProfRec(String name, int ior, Measurement q, UnitPoint3D pt)
    {
        super(name);
        d_ior = ior;
        d_q = q;
        d_pt = pt;
    }
    
    /**
     * Copy constructor, the Measurement and point are shared with the original.
     */
    public ProfRec(final ProfRec orig)
    {
        super(orig.getName());
        d_ior = orig.d_ior;
        d_q = orig.d_q;
        d_pt = orig.d_pt;
    }
    
    /**
     * Returns a shallow copy made by the copy constructor, so the clone shares the Measurement and
     * the point with this record.
     */
    public Object clone()
    {
        return new ProfRec(this);
    }

    /* (non-Javadoc)
     * @see eltabex.domain.IPyroObject#isMixFracOnly()
     */
    public boolean isMixFracOnly()
    {
        // Reads through d_q, so the quantity must be non-null here.
        return getQuantity().isMixFracOnly();
    }

    public int getIOR() { return d_ior; }

    /**
     * @return Measurement
     */
    public Measurement getQuantity() { return d_q; }

    public UnitPoint3D getPoint() { return d_pt; }

    public void setIOR(int n)
    {
        // Skips changedEvt when the code is unchanged, so listeners only see real changes.
        if (d_ior == n)
        {
            return;
        }
        d_ior = n;
        changedEvt();
    }
    
    /**
     * Sets the Measurement this record monitors.
     * 
     * @param q the new Measurement
     */
    public void setQuantity(Measurement q)
    {
        // Calls equals on the current Measurement, so d_q must be non-null; an equal Measurement
        // leaves the record untouched and fires no event.
        if (d_q.equals(q))
        {
            return;
        }
        d_q = q;
        changedEvt();
    }

    public void setPoint(UnitPoint3D pt)
    {
        // Both points are read in the current point's unit before comparing, so the same location
        // given in another unit counts as unchanged and the old UnitPoint3D is kept.
        Unit unit = d_pt.getUnit();
        if (d_pt.getValue(unit).equals(pt.getValue(unit)))
        {
            return;
        }
        d_pt = pt;
        changedEvt();
    }

    /* (non-Javadoc)
     * @see eltabex.domain.IPyroObject#takeDepSnapshot(eltabex.domain.dependencies.DepSnapshot)
     */
    public boolean takeDepSnapshot(final DepSnapshot snapshot)
    {
        // Records that this record depends on its quantity's source; the result comes straight
        // from the snapshot's add.
        return snapshot.add(this, getQuantity().getSource());
    }

    /* (non-Javadoc)
     * @see eltabex.domain.IPyroObject#removeInvalidReplacements(eltabex.domain.IPyroObject, java.util.Set)
     */
    public <T extends IPyroObject> void removeInvalidReplacements(final T old,
        final Set<T> replacements)
    {
        // Uses a fresh MeasureReplacer, so the domain it works against is read at call time.
        new MeasureReplacer().removeInvalidReplacements(old, replacements);
    }

    /* (non-Javadoc)
     * @see eltabex.domain.IPyroObject#taskReplaceDep(eltabex.domain.IPyroObject, eltabex.domain.IPyroObject)
     */
    public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement)
    {
        // Uses a fresh MeasureReplacer, so the task is built against the domain the record belongs
        // to right now.
        return new MeasureReplacer().taskReplaceDep(old, replacement);
    }

    /**
     * Adapts MeasurementReplacer to this record: monitorsMeasure tells it whether a Measurement is
     * the one this record uses, and taskReplaceMsr builds the task for the change.
     */
    private class MeasureReplacer extends MeasurementReplacer
    {
        public MeasureReplacer()
        {
            super(ProfRec.this.getDomain(), ProfRec.this);
        }

        protected boolean monitorsMeasure(Measurement m)
        {
            return getQuantity().equals(m);
        }

        protected Task taskReplaceMsr(final Measurement msrOld,
            final Measurement msrRep)
        {
            // A null replacement means the Measurement goes away with nothing in its place, so the
            // record itself is removed from the domain's ProfList; with no domain there is no list
            // to change, and an EmptyTask is returned.
            if (msrRep == null)
            {
                if (ProfRec.this.getDomain() != null)
                {
                    return ProfRec.this.getDomain().getProfList()
                        .taskRemove(ProfRec.this, null);
                }
                else
                {
                    return EmptyTask.INSTANCE;
                }
            }
            
            // Otherwise the task writes the new Measurement through setQuantity, which fires
            // changedEvt only if it differs from the current one.
            return new AReplaceRefTask<Measurement>(msrOld, msrRep)
            {
                protected void set(Measurement msr)
                {
                    setQuantity(msr);
                }
            };
        }
    }
}
