/*
 * Input pin holding at most one connection in a single field. getConnections reports an empty or
 * one-element set built from that field.
 */
package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

import melvotra.util.ListSet;

/**
 * Abstract base class for single-input {@link IInPin} implementations.
 */
public abstract class AOneInPin extends AInPin
{
    static final long serialVersionUID = 1;
    public AOneInPin(final ISignalSink attachedSink)
    {
        super(attachedSink);
    }
    
    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof AOneInPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() + 627604;
    }

    @Override
    public void connect(final IOutPin outPin)
    {
        // Precondition: the pin is not connected yet. Callers check canConnect, which requires
        // this.
        assert d_outPin == null;
        d_outPin = outPin;
        assert d_outPin != null;
        super.connect(outPin);
    }

    @Override
    public boolean disconnect(final IOutPin outPin)
    {
        // Compared by identity, so an equal but distinct out pin is not disconnected and false is
        // returned.
        if(d_outPin == null || d_outPin != outPin) {
            return false;
        }
        d_outPin = null;
        return super.disconnect(outPin);
    }
    
    @Override
    public boolean disconnectAll()
    {
        d_outPin = null;
        return true;
    }

    @Override
    public boolean canConnect(final IOutPin outPin)
    {
        // A pin that already has a connection refuses any new one before the subclass
        // compatibility check runs.
        return
            d_outPin == null &&
            super.canConnect(outPin);
    }

    @Override
    public Set<? extends IOutPin> getConnections()
    {
        // A new set is built on each call, so later connect or disconnect calls do not change a
        // set already returned.
        return d_outPin == null
          ? Collections.<IOutPin>emptySet()
          : new ListSet<IOutPin>(d_outPin);
    }
    
    private IOutPin d_outPin;

}
