/*
 * Shared base for controls that compare one integer input against a plain int n and drive one
 * logic output. n changes only through setN, which raises a change event. Equality and hashing
 * cover the name, the input pin and n, but not the output pin.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneIntInPin;

public abstract class AIntCompareOp extends AControl
{
    static final long serialVersionUID = 1L;
    private IInPin d_inPin;
    private IOutPin d_outPin;
    private int d_n;

    public AIntCompareOp(int n)
    {
        super();
        d_n = n;
        d_inPin = new OneIntInPin(this);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    public Object clone()
    {
        try
        {
            AIntCompareOp ctrl = (AIntCompareOp)super.clone();
            // The pins are re-cloned for the copy, with the copy passed in; n is a primitive and
            // comes across with super.clone.
            ctrl.d_inPin = (IInPin)d_inPin.clone(ctrl);
            ctrl.d_outPin = (IOutPin)d_outPin.clone(ctrl);
            return ctrl;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AIntCompareOp))
            return false;
        AIntCompareOp ctrl = (AIntCompareOp)o;
        return super.equals(o) && d_inPin.equals(ctrl.d_inPin) && d_n == ctrl.d_n;
    }

    @Override
    public int hashCode()
    {
        // The same three parts that equals compares are summed here, so equal objects always get
        // equal hashes.
        return super.hashCode() + 9698989 + d_inPin.hashCode() + d_n;
    }

    public int getN()
    {
        return d_n;
    }

    public void setN(int n)
    {
        d_n = n;
        changedEvt();
    }

    @Override
    public List<? extends IOutPin> getOutputPins()
    {
        return Arrays.asList(new IOutPin[]{d_outPin});
    }

    @Override
    public IInPin getInputPin()
    {
        return d_inPin;
    }

    // Rethrows the throwable as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so whatever was caught is thrown unchanged, checked
        // or not, without a throws clause.
        throw (T)thrown;
    }
}
