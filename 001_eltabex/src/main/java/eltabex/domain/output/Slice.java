/*
 * Base output object for a slice of a Measurement, carrying a flow-vector flag and a visibility
 * flag. As a geometry source it supplies an empty geometry and ignores setGeom, so subclasses such
 * as PlanarSlice provide the real shapes. getDisplayGeom paints whatever getGeom returns as
 * translucent pink faces. Dependency handling matches ProfRec: takeDepSnapshot ties the slice to
 * its Measurement's source, and MeasureReplacer either swaps the Measurement or removes the slice
 * from the domain's slice list.
 */
package eltabex.domain.output;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * A slice of a {@link Measurement}.
 */
public class Slice extends APyroObject implements IGeomSrc, IDirectDependent
{
    static final long serialVersionUID = 1L;
    
    private Measurement d_measurement;
    private boolean d_includeFlowVector;
    
    private boolean d_visible;

    /**
     * @param m
     * @param fv true if the flow vector should also be output
     */
    public Slice(Measurement m, boolean fv)
    {
        d_measurement = m;
        d_includeFlowVector = fv;
        // New slices start visible.
        d_visible = true;
    }

    /**
     * Makes slices read from streams without the visibility field visible.
     */
    private void readObject(final ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Set before defaultReadObject so a stream that holds the visibility value overwrites it,
        // while an older stream without the field leaves it true; deserialization runs neither
        // this constructor nor field initialisers, so the flag would otherwise be false.
        d_visible = true;
        s.defaultReadObject();
    }

    /* (non-Javadoc)
     * @see eltabex.domain.IPyroObject#isMixFracOnly()
     */
    public boolean isMixFracOnly()
    {
        // Reads through the Measurement, so it must be non-null.
        return getMeasurement().isMixFracOnly();
    }

    public Measurement getMeasurement()
    {
        return d_measurement;
    }

    public void setMeasurement(Measurement m)
    {
        // Unlike setVisible, this fires changedEvt even when m equals the current Measurement.
        d_measurement = m;
        changedEvt();
    }

    public boolean includeFlowVector() { return d_includeFlowVector; }
    
    /* (non-Javadoc)
     * @see eltabex.domain.IPyroUniqueObject#equals(java.lang.Object)
     */
    public boolean equals(final Object obj)
    {
        // Compares only the flow-vector flag and the Measurement, so visibility does not affect
        // equality; PlanarSlice adds plane and location on top of this check.
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof Slice)
        {
            final Slice sl = (Slice) obj;
            return sl.d_includeFlowVector == d_includeFlowVector
                && sl.d_measurement.equals(d_measurement);
        }
        return false;
    }
    
    public boolean isVisible()
    {
        return d_visible;
    }
    
    public void setVisible(boolean visible)
    {
        // Returns early when nothing changes; otherwise it fires the visibility-specific event
        // rather than a plain change.
        if(d_visible == visible)
            return;
        
        d_visible = visible;
        changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
    }

    /* (non-Javadoc)
     * @see melvotra.geometry.paramgeom.IGeomSrc#getGeom()
     */
    public IGeom getGeom()
    {
        // The base slice has no shape of its own.
        return EmptyGeom.INSTANCE;
    }

    /* (non-Javadoc)
     * @see melvotra.geometry.paramgeom.IGeomSrc#setGeom(melvotra.geometry.objs.IGeom)
     */
    public void setGeom(IGeom geom)
    {
    }

    /**
     * Pink with alpha 150 out of 255, so slices are drawn semi-transparent.
     */
    private static final Color s_color = new Color(Color.PINK.getRed(), Color.PINK.getGreen(), Color.pink.getBlue(), 150);
    
    /* (non-Javadoc)
     * @see melvotra.scene3d.geom.IDisplayGeomSrc#getDisplayGeom(melvotra.scene3d.geom.IDisplayProps)
     */
    public DisplayGeom getDisplayGeom(IDisplayProps controller)
    {
        // Wraps getGeom, so a subclass's geometry is drawn with the shared face colour; the
        // controller argument is not consulted.
        return new DisplayGeom(getGeom(), new IPrimProps.Face(s_color, null, false));
    }

    /**
     * Specifies that this object depends on associated Measurements measurement.
     */
    public boolean takeDepSnapshot(final DepSnapshot snapshot)
    {
        // Records the dependency on the Measurement's source; this needs a non-null Measurement.
        return snapshot.add(this, getMeasurement().getSource());
    }

    /**
     * @see IPyroObject#removeInvalidReplacements(IPyroObject, Set)
     */
    public <T extends IPyroObject> void removeInvalidReplacements(final T old,
        final Set<T> replacements)
    {
        // Uses a fresh MeasureReplacer bound to the slice's current domain.
        new MeasureReplacer().removeInvalidReplacements(old, replacements);
    }

    /* (non-Javadoc)
     * @see IPyroObject#taskReplaceDep(IPyroObject, IPyroObject)
     */
    public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement)
    {
        // Uses a fresh MeasureReplacer, so the task targets the domain the slice belongs to at
        // call time.
        return new MeasureReplacer().taskReplaceDep(old, replacement);
    }

    /**
     * Adapts MeasurementReplacer to this slice: monitorsMeasure matches against the slice's
     * Measurement, and taskReplaceMsr builds the change.
     */
    private class MeasureReplacer extends MeasurementReplacer
    {
        public MeasureReplacer()
        {
            super(Slice.this.getDomain(), Slice.this);
        }

        protected boolean monitorsMeasure(Measurement m)
        {
            return getMeasurement().equals(m);
        }

        protected Task taskReplaceMsr(final Measurement msrOld,
            final Measurement msrRep)
        {
            // With no replacement the slice cannot stay, so it is removed from the domain's slice
            // list; without a domain an EmptyTask is returned.
            if (msrRep == null)
            {
                if (Slice.this.getDomain() != null)
                {
                    return Slice.this.getDomain().getSlcfList()
                        .taskRemove(Slice.this, null);
                }
                else
                {
                    return EmptyTask.INSTANCE;
                }
            }
            
            // Otherwise the task writes the new Measurement through setMeasurement, which always
            // fires changedEvt.
            return new AReplaceRefTask<Measurement>(msrOld, msrRep)
            {
                protected void set(Measurement msr)
                {
                    setMeasurement(msr);
                }
            };
        }
    }
}
