/*
 * Models an aspirating device that owns one measurement output and a set of sampler lines, each
 * tying an AspiratorSampler to a flowrate and a delay. The lines live in an identity-keyed map
 * that the mutators, clone, equals and dependency snapshots all read, and each mutation calls
 * changedEvt. The single output is a MeasureOutInfo built around a DoubleOutPin and reached
 * through getMsrInfo, getOutputPins and latches. When a connected sampler is replaced elsewhere,
 * taskReplaceDep supplies an undoable task that moves that line's flowrate and delay onto the
 * replacement.
 */
package eltabex.domain.devices.aspiration;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.StaticMsr;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * An Aspirator is a device connected to a set of AspiratorSamplers through
 * sampler lines, each with its own flowrate and delay.
 */
public class Aspirator extends APointSrcDevc implements IMeasurer, IDirectDependent {

    static final long serialVersionUID = 1L;

    /**
     * Shared by every Aspirator; getMeasurement, getMeasurement(int) and isMixFracOnly all answer
     * from this one instance, and its unit type sets the output pin's unit.
     */
    public static final StaticMsr ASPIRATION = new StaticMsr(
            1217530, Intl.__("Aspiration"), 57, 0, 18808833, true
    );

    /**
     * Typed as Object but holds a MeasureOutInfo once the constructor or readObject finishes;
     * getMsrInfo, getOutputPins and clone cast it without checking.
     */
    private Object d_outPin;


    /**
     * Bypass flowrate
     */
    private UnitDouble d_bypassFlowrate;

