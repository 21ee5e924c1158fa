/*
 * Control on one double input that holds an initial logic state and a sorted set of trip values
 * with units. The Collection constructor and setTripValues copy what they are given into a new
 * TreeSet, and the getter returns a read-only view. Unit changes on the input pin rebuild the
 * whole set, converting every value. Changes to the state or to the set raise a change event.
 */
package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class CustomCtrl extends AControl
{
    static final long serialVersionUID = 1L;
    private IInPin d_inPin;
    private IOutPin d_outPin;
    private boolean d_initState;
    /**
     * The set uses the natural order of UnitDouble, and values that compare equal collapse into a
     * single entry.
     */
    private SortedSet<UnitDouble> d_tripValues;

    public CustomCtrl()
    {
        this(false, new ArrayList<UnitDouble>());
    }

    public CustomCtrl(boolean initState, Collection<UnitDouble> tripValues)
    {
        // Copying into a TreeSet sorts the values and drops duplicates: values 3, 1, 3 become {1,
        // 3}.
        this(initState, new TreeSet<UnitDouble>(tripValues));
    }

    public CustomCtrl(boolean initState, SortedSet<UnitDouble> tripValues)
    {
        super();
        d_initState = initState;
        // This set is stored as passed, not copied, so the caller's set becomes this control's
        // set.
        d_tripValues = tripValues;
        d_inPin = new AOneDoubleInPin(this)
        {
            static final long serialVersionUID = 7930361730409851012L;

            @Override
            public void updateInputUnit(Unit unit)
            {
                CustomCtrl ctrl = (CustomCtrl)getAttachedSink();
                // A fresh set is built instead of editing entries in place, because converted
                // values may order differently and a TreeSet fixes each entry's position when it
                // is inserted.
                SortedSet<UnitDouble> newTripValues = new TreeSet<UnitDouble>();
                for (UnitDouble value : ctrl.d_tripValues)
                    newTripValues.add(value.reinterpret(unit));
                ctrl.d_tripValues = newTripValues;
                ctrl.changedEvt();
            }

            @Override
            protected void changeInputUnit(Unit unit)
            {
                CustomCtrl ctrl = (CustomCtrl)getAttachedSink();
                SortedSet<UnitDouble> newTripValues = new TreeSet<UnitDouble>();
                for (UnitDouble value : ctrl.d_tripValues)
                    newTripValues.add(new UnitDouble(value.getValueNoUnit(), unit));
                ctrl.d_tripValues = newTripValues;
                ctrl.changedEvt();
            }
        };
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("custom");
    }

    @Override
    public boolean isNoop()
    {
        // With no trip values there is nothing to trip on, whatever inputs are connected.
        return d_tripValues.isEmpty() || super.isNoop();
    }

    @Override
    public Object clone()
    {
        try
        {
            CustomCtrl ctrl = (CustomCtrl)super.clone();
            ctrl.d_inPin = (IInPin)d_inPin.clone(ctrl);
            ctrl.d_outPin = (IOutPin)d_outPin.clone(ctrl);
            // The trip set is copied so that edits to the clone's set leave this one alone; the
            // values themselves are shared between the two sets.
            ctrl.d_tripValues = new TreeSet<UnitDouble>(d_tripValues);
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
        if (!(o instanceof CustomCtrl))
            return false;
        CustomCtrl ctrl = (CustomCtrl)o;
        return super.equals(o) &&
               d_inPin.equals(ctrl.d_inPin) &&
               d_initState == ctrl.d_initState &&
               d_tripValues.equals(ctrl.d_tripValues);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 53803487 + d_inPin.hashCode() + theUtil.hashCode(d_initState) + d_tripValues.hashCode();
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

    public boolean getInitialState()
    {
        return d_initState;
    }

    public void setInitialState(boolean initState)
    {
        d_initState = initState;
        changedEvt();
    }

    public SortedSet<UnitDouble> getTripValues()
    {
        // This is a read-only view of the live set: callers see later changes but cannot edit the
        // set and bypass changedEvt.
        return Collections.unmodifiableSortedSet(d_tripValues);
    }

    public void setTripValues(Collection<UnitDouble> tripValues)
    {
        d_tripValues = new TreeSet<UnitDouble>(tripValues);
        changedEvt();
    }

    // Rethrows the throwable as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
