/*
 * Models one sampling point that reports a soot measurement through a single output, wrapped in a
 * MeasureOutInfo and reached through getMsrInfo, getOutputPins and latches. Instances serve as the
 * keys an Aspirator uses for its sampler lines.
 */
package eltabex.domain.devices.aspiration;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.ExSpecList;
import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.EltaBexObjectInputStream;

import melvotra.scene3d.geom.IPrimProps;

/**
 * An AspiratorSampler is a sampling point of an Aspirator device. It measures
 * the {@link eltabex.domain.ExSpecList.MixFrac#SOOT} species.
 */
public class AspiratorSampler extends APointSrcDevc implements IMeasurer, ILatchable {

    static final long serialVersionUID = 1L;

    /**
     * Holds a MeasureOutInfo after construction or readObject; the getters cast it without
     * checking.
     */
    private Object d_outPin;

    public AspiratorSampler(String name, FreePointLoc loc) {
        super(name, loc);
        // The pin is wrapped at once, so the field never stays a bare pin after construction.
        d_outPin = createOutInfo(new DoubleOutPin(this, 40));
    }

    @Override
    public boolean latches(ILogicOutPin p) {
        // The pin argument is ignored; the one measurement info decides latching.
        return getMsrInfo().latches();
    }

    private MeasureOutInfo createOutInfo(IDoubleOutPin pin) {
        return new MeasureOutInfo(this, true, pin, Intl.__("ALARM"));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in instanceof EltaBexObjectInputStream) {
            EltaBexObjectInputStream pysois = (EltaBexObjectInputStream) in;
            // Streams reporting a version below 29 yield a bare IDoubleOutPin here, which is
            // wrapped so later casts to MeasureOutInfo succeed.
            if (pysois.getVersion() < 29) {
                assert (d_outPin instanceof IDoubleOutPin);
                d_outPin = createOutInfo((IDoubleOutPin) d_outPin);
            }

        }
    }

    @Override
    public Object clone() {
        AspiratorSampler n = (AspiratorSampler) super.clone();
        // The measurement info is cloned against the new owner n rather than reused.
        n.d_outPin = ((MeasureOutInfo) d_outPin).clone(n);
        return n;
    }

    @Override
    public boolean equals(Object other) {
        boolean rv;
        if (other == this) {
            rv = true;
        } else if (!(other instanceof AspiratorSampler)) {
            rv = false;
        } else {
            AspiratorSampler mc = (AspiratorSampler) other;
            // Two distinct samplers compare equal when superclass state and measurement info
            // match; Aspirator's identity-keyed map still keeps such samplers apart.
            rv = super.equals(other) && d_outPin.equals(mc.d_outPin);
        }
        return rv;
    }

    @Override
    public boolean isMixFracOnly() {
        // Derived from the soot measurement returned by getMeasurement, so both change together.
        return getMeasurement().isMixFracOnly();
    }

    @Override
    public int getNumMeasurements() {
        return 1;
    }

    public Measurement getMeasurement() {
        return ExSpecList.MixFrac.SOOT.getMsr(6);
    }

    @Override
    public Measurement getMeasurement(int index) {
        // The index is ignored because getNumMeasurements reports exactly one measurement.
        return getMeasurement();
    }

    public MeasureOutInfo getMsrInfo() {
        return (MeasureOutInfo) d_outPin;
    }

    @Override
    public MeasureOutInfo getMsrInfo(int index) {
        return getMsrInfo();
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        List<IOutPin> pins = new ArrayList<IOutPin>(2);
        getMsrInfo().getPins(pins);
        return pins;
    }

    @Override
    protected IPrimProps getPrimProps() {
        return s_primProps;
    }

    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.LIGHT_GRAY, 10);

}
