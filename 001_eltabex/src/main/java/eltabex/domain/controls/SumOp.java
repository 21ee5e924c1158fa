/*
 * Defines a control that takes logic signals on a single multi-connection input pin and gives an
 * integer result on its output pin. Cloning gives the copy fresh pins, and equality and hashing
 * use AControl's state plus the input pin.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.IntOutPin;
import eltabex.domain.signals.MultiLogicInPin;

/*
 * Custom control which sums its inputs.
 */

public class SumOp extends AControl {
    static final long serialVersionUID = 1L;

    private IInPin d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
    /**
     * The output is an integer pin even though the inputs are logic, so it carries a count rather
     * than a logic value.
     */
    private IOutPin d_outPin = new IntOutPin(this);

    @Override
    protected String getDefaultName() {
        return Intl.__("sum");
    }

    @SneakyThrows
    public Object clone() {
        // Cloning each pin against the copy stops the two controls from sharing connections.
        SumOp clone = (SumOp) super.clone();
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SumOp))
            return false;

        SumOp other = (SumOp) o;
        // The output pin is left out, so two sums over equal inputs compare equal.
        return super.equals(o) && d_inPin.equals(other.d_inPin);
    }

    public int hashCode() {
        return super.hashCode() + 19412815 + d_inPin.hashCode();
    }

    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    public IInPin getInputPin() {
        return d_inPin;
    }
}
