/*
 * Holds the settings of one spray: a particle, an offset, a mass flow rate, a drop count per
 * second, an insert interval, notes text and a list of jets. The nested value types describe the
 * flow rate in three ways, and each jet by its speed, orifice, share of the flow and two pairs of
 * angles. They hold public final fields and define equals and hashCode field by field. The
 * dependency methods tie the model to its particle: deleting the particle deletes the model, and
 * replacing the particle swaps it through an undoable task.
 */
package eltabex.domain.devices.sprayers;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.EmptyTask;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Represents a spray with all properties. Used by spray-based devices
 * such as nozzles.
 */
public class SprayModel extends NamedPyroObject implements IDirectDependent, IDeviceModel {
    static final long serialVersionUID = 1L;

    //------------------------------------------------------------------------
    // SprayDescription
    //------------------------------------------------------------------------
    
    /** Creates a default spray model. */
    public SprayModel(String name, Particle particle) {
        // Defaults are a 0.05 m offset, a default explicit flow rate, 5000 drops per second, a
        // 0.01 s insert interval and one default jet.
        this(name, particle,
                new UnitDouble(0.05, SI.METER),
                new ExplicitFlowRate(),
                5000,
                new UnitDouble(0.01, SI.SECOND),
                new Jet());
    }
    
    public SprayModel(String name, Particle defParticle, UnitDouble sprayOffset,
            FlowRate flowRate, int dropsPerSecond, UnitDouble dtInsert, Jet... jets) {
        // Arrays.asList wraps the varargs array in a fixed-size list, so that list cannot grow or
        // shrink; setJets can still replace it.
        this(name, defParticle, sprayOffset, flowRate, dropsPerSecond, dtInsert, Arrays.asList(jets));
    }
    
    public SprayModel(String name, Particle defParticle, UnitDouble sprayOffset,
            FlowRate flowRate, int dropsPerSecond, UnitDouble dtInsert, List<Jet> jets) {
        super(name);
        d_sprayOffset = sprayOffset;
        d_particle = defParticle;
        d_flowRate = flowRate;
        d_dropsPerSecond = dropsPerSecond;
        // At least one jet is required, but this is checked only when assertions are enabled; the
        // list is kept as given, not copied.
        assert !jets.isEmpty();
        d_jets = jets;
        d_dtInsert = dtInsert;
    }

    public String getFYI() {
        // Null notes read as an empty string.
        return d_fyi == null ? "" : d_fyi;
    }
    
    public void setFYI(String fyi) {
        d_fyi = fyi;
        changedEvt();
    }
    
    public UnitDouble getDtInsert() {
        return d_dtInsert;
    }
    
    public void setDtInsert(UnitDouble dtInsert) {
        d_dtInsert = dtInsert;
    }
    
    public int getDropsPerSecond() {
        return d_dropsPerSecond;
    }
    
    public void setDropsPerSecond(int dps) {
        d_dropsPerSecond = dps;
        changedEvt();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The inherited check runs first, then propEquals compares the spray properties.
        if (!super.equals(o)) {
            return false;
        }
        return propEquals(o);
    }

