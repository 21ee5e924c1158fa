/*
 * Defines a control that latches a logic signal, so latches answers true for any output pin. It
 * owns one logic input pin and one logic output pin. isNoop reports it redundant when its lone
 * source already latches, which lets Util.deleteNoops splice it out of a chain.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

/*
 * Control allowing a logic signal to be latched. It is treated as a noop when
 * its single input already latches (a Timer, another latch, or a custom
 * control with a single trip value driven by a Clock).
 */
public class LatchCtrl extends AControl implements ILatchable {
    static final long serialVersionUID = 1L;

    private IInPin d_inPin = new OneLogicInPin(this);
    private LogicOutPin d_outPin = new LogicOutPin(this);

    @Override
    protected String getDefaultName() {
        return Intl.__("latch");
    }

    public boolean latches(ILogicOutPin outPin) {
        return true;
    }

    public boolean isNoop() {
        // Only a single connected source is checked. With zero or several connections the decision
        // falls through to AControl's rule.
        if (getInputPin().getConnections().size() == 1) {
            ISignalSource src = getInputPin().getConnectedSources().iterator().next();
            if (src instanceof Timer) {
                return true;
            } else if (src instanceof CustomCtrl) {
                CustomCtrl c = (CustomCtrl) src;
                // A custom control counts only with exactly one trip value and exactly one input
                // connection, and that connection must be a Clock.
                if (c.getTripValues().size() == 1 && c.getInputPin().getConnections().size() == 1) {
                    Object o = c.getInputPin().getConnections().iterator().next();
                    if (o instanceof Clock) {
                        return true;
                    }
                }
            } else if (src instanceof LatchCtrl) {
                return true;
            }
        }

        return super.isNoop();
    }

    @SneakyThrows
    public Object clone() {
        // super.clone copies the fields shallowly, so both pins are cloned and bound to the copy;
        // otherwise the copy would share pins with this control.
        LatchCtrl clone = (LatchCtrl) super.clone();
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = (LogicOutPin) d_outPin.clone(clone);
        return clone;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LatchCtrl))
            return false;
        LatchCtrl other = (LatchCtrl) o;

        // The output pin is not compared, so two latches fed by equal inputs are equal whatever
        // their outputs connect to.
        return super.equals(o) && d_inPin.equals(other.d_inPin);
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal latches get equal hashes as long as AControl's
        // hash agrees with its equals.
        return super.hashCode() + 210174 + d_inPin.hashCode();
    }

    public IInPin getInputPin() {
        return d_inPin;
    }

    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    };
}
