/*
 * Input pin that accepts several connections, up to a fixed maximum, kept in an identity-hashed
 * ListSet. canConnect adds the capacity check to the base rules. connect and disconnect update the
 * set and then hand off to AInPin.
 */
package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.IdentityHasher;
import melvotra.util.ListSet;

/**
 * Abstract base class for multi-input {@link IInPin} implementations.
 */
public abstract class AMultiInPin extends AInPin
{
    static final long serialVersionUID = 1;
    public AMultiInPin(final ISignalSink attachedSink, final int maxConnections)
    {
        super(attachedSink);
        // For a finite limit, the maximum is handed to the ListSet when it is built.
        // Integer.MAX_VALUE, meaning no limit, builds it without one.
        if(maxConnections != Integer.MAX_VALUE) {
            d_connections = new ListSet(
                (IHasher) IdentityHasher.INSTANCE,
                new Object[]{Integer.valueOf(maxConnections)});
        }
        else {
            d_connections = new ListSet<IOutPin>(IdentityHasher.INSTANCE);
        }
        d_maxConnections = maxConnections;
    }
    
    @Override
    public Object clone()
    {
        AMultiInPin clone = (AMultiInPin)super.clone();
        // Gives the clone a new ListSet built from this pin's connections, instead of the field
        // shared by the field-by-field copy from super.clone().
        clone.d_connections =
            new ListSet<IOutPin>(IdentityHasher.INSTANCE, d_connections);
        return clone;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        if(!(other instanceof AMultiInPin)) {
            return false;
        }
        AMultiInPin multiInPin = (AMultiInPin)other;
        // Equal pins need the same connections and the same maximum.
        return
            super.equals(other) &&
            d_maxConnections == multiInPin.d_maxConnections;
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() + 231503 + d_maxConnections;
    }
    
    @Override
    public boolean canConnect(final IOutPin outPin)
    {
        // Example: with a maximum of 2 and two pins already connected, 2 < 2 fails, so no third
        // connection is allowed.
        return super.canConnect(outPin) &&
            d_connections.size() < d_maxConnections;
    }

    @Override
    public void connect(final IOutPin outPin)
    {
        // Callers must check canConnect first. This is only asserted.
        assert canConnect(outPin);
        d_connections.add(outPin);
        super.connect(outPin);
    }

    @Override
    public boolean disconnect(final IOutPin outPin)
    {
        // An unknown pin returns false without calling the base class.
        if(!d_connections.remove(outPin)) {
            return false;
        }
        return super.disconnect(outPin);
    }
    
    @Override
    public boolean disconnectAll()
    {
        // Clears the set directly, without calling disconnect for each pin.
        d_connections.clear();
        return true;
    }
    
    @Override
    public Set<? extends IOutPin> getConnections()
    {
        // A live read-only view, so it reflects later connects and disconnects. Callers that
        // change connections while iterating must copy it first.
        return Collections.unmodifiableSet(d_connections);
    }

    private final int d_maxConnections;
    private ListSet<IOutPin> d_connections;

}