    /**
     * Compares only the offset, flow rate, jets and particle. Two models that differ only in drops
     * per second, insert interval, notes or name still match here.
     */
    public boolean propEquals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SprayModel)) {
            return false;
        }
        SprayModel that = (SprayModel) o;
        return d_sprayOffset.equals(that.d_sprayOffset)
                && d_flowRate.equals(that.d_flowRate)
                && d_jets.equals(that.d_jets)                
                && d_particle.equals(that.d_particle);
    }
    
    /**
     * Sums the hash codes of the same four fields that propEquals compares, so models that are
     * equal under propEquals give the same value.
     */
    public int propHash() {
        return d_sprayOffset.hashCode() + d_flowRate.hashCode()
                   + d_jets.hashCode() + d_particle.hashCode();
    }

    /**
     * A particle qualifies only if it exists and has mass.
     */
    public static boolean isParticleValid(Particle particle) {
        if (particle == null) {
            return false;
        }
        
        return !particle.isMassless();
    }

    public static IObjectFilter<Particle> getParticleFilter() {
        // Returns true, meaning filter out, for massless particles, which matches isParticleValid
        // for any non-null particle.
        return new IObjectFilter<Particle>() {
            @Override
            public boolean shouldFilter(Particle particle) {
                return particle.isMassless();
            }
        };
    }

    //------------------------------------------------------------------------
    // Spray Properties
    //------------------------------------------------------------------------

    public UnitDouble getSprayOffset() {
        return d_sprayOffset;
    }
    
    public void setSprayOffset(UnitDouble sprayOffset) {
        d_sprayOffset = sprayOffset;
        changedEvt();
    }
    
    public Particle getParticle() {
        return d_particle;
    }
    
    public void setParticle(Particle particle) {
        // The particle rule is checked only when assertions are enabled.
        assert isParticleValid(particle);
        
        d_particle = particle;
        changedEvt();
    }
    
    public void setFlowRate(FlowRate fr) {
        d_flowRate = fr;
        changedEvt();
    }
    
    public FlowRate getFlowRate() {
        return d_flowRate;
    }
    
    public List<Jet> getJets() {
        // Callers get a read-only view; changes go through setJets, which fires changedEvt.
        return Collections.unmodifiableList(d_jets);
    }
    
    public void setJets(List<Jet> jets) {
        // The list is stored as passed, without a copy and without the non-empty check that the
        // constructor asserts.
        d_jets = jets;
        changedEvt();
    }

    //------------------------------------------------------------------------
    // Dependencies
    //------------------------------------------------------------------------

    public boolean takeDepSnapshot(DepSnapshot dss) {
        // The particle is the only dependency this model records.
        return dss.add(this, d_particle);
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T origObj, Set<T> candidates) {
        // After the non-Particle candidates are dropped, the raw Iterator cast lets the remaining
        // elements be walked as Particles even though the set is typed by T.
        Util.removeAllNotOfType(candidates, Particle.class, false);
        
        // remove invalid particles (defensive)
        Iterator<Particle> it = (Iterator) candidates.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            // Massless particles would fail the assertion in setParticle, so they are removed;
            // null entries stay in the set.
            if (particle != null && !isParticleValid(particle)) {
                it.remove();
            }
        }
    }

    public Task taskReplaceDep(IPyroObject origObj, IPyroObject newObj) {
        // The particle is read now, when the task is created, so undo restores the one that was in
        // place before run.
        final Particle origParticle = getParticle();

        // Only the current particle, matched by identity, concerns this model; anything else
        // returns null.
        if (origObj != origParticle) {
            return null;

        } else if (newObj == null) {
            // With a null replacement the model cannot keep a particle. It is removed from its
            // domain's spray models, or a no-op task is returned when it has no domain.
            if (getDomain() == null) {
                return EmptyTask.INSTANCE;
            }

            return getDomain().getSprayModels().taskRemove(this,
                    null);

        } else {
            // The cast relies on removeInvalidReplacements having left only Particles to choose
            // from.
            final Particle recycledParticle = (Particle) newObj;

            // run and undo both go through setParticle, so each one fires changedEvt and checks
            // the particle rule.
            return new AUndoableTask() {
                public void undo() {
                    setParticle(origParticle);
                }

                public void run() {
                    setParticle(recycledParticle);
                }
            };
        }
    }
    
    //------------------------------------------------------------------------
    // Spray Properties
    //------------------------------------------------------------------------
    
    private String d_fyi;
    private Particle d_particle;
    private UnitDouble d_sprayOffset;
    private FlowRate d_flowRate;
    private List<Jet> d_jets;
    private int d_dropsPerSecond;
    private UnitDouble d_dtInsert;

    
    //------------------------------------------------------------------------
    // FlowRate
    //------------------------------------------------------------------------
    
    /**
     * Defines the mass flow rate of a spray device. A variety of subclasses
     * are provided to define it in different ways. 
     */
    public static abstract class FlowRate implements Serializable {
        static final long serialVersionUID = 1L;
        
        /**
         * The time function every kind of flow rate carries; base equality and hashing depend on
         * it alone.
         */
        public final TimeFunction d_ramp;
        
        public FlowRate(TimeFunction ramp) {
            d_ramp = ramp;
        }
        
        @Override
        public boolean equals(Object o) {
            // Any FlowRate with an equal time function matches here; each subclass adds its own
            // instanceof check and its own fields.
            return o instanceof FlowRate ? d_ramp.equals(((FlowRate) o).d_ramp) : false;
        }
        
        @Override
        public int hashCode() {
            return d_ramp.hashCode();
        }
    }

    /** Defines a flow rate by specifying it manually. */
    public static class ExplicitFlowRate extends FlowRate {
        static final long serialVersionUID = 1L;

        public final UnitDouble d_rate;
        
        public ExplicitFlowRate() { 
            // The default is a rate of 1.0 built by SIUS.newud with unit type 30, and a TanH
            // function with a zero-second argument.
            this(new TimeBasedValue<UnitDouble>(
                   SIUS.newud(1.0, 30),
                   new TimeFunction.TanH(new UnitDouble(0.0, SI.SECOND))));
        }
        
        public ExplicitFlowRate(TimeBasedValue<UnitDouble> val) {
            // Splits the time-based value into its value and its function.
            this(val.val, val.func);
        }
        
        public ExplicitFlowRate(UnitDouble rate, TimeFunction ramp) {
            super(ramp);
            d_rate = rate;
        }
    
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ExplicitFlowRate)) {
                return false;
            }
            ExplicitFlowRate that = (ExplicitFlowRate) o;
            // Both the time function and the rate must match.
            return super.equals(o) && d_rate.equals(that.d_rate);
        }
        
        @Override
        public int hashCode() {
            return super.hashCode() + d_rate.hashCode();
        }
    }

    /** Defines a flow rate by specifying a line pressure and K factor. */
    public static class PressurizedFlowRate extends FlowRate {
        static final long serialVersionUID = 1L;

        public final UnitDouble d_opPressure;
        public final UnitDouble d_kFactor;
        
        public PressurizedFlowRate() {
            // The default gives pressure and K factor 1.0 each, in the unit types passed to
            // SIUS.newud, with a zero-second TanH function.
            this(SIUS.newud(1.0, 59), SIUS.newud(1.0, 58), new TimeFunction.TanH(new UnitDouble(0, SI.SECOND)));
        }
        
        public PressurizedFlowRate(UnitDouble pressure, UnitDouble k, TimeFunction func) {
            super(func);
            d_opPressure = pressure;
            d_kFactor = k;
        }
        
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PressurizedFlowRate)) {
                return false;
            }
            PressurizedFlowRate that = (PressurizedFlowRate) o;
            return super.equals(o) && d_opPressure.equals(that.d_opPressure)
                 && d_kFactor.equals(that.d_kFactor);
        }
        
        @Override
        public int hashCode() {
            return super.hashCode() + d_opPressure.hashCode() + d_kFactor.hashCode();
        }
    }
    
    /**
     * Defines a flow rate by a ramp over the number of active sprinklers
     * together with at least two of line pressure, K factor and rate.
     */
    public static class VaryingFlowRate extends FlowRate {
        static final long serialVersionUID = 1L;

        public final Ramp d_pressureRamp;
        public final UnitDouble d_opPressure;
        public final UnitDouble d_kFactor;
        public final UnitDouble d_rate;
        
        /**
         * Any of pressure, K factor and rate may be null, as long as isValid holds.
         */
        public VaryingFlowRate(Ramp ramp, UnitDouble pressure, UnitDouble k, UnitDouble rate, TimeFunction func) {
            super(func);
            d_opPressure = pressure;
            d_kFactor = k;
            d_rate = rate;
            d_pressureRamp = ramp;
            // Checked only when assertions are enabled, so an invalid combination can still be
            // built otherwise.
            assert isValid();
        }
        
        public boolean isValid() {
            // the ramp must use the expected input and output unit types
            if (d_pressureRamp.getTUnitType() == 28
                    && d_pressureRamp.getFUnitType() == 39) {
                // For example, pressure and K factor set with rate null gives a count of 2 and
                // passes; rate alone gives 1 and fails.
                int count = 0;
                if (d_opPressure != null) {
                    count++;
                }
                if (d_kFactor != null) {
                    count++;
                }
                if (d_rate != null) {
                    count++;
                }
                return count >= 2;
            }
            return false;
        }
        
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof VaryingFlowRate)) {
                return false;
            }
            VaryingFlowRate that = (VaryingFlowRate) o;
            // The three values that may be null are compared through theUtil.equal; the ramp is
            // compared with its own equals, so it is expected to be non-null.
            return super.equals(o)
                    && theUtil.equal(d_opPressure, that.d_opPressure)
                    && theUtil.equal(d_kFactor, that.d_kFactor)
                    && theUtil.equal(d_rate, that.d_rate)
                    && d_pressureRamp.equals(that.d_pressureRamp);
        }
        
        @Override
        public int hashCode() {
            return super.hashCode() + theUtil.hashCode(d_opPressure) + theUtil.hashCode(d_kFactor)
                    + theUtil.hashCode(d_rate) + d_ramp.hashCode();
        }
        
        /**
         * The single shared ramp input; its getUnitType returns 28, the same number isValid checks
         * getTUnitType against.
         */
        public static final ActiveSprkRamp DEF_RAMP_INPUT = new ActiveSprkRamp();
        
        private static class ActiveSprkRamp implements IRampInput {
            static final long serialVersionUID = 1L;

            @Override
            public String getName() {
                return Intl.__("Num Active Sprinklers/Nozzles");
            }

            @Override
            public int getUnitType() {
                return 28;
            }

            /**
             * Deserialization returns DEF_RAMP_INPUT instead of a new copy, so a deserialized
             * input is the same object as the shared one.
             */
            private Object readResolve() throws ObjectStreamException {
                return DEF_RAMP_INPUT;
            }
        }

    }

    /** Describes a single jet within a nozzle or sprinkler model. */
    public static class Jet implements Serializable {
        static final long serialVersionUID = 1L;
        
        public final UnitDouble d_velocity;
        public final UnitDouble d_orificeDiam;
        public final double d_flowFrac;
        public final UnitDouble d_long1;
        public final UnitDouble d_long2;
        public final UnitDouble d_lat1;
        public final UnitDouble d_lat2;
        
        public Jet() {
            // The default has velocity 5.0 via SIUS.newud with unit type 8, no orifice diameter
            // and the whole flow (fraction 1). d_lat1 and d_lat2 are 60 and 75 degrees, over the
            // full 0 to 360 degree range of d_long1 and d_long2.
            this(SIUS.newud(5.0, 8), null, 1, new UnitDouble(60, NonSI.DEGREE_ANGLE),
                    new UnitDouble(75, NonSI.DEGREE_ANGLE));
        }

        public Jet(UnitDouble velocity, UnitDouble orificeDiam,
                double flowFrac, UnitDouble lat1, UnitDouble lat2) {
            // Sets d_long1 to 0 degrees and d_long2 to 360 degrees.
            this(velocity, orificeDiam, flowFrac, new UnitDouble(0, NonSI.DEGREE_ANGLE),
                    new UnitDouble(360, NonSI.DEGREE_ANGLE),
                    lat1, lat2);
        }

        public Jet(UnitDouble velocity, UnitDouble orificeDiam, double flowFrac,
                    UnitDouble long1, UnitDouble long2, UnitDouble lat1, UnitDouble lat2) {
            d_velocity = velocity;
            d_orificeDiam = orificeDiam;
            d_flowFrac = flowFrac;
            d_long1 = long1;
            d_long2 = long2;
            d_lat1 = lat1;
            d_lat2 = lat2;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Jet)) {
                return false;
            }
            Jet that = (Jet) o;
            // The flow fraction is compared with ==, and the velocity and orifice diameter go
            // through theUtil.equal; the four angles are compared with their own equals.
            return d_flowFrac == that.d_flowFrac && theUtil.equal(d_velocity, that.d_velocity)
                    && theUtil.equal(d_orificeDiam, that.d_orificeDiam)
                    && d_long1.equals(that.d_long1)
                    && d_long2.equals(that.d_long2)
                    && d_lat1.equals(that.d_lat1)
                    && d_lat2.equals(that.d_lat2);
        }

        @Override
        public int hashCode() {
            // Hashes the same seven fields that equals compares.
            return theUtil.hashCode(d_flowFrac) + theUtil.hashCode(d_velocity)
                   + theUtil.hashCode(d_orificeDiam)
                   + d_long1.hashCode() + d_long2.hashCode()
                   + d_lat1.hashCode() + d_lat2.hashCode();
        }
    }    
}
