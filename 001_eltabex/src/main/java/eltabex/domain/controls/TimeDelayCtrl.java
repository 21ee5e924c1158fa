/*
 * Defines a control that passes a logic input to its output after a time delay held as a
 * UnitDouble. A delay of zero seconds makes it a noop, so Util.deleteNoops can remove it. Whether
 * its output latches is taken from its input source through Util.inputLatches. Changing the delay
 * raises a change event.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

import melvotra.units.UnitDouble;

/*
 * Control allowing the insertion of a time delay.
 */

public class TimeDelayCtrl extends AControl implements ILatchable {
    static final long serialVersionUID = 1L;

    private UnitDouble d_timeDelay;
    private IInPin d_inPin;
    private IOutPin d_outPin;

    public TimeDelayCtrl(UnitDouble timeDelay) {
        // The delay is stored as given. isNoop, equals and hashCode all read it, so it must not be
        // null.
        d_timeDelay = timeDelay;
        d_inPin = new OneLogicInPin(this);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName() {
        return Intl.__("tdelay");
    }

    /**
     * The output follows the input after the delay, so it holds its state exactly when the input does.
     */
    public boolean latches(ILogicOutPin outPin) {
        // Util.inputLatches uses the first connected logic output pin. With no such connection the
        // answer is false.
        return Util.inputLatches(d_inPin);
    }

    @SneakyThrows
    public Object clone() {
        TimeDelayCtrl clone = (TimeDelayCtrl) super.clone();
        clone.d_inPin = (IInPin) d_inPin.clone(clone);
        clone.d_outPin = (IOutPin) d_outPin.clone(clone);
        return clone;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TimeDelayCtrl))
            return false;
        TimeDelayCtrl other = (TimeDelayCtrl) o;

        // Unlike most controls, the delay is part of equality, so equal inputs with different
        // delays compare unequal.
        return super.equals(o) && d_timeDelay.equals(other.d_timeDelay) && d_inPin.equals(other.d_inPin);
    }

    public int hashCode() {
        return super.hashCode() + 141726698 + d_inPin.hashCode() + d_timeDelay.hashCode();
    }

    public boolean isNoop() {
        // The delay is converted to seconds and compared exactly with zero. For example, 0 ms
        // gives 0.0 and is a noop, while 1 ms gives 0.001 and is not.
        return d_timeDelay.getValue(SI.SECOND) == 0.0 || super.isNoop();
    }

    public IInPin getInputPin() {
        return d_inPin;
    }

    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    public void setTimeDelay(UnitDouble timeDelay) {
        // The field is assigned before the event fires, so listeners read the new delay.
        d_timeDelay = timeDelay;
        changedEvt();
    }

    public UnitDouble getTimeDelay() {
        return d_timeDelay;
    }
}