    /**
     * Sampler Lines
     */
    private Map<AspiratorSampler, SamplerLine> d_samplerLines;


    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.DARK_GRAY, 10);

    public Aspirator(String name, FreePointLoc loc) {
        this(name, SIUS.newud(0, 38), loc);
    }

    public Aspirator(String name, UnitDouble bypassFlowrate, FreePointLoc loc) {
        super(name, loc);
        d_bypassFlowrate = bypassFlowrate;

        // The pin is wrapped at once, so d_outPin never holds a bare pin after construction.
        d_outPin = createOutInfo(new DoubleOutPin(this, ASPIRATION.getUnitType()));
        // Keys are compared by reference, not by equals, so two samplers that
        // AspiratorSampler.equals treats as equal still get separate lines; each sampler maps to
        // at most one line.
        d_samplerLines = new IdentityHashMap<AspiratorSampler, SamplerLine>();
    }

    @Override
    public boolean latches(ILogicOutPin p) {
        // The pin argument is ignored; the single measurement info decides latching for every
        // output pin.
        return getMsrInfo().latches();
    }

    private MeasureOutInfo createOutInfo(IDoubleOutPin pin) {
        return new MeasureOutInfo(this, true, pin, Intl.__("ALARM"));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in instanceof EltaBexObjectInputStream) {
            EltaBexObjectInputStream pysois = (EltaBexObjectInputStream) in;
            // For streams reporting a version below 29 the field deserializes as a bare
            // IDoubleOutPin, which is wrapped here so later casts to MeasureOutInfo succeed.
            if (pysois.getVersion() < 29) {
                assert (d_outPin instanceof IDoubleOutPin);
                d_outPin = createOutInfo((IDoubleOutPin) d_outPin);
            }

        }
    }

    @Override
    public Object clone() {
        Aspirator n = (Aspirator) super.clone();

        // A fresh map keeps line additions or removals on the copy from reaching the original; the
        // SamplerLine objects themselves are shared, and their fields are final.
        n.d_samplerLines = new IdentityHashMap<AspiratorSampler, SamplerLine>();
        n.d_samplerLines.putAll(d_samplerLines);

        // The measurement info is cloned against the new owner n rather than reused.
        n.d_outPin = ((MeasureOutInfo) d_outPin).clone(n);
        return n;
    }

    @Override
    public boolean equals(Object other) {
        boolean rv;
        if (!(other instanceof Aspirator)) {
            rv = false;
        } else {
            Aspirator mc = (Aspirator) other;
            // Sampler lines are compared by value through sampLinesEqual, regardless of which map
            // key holds them.
            rv = super.equals(other) && d_bypassFlowrate.equals(mc.d_bypassFlowrate) && d_outPin.equals(mc.d_outPin)
                    && sampLinesEqual(d_samplerLines.values(), mc.d_samplerLines.values());
        }
        return rv;
    }

    @Override
    public boolean isMixFracOnly() {
        return ASPIRATION.isMixFracOnly();
    }

    /**
     * Containment test: both collections must have the same size and every line in a must have
     * an equal line in b, so a = {L1} and b = {L1, L2} are not equal.
     */
    private static boolean sampLinesEqual(Collection<SamplerLine> a, Collection<SamplerLine> b) {
        if (a.size() != b.size()) {
            return false;
        }
        boolean rv = true;
        for (SamplerLine an : a) {
            boolean found = false;
            for (SamplerLine bn : b) {
                if (an.equals(bn)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                rv = false;
                break;
            }
        }
        return rv;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        // getPins adds this device's pins to a list that is new on each call.
        List<IOutPin> pins = new ArrayList<IOutPin>(2);
        ((MeasureOutInfo) d_outPin).getPins(pins);
        return pins;
    }

    @Override
    public int getNumMeasurements() {
        return 1;
    }

    public Measurement getMeasurement() {
        return ASPIRATION;
    }

    @Override
    public Measurement getMeasurement(int index) {
        // The index is not checked because getNumMeasurements reports one measurement, so every
        // index returns ASPIRATION.
        return getMeasurement();
    }

    public MeasureOutInfo getMsrInfo() {
        return (MeasureOutInfo) d_outPin;
    }

    @Override
    public MeasureOutInfo getMsrInfo(int index) {
        return getMsrInfo();
    }

    public UnitDouble getBypassFlowrate() {
        return d_bypassFlowrate;
    }

    public void setBypassFlowrate(UnitDouble bypassFlowrate) {
        d_bypassFlowrate = bypassFlowrate;
        changedEvt();
    }

    public void setSamplerLines(Collection<SamplerLine> lines) {
        // Each setSamplerLine call fires changedEvt inside the pauseUpdates/resumeUpdates bracket;
        // the extra changedEvt after the loop means an empty input, which only clears the map,
        // still reports a change. Lines sharing a sampler leave only the last one.
        pauseUpdates();
        d_samplerLines.clear();
        for (SamplerLine l : lines) {
            setSamplerLine(l);
        }
        changedEvt();
        resumeUpdates();
    }

    public Collection<SamplerLine> getSamplerLines() {
        // Read-only view backed by the map, so it reflects later setSamplerLine and
        // removeSamplerLine calls.
        return Collections.unmodifiableCollection(d_samplerLines.values());
    }

    public void setSamplerLine(SamplerLine l) {
        // Keyed by the line's own sampler, so a new line for an already connected sampler replaces
        // the old one.
        d_samplerLines.put(l.d_sampler, l);
        changedEvt();
    }

    public boolean removeSamplerLine(AspiratorSampler s) {
        // changedEvt fires only when a line was removed; an unconnected sampler returns false with
        // no event.
        if (d_samplerLines.remove(s) != null) {
            changedEvt();
            return true;
        } else {
            return false;
        }
    }

    public SamplerLine getSamplerLine(AspiratorSampler s) {
        return d_samplerLines.get(s);
    }

    public boolean isConnectedTo(AspiratorSampler s) {
        return d_samplerLines.containsKey(s);
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot) {
        return snapshot.add(this, d_samplerLines.keySet());
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T origObj, Set<T> objs) {
        // Only AspiratorSampler objects may stand in for a connected sampler, so objects of any
        // other type are dropped from the candidates.
        Util.removeAllNotOfType(objs, AspiratorSampler.class, false);
    }

    @Override
    public Task taskReplaceDep(final IPyroObject origObj, final IPyroObject reObj) {
        if (!(origObj instanceof AspiratorSampler)) {
            return null;
        }

        return new AUndoableTask() {

            // Restores the removed line under its original sampler. A line added for the
            // replacement in run() is removed first.
            @Override
            public void undo() {
                if (d_newLine != null) {
                    d_samplerLines.remove(d_newLine.d_sampler);
                }
                d_samplerLines.put(d_oldLine.d_sampler, d_oldLine);
                changedEvt();
            }

            @Override
            public void run() {
                // Example: a line for S1 with flowrate F and delay 5 s, replaced by S2, leaves S1
                // unconnected and adds a line for S2 with F and 5 s. A null reObj only removes the
                // line; a reObj that is already connected keeps its existing line and d_newLine
                // stays null, so undo leaves that line alone.
                d_oldLine = d_samplerLines.remove(origObj);
                d_newLine = null;

                if (reObj != null && !d_samplerLines.containsKey(reObj)) {
                    AspiratorSampler re = (AspiratorSampler) reObj;
                    SamplerLine l = new SamplerLine(re, d_oldLine.d_flowrate, d_oldLine.d_delay);
                    d_samplerLines.put(re, l);
                    d_newLine = l;
                }
                changedEvt();
            }

            private SamplerLine d_oldLine;

            private SamplerLine d_newLine;

        };
    }

    @Override
    protected IPrimProps getPrimProps() {
        return s_primProps;
    }

    /**
     * Immutable link from an Aspirator to one sampler: every field is final and set once, so a
     * line changes only by being replaced in the map.
     */
    public static class SamplerLine implements Serializable {

        static final long serialVersionUID = 1L;

        public final AspiratorSampler d_sampler;

        /**
         * Flowrate
         */
        public final UnitDouble d_flowrate;

        /**
         * Delay: <b>s</b>
         */
        public final UnitDouble d_delay;

        public SamplerLine(AspiratorSampler sampler) {
            // The delay defaults to zero seconds.
            this(sampler, SIUS.newud(0, 38), new UnitDouble(0, SI.SECOND));
        }

        public SamplerLine(AspiratorSampler sampler, UnitDouble flowrate, UnitDouble delay) {
            d_sampler = sampler;
            d_flowrate = flowrate;
            d_delay = delay;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof SamplerLine)) {
                return false;
            }

            SamplerLine l = (SamplerLine) o;
            // Lines are equal only when sampler, flowrate and delay all match by equals; hashCode
            // sums the same three hashes, so equal lines hash equally.
            return d_sampler.equals(l.d_sampler) && d_flowrate.equals(l.d_flowrate) && d_delay.equals(l.d_delay);
        }

        @Override
        public int hashCode() {
            return d_sampler.hashCode() + d_flowrate.hashCode() + d_delay.hashCode();
        }

    }

}
