/*
 * Ramp input backed by a double output pin: the unit type comes from the pin, and equality and
 * hashing defer to the pin, so two inputs on the same pin are equal.
 */
package eltabex.domain.ramp;

import eltabex.domain.INamed;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;

public class SignalInput implements IRampInput
{
    static final long serialVersionUID = 1L;
    
    public final IDoubleOutPin input;
    
    public SignalInput(IDoubleOutPin input)
    {
        this.input = input;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof SignalInput))
            return false;
        SignalInput o = (SignalInput)obj;
        return input.equals(o.input);
    }
    
    @Override
    public int hashCode()
    {
        return input.hashCode();
    }
    
    @Override
    public String getName()
    {
        // Qualify with the pin name only when the source has more than one
        // double output, so the choice stays unambiguous.
        
        ISignalSource src = input.getAttachedSource();
        // A source that is not INamed, or no attached source at all, falls back to the pin's own
        // name.
        if (src instanceof INamed)
        {
            final String srcName = ((INamed)src).getName();
            int nDblOut = countDoubleOutputs(src);
            // Example: a source named Fan with two double outputs, read through pin speed, gives
            // Fan->speed; with a single such output it gives just Fan.
            if (nDblOut <= 1)
                return srcName;
            else
                return String.format("%s->%s", srcName, input.getName());
        }
        else
            return input.getName();
    }
    
    @Override
    public int getUnitType()
    {
        return input.getUnitType();
    }
    
    /**
     * Counts only double output pins, the kind a SignalInput wraps; other pin kinds never make the
     * name ambiguous.
     */
    private static int countDoubleOutputs(ISignalSource src)
    {
        int count = 0;
        
        for (IOutPin p : src.getOutputPins())
        {
            if (p instanceof IDoubleOutPin)
                ++count;
        }
        
        return count;
    }
}
