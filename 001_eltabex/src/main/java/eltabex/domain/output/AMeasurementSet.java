package eltabex.domain.output;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.measure.Measurements.VelocitySign;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * Abstract base class for sets of measurements used in output objects.
 */
public abstract class AMeasurementSet extends APyroObject implements IDirectDependent {
    static final long serialVersionUID = 1;

    // Keep track of our measurements
    private final Set<Measurement> d_measurements;

    // Specifies how vectors' signs are to be handled
    private VelocitySign d_velocitySign;

    public AMeasurementSet(Measurement... msrs) {
        // Linked set: duplicates collapse and insertion order is kept for iteration.
        d_measurements = new LinkedHashSet<Measurement>();
        setMeasurements(msrs);
        // Starts with the default sign; readObject falls back to the same value for streams that
        // lack the field.
        d_velocitySign = VelocitySign.ALWAYS_POSITIVE;
    }

    public VelocitySign getVelocitySign() { return d_velocitySign; }
    public void setVelocitySign(VelocitySign signBehaviour) {
        d_velocitySign = signBehaviour;
        changedEvt();
    }

    // See Measurement for the following methods:
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Streams written before this field existed leave it null, so the same default as the
        // constructor is put in.
        if (d_velocitySign == null) {
            d_velocitySign = VelocitySign.ALWAYS_POSITIVE;
        }
    }

    /**
     * @return A Measurement.TYPE int. Action depends on the concrete measurement
     */
    public abstract int getOutputType();

    /**
     * @param obj Check for equals with obj
     * @return true if this set of measurements is equal to the given obj
     */
    @Override
    public boolean equals(Object obj) {
        // Only the measurement sets are compared; the velocity sign and subclass fields are
        // ignored, and hashCode is not overridden here to match.
        if (!(obj instanceof AMeasurementSet)) {
            return false;
        }
        return ((AMeasurementSet) obj).d_measurements.equals(d_measurements);
    }

    /// Measurements

    /**
     * Set the given measurements required for the subclass.
     * @param msrs Measurements to set
     */
    public void setMeasurements(Measurement... msrs) {
        setMeasurements(Arrays.asList(msrs));
    }

    /**
     * Set the measurements as given by coll
     * @param coll Measurements to set
     */
    public void setMeasurements(Collection<Measurement> coll) {
        // Replaces the whole contents and fires one change event, even when the new contents are
        // the same.
        d_measurements.clear();
        d_measurements.addAll(coll);
        changedEvt();
    }

    /**
     * @return unmodifiable set of measurements
     */
    public Set<Measurement> getMeasurements() {
        return Collections.unmodifiableSet(d_measurements);
    }

    ///////////////////////////////////////////
    // IDomainObject
    ///////////////////////////////////////////

    /**
     * An empty set of measurements is never enabled
     * @return true, when enabled (= when this has any measurement)
     */
    @Override
    public boolean isEnabled() {
        return !d_measurements.isEmpty();
    }

    ///////////////////////////////////////////
    // IDependent  methods
    ///////////////////////////////////////////

    // See IDependent, DepSnapshot for the following methods:
    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot) {
        boolean ret_val = false;
        // Keep track of all our measurements
        for (Measurement msr : d_measurements) {
            // Reports a change if any measurement's source is newly added; |= keeps the loop from
            // stopping early.
            ret_val |= snapshot.add(this, msr.getSource());
        }
        return ret_val;
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T dep,
                                                                  Set<T> matches) {
        new MeasureReplacer().removeInvalidReplacements(dep, matches);
    }

    @Override
    public Task taskReplaceDep(IPyroObject dep, IPyroObject replacement) {
        return new MeasureReplacer().taskReplaceDep(dep, replacement);
    }

    @Override
    public boolean isMixFracOnly() {
        for (Measurement msr : d_measurements) {
            if (msr.isMixFracOnly()) return true;
        }
        return false;
    }

    /**
     * Measurement replacer, need context provided by the containing class
     */
    private class MeasureReplacer extends MeasurementReplacer {
        public MeasureReplacer() {
            super(getDomain(), AMeasurementSet.this);
        }

        // See MeasurementReplacer
        @Override
        protected boolean monitorsMeasure(Measurement msr) {
            return d_measurements.contains(msr);
        }

        // See MeasurementReplacer
        @Override
        protected boolean canReplaceMeasure(Measurement msr, Measurement msr2) {
            // The unit and physical types need not apply, only the required
            // output types
            return msr2.canOutputAll(getOutputType());
        }

        // See MeasurementReplacer
        @Override
        protected Task taskReplaceMsr(final Measurement msr,
                                      final Measurement msr2) {
            return new AUndoableTask() {
                // whether we actually added to the set
                boolean d_added;

                // see AUndoableTask
                @Override
                public void undo() {
                    // msr2 is removed on undo only if run added it; if msr2 was already in the set
                    // it stays. The order inside the linked set is not restored.
                    if (d_added) {
                        d_measurements.remove(msr2);
                    }
                    d_measurements.add(msr);
                    changedEvt();
                }
                // see AUndoableTask
                @Override
                public void run() {
                    // A null msr2 just drops msr.
                    d_measurements.remove(msr);
                    if (msr2 != null) {
                        d_added = d_measurements.add(msr2);
                    }
                    changedEvt();
                }
            };
        }
    }
}
