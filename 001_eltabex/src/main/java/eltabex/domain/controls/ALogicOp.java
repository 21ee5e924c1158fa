/*
 * Base for logic gates that gather many logic inputs on one pin and give one logic output. It
 * holds no settings of its own, so equality rests on the name and the input pin, and each subclass
 * adds its own type check.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;

public abstract class ALogicOp extends AControl
{
    static final long serialVersionUID = 1L;
    private IInPin d_inPin;
    private IOutPin d_outPin;

    public ALogicOp()
    {
        super();
        d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    public Object clone()
    {
        try
        {
            ALogicOp logicOp = (ALogicOp)super.clone();
            // Both pins are cloned with the copy passed in, so the copy has its own pins.
            logicOp.d_inPin = (IInPin)d_inPin.clone(logicOp);
            logicOp.d_outPin = (IOutPin)d_outPin.clone(logicOp);
            return logicOp;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ALogicOp))
            return false;
        ALogicOp logicOp = (ALogicOp)o;
        return super.equals(o) && d_inPin.equals(logicOp.d_inPin);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 39231 + d_inPin.hashCode();
    }

    @Override
    public IInPin getInputPin()
    {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins()
    {
        // Arrays.asList gives a fixed-size list over a one-element array, so callers cannot add or
        // remove pins through it.
        return Arrays.asList(new IOutPin[]{d_outPin});
    }

    // Rethrows the throwable as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Erasure turns this cast into a no-op, so the original throwable escapes as it was.
        throw (T)thrown;
    }
}
