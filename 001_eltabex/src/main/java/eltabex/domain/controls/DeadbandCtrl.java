/*
 * Control on one double input, set by a trip direction and by lower and upper bounds that carry
 * units, and giving one logic output. The bounds are fixed at construction. After that they change
 * only when the input pin reports a unit change, which rewrites both bounds and then raises a
 * change event. Equality and hashing cover the name, the direction, both bounds and the input pin.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;

public class DeadbandCtrl extends AControl
{
    static final long serialVersionUID = 1L;
    /**
     * These are the values meant for the trip direction; the constructor stores whatever int it
     * receives without checking it against them.
     */
    public static final int TRIP_LOWER = 0;
    public static final int TRIP_UPPER = 1;

    private IInPin d_inPin;
    private IOutPin d_outPin;

    private int d_tripDir;
    private UnitDouble d_lowerBound;
    private UnitDouble d_upperBound;

    public DeadbandCtrl()
    {
        // The default control has both bounds at 0, dimensionless like the bounds the FDS parser
        // reads, since unit changes, equals and hashCode all dereference the bounds.
        this(TRIP_LOWER, new UnitDouble(0, Unit.ONE), new UnitDouble(0, Unit.ONE));
    }

    public DeadbandCtrl(int tripDir, UnitDouble lowerBound, UnitDouble upperBound)
    {
        super();
        d_tripDir = tripDir;
        d_lowerBound = lowerBound;
        d_upperBound = upperBound;
        d_inPin = new AOneDoubleInPin(this)
        {
            static final long serialVersionUID = -8988340789408151109L;

            @Override
            public void updateInputUnit(Unit unit)
            {
                // The owner is reached through getAttachedSink, so a pin cloned for a copied
                // control acts on that copy and not on the control that first created the pin.
                DeadbandCtrl ctrl = (DeadbandCtrl)getAttachedSink();
                ctrl.d_lowerBound = ctrl.d_lowerBound.reinterpret(unit);
                // Both bounds are converted before the single event fires, so listeners never see
                // one bound in the new unit and the other still in the old one.
                ctrl.d_upperBound = ctrl.d_upperBound.reinterpret(unit);
                ctrl.changedEvt();
            }

            @Override
            protected void changeInputUnit(Unit unit)
            {
                DeadbandCtrl ctrl = (DeadbandCtrl)getAttachedSink();
                // Each bound keeps its number and only the unit is swapped: bounds 2 and 8 stay 2
                // and 8 under the new unit.
                ctrl.d_lowerBound = new UnitDouble(ctrl.d_lowerBound.getValueNoUnit(), unit);
                ctrl.d_upperBound = new UnitDouble(ctrl.d_upperBound.getValueNoUnit(), unit);
                ctrl.changedEvt();
            }
        };
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("deadband");
    }

    @Override
    public Object clone()
    {
        try
        {
            DeadbandCtrl ctrl = (DeadbandCtrl)super.clone();
            ctrl.d_inPin = (IInPin)d_inPin.clone(ctrl);
            ctrl.d_outPin = (IOutPin)d_outPin.clone(ctrl);
            // Only the pins are re-created for the copy; the direction and both bound fields come
            // across from super.clone.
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
        if (!(o instanceof DeadbandCtrl))
            return false;
        DeadbandCtrl ctrl = (DeadbandCtrl)o;
        return super.equals(o) &&
               d_tripDir == ctrl.d_tripDir &&
               d_lowerBound.equals(ctrl.d_lowerBound) &&
               d_upperBound.equals(ctrl.d_upperBound) &&
               d_inPin.equals(ctrl.d_inPin);
    }

    @Override
    public int hashCode()
    {
        // The direction is added as a plain int, so TRIP_LOWER adds 0 and TRIP_UPPER adds 1.
        return super.hashCode() + 215774 + d_inPin.hashCode() + d_tripDir + d_lowerBound.hashCode() + d_upperBound.hashCode();
    }

    @Override
    public IInPin getInputPin()
    {
        return d_inPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins()
    {
        return Arrays.asList(new IOutPin[]{d_outPin});
    }

    public int getTripDirection()
    {
        return d_tripDir;
    }

    public UnitDouble getLowerBound()
    {
        return d_lowerBound;
    }

    public UnitDouble getUpperBound()
    {
        return d_upperBound;
    }

    // Rethrows the throwable as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
