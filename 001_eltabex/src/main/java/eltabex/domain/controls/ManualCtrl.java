/*
 * Defines a control whose logic comes from FDS text fixed at construction rather than from wired
 * inputs. Its input is a private pin that reports no connections and accepts no pin, so the
 * control is driven by its text alone. The output is a logic pin that other controls can read.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.LogicOutPin;

/*
 * ManualCtrl
 * Interface for the user to define a control with some arbitrary (preferably
 * only mildly complicated!) FDS text representing a logic statement
 */

public class ManualCtrl extends AControl {
    static final long serialVersionUID = 1L;

    // "Manual" controls cannot have input pins
    private final IInPin d_inPin;
    private final LogicOutPin d_outPin;
    
    private final String d_fdsText;

    public ManualCtrl(String fdsText, String name) {
        super(name);
        d_fdsText = fdsText;
        d_outPin = new LogicOutPin(this);
        d_inPin = new NullInPin(this);
    }

    @Override
    protected String getDefaultName() {
        return "";
    }

    /**
     * Left empty, so the name given to the constructor is never replaced.
     */
    @Override
    public void setName(String name) {
    }

    public String getFDSText() {
        return d_fdsText;
    }

    public IInPin getInputPin() {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    public boolean isNoop() {
        // A control with empty text or no name is treated as a noop. Because its input has no
        // connections, Util.deleteNoops just drops the link to it and connects nothing in its
        // place.
        return d_fdsText.isEmpty() || getName() == null;
    }

    private static class NullInPin extends AInPin {
        static final long serialVersionUID = 1L;

        public NullInPin(ISignalSink sink) {
            super(sink);
        }

        /**
         * Nothing is ever connected, so there is nothing to drop, and the call reports success.
         */
        @Override
        public boolean disconnectAll() {
            return true;
        }

        @Override
        public Set<? extends IOutPin> getConnections() {
            return Collections.emptySet();
        }

        @Override
        public boolean isCompatible(IOutPin pin) {
            // Rejecting every pin keeps this input empty.
            return false;
        }
    }
}
