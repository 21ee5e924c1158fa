/*
 * Defines a control that inverts one logic input onto one logic output. It declares that its
 * output never latches, since a latched input held false would hold the output true. Cloning gives
 * the copy its own pins, and equality and hashing depend only on AControl's state and the input
 * pin.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

public class NotOp extends AControl implements ILatchable {
    static final long serialVersionUID = 1L;

    private IInPin d_inPin = new OneLogicInPin(this);
    private IOutPin d_outPin = new LogicOutPin(this);

    @Override
    protected String getDefaultName() {
        return Intl.__("invert");
    }

    /**
     * Always false, for every output pin, whatever the input does.
     */
    public boolean latches(ILogicOutPin outPin) {
        // we invert, so when the input goes false, our output goes true
        return false;
    }

    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    public IInPin getInputPin() {
        return d_inPin;
    }

    @SneakyThrows
    public Object clone() {
        // The shallow copy is given its own pins, each bound to the copy.
        NotOp clone = (NotOp) super.clone();
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    public boolean equals(Object o) {
        if (!(o instanceof NotOp))
            return false;

        NotOp other = (NotOp) o;
        return super.equals(o) && d_inPin.equals(other.d_inPin);
    }

    public int hashCode() {
        // Hashes the same fields equals compares.
        return super.hashCode() + 5517967 + d_inPin.hashCode();
    }
}
