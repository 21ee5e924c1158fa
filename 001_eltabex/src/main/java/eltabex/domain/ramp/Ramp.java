/*
 * Holds a ramp as a list of time/value entries, the input that drives it and a fixed unit type for
 * the values. The input is swapped through an undoable task, which reinterprets every entry's time
 * in the new input's unit when the old and new units are incompatible. The ramp reports a
 * dependency only when its input is a signal pin, and replacing that dependency builds the same
 * task, aimed either at a matching pin on the new source or back at the default input.
 */
package eltabex.domain.ramp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class Ramp implements Serializable, Cloneable, IDirectDependent
{
    static final long serialVersionUID = 1L;
    
    /**
     * Fixed input that taskReplaceDep falls back to when a signal dependency is removed without a
     * replacement.
     */
    private final IRampInput d_defaultInput;
    private IRampInput d_input;
    /**
     * ReplaceInputTask swaps in a new list instead of editing this one, so undo can put the old
     * list object back.
     */
    private List<Entry> d_rampRecords;
    private final int d_fUnitType;
    
    public Ramp(Collection<Entry> rampRecords, IRampInput defaultAndActual, int fUnitType)
    {
        this(rampRecords, defaultAndActual, defaultAndActual, fUnitType);
    }
    
    public Ramp(Collection<Entry> input_records, IRampInput defaultInput, IRampInput input, int fUnitType)
    {
        d_rampRecords = new ArrayList<Entry>(input_records);
        d_defaultInput = defaultInput;
        d_input = input;
        d_fUnitType = fUnitType;
    }
    
    public int getTUnitType()
    {
        // The time axis unit follows the current input, so it changes when the input is replaced.
        return d_input.getUnitType();
    }
    
    public IRampInput getDefaultInput()
    {
        return d_defaultInput;
    }
    
    public IRampInput getInput()
    {
        return d_input;
    }
    
    public int getFUnitType()
    {
        return d_fUnitType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Ramp clone = (Ramp)super.clone();
        
        // Entries are cloned one by one into a fresh list, so the clone's record list is separate
        // from this ramp's.
        clone.d_rampRecords = new ArrayList<Entry>(d_rampRecords.size()); 
        for (Entry r : d_rampRecords)
        {
            clone.d_rampRecords.add((Entry)r.clone());
        }
        
        // Don't deep-copy the input.
            
        return clone;
    }
    
    private class ReplaceInputTask extends AUndoableTask
    {
        private final IRampInput d_new_input;
        
        private List<Entry> d_old_rampRec;
        private IRampInput d_old_input;
        
        public ReplaceInputTask(IRampInput new_input)
        {
            d_new_input = new_input;
        }
        
        public void run()
        {
            // Saved before anything changes so undo can restore it.
            d_old_input = d_input;
            
            UnitSystem us = EltaBex.getApp().getUnitSystem();
            
            // Expects at least one record; the first entry's time unit stands for the whole ramp.
            Unit oldUnit = d_rampRecords.get(0).t.getUnit();
            Unit newUnit = us.getUnit(d_new_input.getUnitType());
            
            // With inconvertible units each time is reinterpreted in the new unit and its value
            // kept, in a new list; with compatible units the records stay and null tells undo
            // there is no list to restore.
            if (!UnitDouble.areCompatible(oldUnit, newUnit))
            {
                d_old_rampRec = d_rampRecords;
                
                List<Entry> newRamp = new ArrayList<Entry>(d_rampRecords.size());
                for (Entry oldEntry : d_rampRecords)
                {
                    UnitDouble newTime = oldEntry.t.reinterpret(newUnit);
                    newRamp.add(new Entry(newTime, oldEntry.f));
                }
                
                d_rampRecords = newRamp;
            }
            else
                d_old_rampRec = null;
            
            d_input = d_new_input;
        }

        public void undo()
        {
            d_input = d_old_input;
            // Null means run kept the records, so only the input is restored.
            if (d_old_rampRec != null)
                d_rampRecords = d_old_rampRec;
        }
    }
    
    public Task taskSetInput(IRampInput newInput)
    {
        // Nothing changes until the returned task's run method is called.
        return new ReplaceInputTask(newInput);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Ramp))
            return false;
        Ramp o = (Ramp)obj;
        // Compares records, both inputs and the value unit type; hashCode sums the same parts so
        // equal ramps hash alike.
        return d_rampRecords.equals(o.d_rampRecords) &&
               d_defaultInput.equals(o.d_defaultInput) &&
               d_input.equals(o.d_input) && 
               d_fUnitType == o.d_fUnitType;
    }
    
    @Override
    public int hashCode()
    {
        return (d_rampRecords.hashCode() + 
                d_defaultInput.hashCode() + 
                d_input.hashCode() + d_fUnitType);
    }
    
    public static class Entry implements Serializable,Cloneable
    {
        static final long serialVersionUID = 1L;

        /**
         * t holds the entry's time and f its value as passed to the constructor; ReplaceInputTask
         * reinterprets only t.
         */
        public final UnitDouble t, f;
        
        public Entry(UnitDouble time, UnitDouble value)
        {
            t = time;
            f = value;
        }
        
        @Override
        public Object clone()
        {
            return new Entry(t, f);
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Entry))
                return false;
            Entry o = (Entry)obj;
            return t.equals(o.t) && f.equals(o.f);
        }
        
        @Override
        public int hashCode()
        {
            return t.hashCode() + f.hashCode();
        }
    }
    
    public List<Entry> getRecords()
    {
        // Returns the internal list itself, so callers' edits change this ramp, and a reference
        // taken before an input task swaps the list goes stale.
        return d_rampRecords;
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot)
    {
        // Only a signal-driven ramp depends on another object, the source its pin is attached to;
        // fixed inputs report no dependency.
        if (d_input instanceof SignalInput)
            return snapshot.add(this, ((SignalInput)d_input).input.getAttachedSource());
        return false;
    }
        
    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T thisObj,
            Set<T> replacements)
    {
        assert (d_input instanceof SignalInput);
        final IDoubleOutPin oldSrc = ((SignalInput)d_input).input;
        
        // Candidates that are not signal sources are filtered out first, which the cast below
        // relies on.
        Util.removeAllNotOfType(replacements, ISignalSource.class, false);
        Iterator<T> it = replacements.iterator();
        while (it.hasNext())
        {
            ISignalSource replacement = (ISignalSource)it.next();
            if (replacement == null)
                continue;
            // A null candidate is kept; any other is dropped when it offers no double output pin
            // to take over the input.
            if (getReplacementPin(oldSrc, replacement) == null)
                it.remove();
        }
    }
    
    /**
     * Picks the double output pin whose name matches the old pin, else the first double pin, else
     * null; with old pin B, pins A and B yield B, and pins A and C yield A.
     */
    private IDoubleOutPin getReplacementPin(final IDoubleOutPin oldSrc, ISignalSource replacement)
    {
        IDoubleOutPin firstDpin = null;
        for (IOutPin pin : replacement.getOutputPins())
        {
            if (pin instanceof IDoubleOutPin)
            {
                if (firstDpin == null)
                    firstDpin = (IDoubleOutPin)pin;
                if (pin.getName().equals(oldSrc.getName()))
                {
                    return (IDoubleOutPin)pin;
                }
            }
        }
        return firstDpin;
    }

    @Override
    public Task taskReplaceDep(IPyroObject oldObj, IPyroObject replacement)
    {
        // First, make sure the replacement is of appropriate type.
        assert ((replacement == null || replacement instanceof ISignalSource) &&
               (d_input instanceof SignalInput));
        SignalInput old_input = (SignalInput)d_input;
         
        ISignalSource rsrc = (ISignalSource)replacement;
        
        // No replacement: fall back to the default input.
        if (rsrc == null)
            return new ReplaceInputTask(getDefaultInput());

        // Now, see if there's a matching output on the new object.
        IDoubleOutPin replPin = getReplacementPin(old_input.input, rsrc);
        // getReplacementPin returns null only for a source without any double output pin, the case
        // removeInvalidReplacements filters out.
        assert replPin != null;
        
        IRampInput new_input = new SignalInput(replPin);
        // As with taskSetInput, running this task may reinterpret the record times if the new
        // pin's unit is incompatible.
        return new ReplaceInputTask(new_input);
    }
}
