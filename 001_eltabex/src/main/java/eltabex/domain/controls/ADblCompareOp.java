/*
 * Shared base for controls that compare one double input against a threshold n that carries a
 * unit, and that drive one logic output. The single input pin reacts to unit changes by rewriting
 * n, either through UnitDouble.reinterpret or by keeping the raw number under the new unit. Each
 * rewrite goes through setN, so listeners hear of it. Cloning gives the copy its own pins.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;

public abstract class ADblCompareOp extends AControl
{
    static final long serialVersionUID = 1L;
    private IInPin d_inPin;
    private IOutPin d_outPin;
    private UnitDouble d_n;

    public ADblCompareOp(UnitDouble n)
    {
        super();
        d_n = n;
        d_inPin = new AOneDoubleInPin(this)
        {
            static final long serialVersionUID = 8732835046670516414L;

            @Override
            public void updateInputUnit(Unit unit)
            {
                // The owning control is found through getAttachedSink rather than the enclosing
                // instance. After this anonymous pin is cloned for a copied control, the enclosing
                // instance would still be the control that first built it.
                ADblCompareOp ctrl = (ADblCompareOp)getAttachedSink();
                ctrl.setN(ctrl.d_n.reinterpret(unit));
            }

            @Override
            protected void changeInputUnit(Unit unit)
            {
                ADblCompareOp ctrl = (ADblCompareOp)getAttachedSink();
                // Keeps the bare number and swaps only the unit, so a threshold of 5 becomes 5 in
                // the new unit.
                ctrl.setN(new UnitDouble(ctrl.d_n.getValueNoUnit(), unit));
            }
        };
        d_outPin = new LogicOutPin(this);
    }

    @Override
    public Object clone()
    {
        try
        {
            ADblCompareOp ctrl = (ADblCompareOp)super.clone();
            // Each pin is cloned with the copy passed in, so the copy does not reuse this
            // control's pin objects.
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
        if (!(o instanceof ADblCompareOp))
            return false;
        ADblCompareOp ctrl = (ADblCompareOp)o;
        return super.equals(o) && d_inPin.equals(ctrl.d_inPin) && d_n.equals(ctrl.d_n);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 36999151 + d_inPin.hashCode() + d_n.hashCode();
    }

    public UnitDouble getN()
    {
        return d_n;
    }

    public void setN(UnitDouble n)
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
        throw (T)thrown;
    }
}
