/*
 * Describes one isosurface: a measurement, the contour values to draw and how vector signs are
 * handled, with every setter firing a change event. Its only dependency is the measurement's
 * source, recorded in takeDepSnapshot. When that source is replaced or removed, the inner
 * MeasureReplacer either swaps in a compatible measurement or removes this isosurface from the
 * domain's isosurface list. readObject gives older streams the same default sign the constructors
 * use.
 */
package eltabex.domain.output;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.measure.Measurements.VelocitySign;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Class for holding information about an isosurface
 */
public class Isosurface extends APyroObject implements IDirectDependent {
    private static final long serialVersionUID = 1;

    // The measurement to take an isosurface of
    private Measurement d_measurement;

    // The input contours to be drawn
    private List<UnitDouble> d_contours;

    // Velocity sign
    private VelocitySign d_velocitySign;

    //////////////////////////////
    // Construction
    //////////////////////////////

    public Isosurface(Measurement msr, UnitDouble... contours) {
        // Arrays.asList wraps the varargs array in a fixed-size list, so callers of this form
        // cannot later grow the contour list in place.
        this(msr, Arrays.asList(contours));
    }

    public Isosurface(Measurement msr, List<UnitDouble> contours) {
        d_measurement = msr;
        // The list is kept as passed, not copied, so later changes the caller makes to it show
        // through here.
        d_contours = contours;
        d_velocitySign = VelocitySign.ALWAYS_POSITIVE;
    }

    // IPyroObject
    @Override
    public boolean isMixFracOnly() {
        return getMeasurement().isMixFracOnly();
    }

    // Interface Measurement

    public void setMeasurement(Measurement msr) {
        d_measurement = msr;
        changedEvt();
    }
    public Measurement getMeasurement() {
        return d_measurement;
    }

    public void setContours(List<UnitDouble> contours) {
        d_contours = contours;
        changedEvt();
    }
    public List<UnitDouble> getContours() {
        return d_contours;
    }

    // Interface VelocitySign

    public VelocitySign getVelocitySign() { return d_velocitySign; }
    public void setVelocitySign(VelocitySign signBehaviour) {
        d_velocitySign = signBehaviour;
        changedEvt();
    }

    // Object
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Isosurface) {
            Isosurface f = (Isosurface) obj;
            // The measurement is compared directly, so it must be non-null on this side. The sign
            // goes through theUtil.equal rather than a direct call.
            return (d_measurement.equals(f.d_measurement)) &&
                (d_contours.equals(f.d_contours)) &&
                theUtil.equal(d_velocitySign, f.d_velocitySign);
        }
        return false;
    }

    // See Measurement for the following methods:
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A stream written without this field leaves it null after defaultReadObject, so it is
        // reset to the constructors' default.
        if (d_velocitySign == null) {
            d_velocitySign = VelocitySign.ALWAYS_POSITIVE;
        }
    }

    ///////////////////////////////////////////
    // IDependent  methods
    ///////////////////////////////////////////

    // See IDependent, DepSnapshot for the following methods:
    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot) {
        // Only the measurement's source is recorded; contour values carry no dependency.
        return snapshot.add(this, getMeasurement().getSource());
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T dep,
                                                                  Set<T> matches) {
        // A fresh replacer is built per call, picking up the current domain at that moment.
        new MeasureReplacer().removeInvalidReplacements(dep, matches);
    }

    @Override
    public Task taskReplaceDep(IPyroObject dep, IPyroObject replacement) {
        return new MeasureReplacer().taskReplaceDep(dep, replacement);
    }

    //////////////////////////////
    // Dependency tracking
    //////////////////////////////

    /**
     * Replacer wrt. our measurements
     */
    private class MeasureReplacer extends MeasurementReplacer {
        public MeasureReplacer() {
            super(getDomain(), Isosurface.this);
        }
    
        // See MeasurementReplacer
        @Override
        protected boolean monitorsMeasure(Measurement msr) {
            return getMeasurement().equals(msr);
        }
    
        // See MeasurementReplacer
        @Override
        protected boolean canReplaceMeasure(Measurement msr, Measurement msr2) {
            // The replacement must share the old unit type, so the existing contour values keep
            // their unit type, and it must support every output type in the given flag.
            return msr.getUnitType() == msr2.getUnitType() &&
                msr2.canOutputAll(32);
        }
    
        // See MeasurementReplacer
        @Override
        protected Task taskReplaceMsr(Measurement msr, Measurement msr2)
        {
            // The swap happens only when there is a replacement and no other isosurface in the
            // domain already uses it. For example, a null replacement, or one another isosurface
            // already draws, falls through to removing this isosurface, or to an empty task
            // without a domain.
            if (msr2 != null && (getDomain() == null || getDomain()
                    .getIsofList().getIso(msr2) == null)) {
                return new AReplaceRefTask<Measurement>(msr, msr2) {
                    @Override
                    protected void set(Measurement sub) {
                        // AReplaceRefTask is handed both measurements and applies them through
                        // this setter, which also fires the change event.
                        setMeasurement(sub);
                    }
                };
            }
            if (getDomain() != null) {
                return getDomain().getIsofList().taskRemove(Isosurface.this, null);
            }
            return EmptyTask.INSTANCE;
        }
    }
}
