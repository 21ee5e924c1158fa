/*
 * Base class for input pins that connect to output pins on signal sources. Subclasses store the
 * connections and report them through getConnections. This class builds equality, hashing, source
 * lookup, dependency snapshots and dependency replacement on top of that set. Its connect and
 * disconnect do nothing themselves, and subclasses call them after updating their own storage.
 * removeInvalidReplacements narrows the candidate sources, and taskReplaceDep then moves each pin
 * linked to the old source onto the same-named pin of the replacement.
 */
package eltabex.domain.signals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;

import melvotra.util.AUndoableTask;
import melvotra.util.ICloneRequired;
import melvotra.util.JavaHasher;
import melvotra.util.ListSet;
import melvotra.util.Task;

/**
 * Abstract base class for {@link IInPin} implementations.
 * Note that equality and hashing depend on the pin's connections, so the
 * connections of a pin cannot change while the pin is in an external
 * {@link Set} whose hash is not robust to such changes.
 */
public abstract class AInPin implements IInPin, ICloneRequired, Serializable {
    static final long serialVersionUID = 1;
    public AInPin(final ISignalSink attachedSink)
    {
        d_attachedSink = attachedSink;
    }
    
    @Override
    public Object clone()
    {
        try {
            AInPin clone = (AInPin) super.clone();
            // The copy is detached from any sink. clone(ISignalSink) reattaches it.
            clone.d_attachedSink = null;
            return clone;
        } catch (final CloneNotSupportedException impossible) {
            assert false;
            return null;
        }
    }

    @Override
    public Object clone(final ISignalSink attachedSink)
    {
        final AInPin clone = (AInPin) clone();
        clone.d_attachedSink = attachedSink;
        return clone;
    }

    @Override
    public void setSink(final ISignalSink attachedSink)
    {
        d_attachedSink = attachedSink;
    }

    @Override
    public boolean equals(final Object other)
    {
        // Only the connections are compared, so two pins on different sinks with the same
        // connections are equal.
        if(!(other instanceof AInPin)) {
            return false;
        }
        AInPin inPin = (AInPin)other;
        Set<? extends IOutPin> myConnections = this.getConnections();
        Set<? extends IOutPin> otherConnections = inPin.getConnections();
        
        // A set with more than one pin is rewrapped with JavaHasher, so both sides compare with
        // the same hasher whatever hasher the subclass stores them with. Sets of zero or one pin
        // are compared as they are.
        if(myConnections.size() > 1) {
            myConnections = new ListSet<IOutPin>(JavaHasher.INSTANCE, myConnections);
        }
        if(otherConnections.size() > 1) {
            otherConnections = new ListSet<IOutPin>(JavaHasher.INSTANCE, otherConnections);
        }
        return myConnections.equals(otherConnections);
    }
    
    @Override
    public int hashCode()
    {
        // Summing makes the hash independent of iteration order, which matches set equality. For
        // example, pins hashing to 5 and 7 give 215306. Overflow wraps silently.
        int hash = 215294;
        for(IOutPin outPin : getConnections()) {
            hash += outPin.hashCode();
        }
        return hash;
    }

    @Override
    public Set<ISignalSource> getConnectedSources()
    {
        // A HashSet keeps one entry per source, so two pins on the same source yield that source
        // once.
        Set<ISignalSource> connectedSources = new HashSet<ISignalSource>();
        for(IOutPin connectedPins : getConnections()) {
            connectedSources.add(connectedPins.getAttachedSource());
        }
        return connectedSources;
    }

    @Override
    public ISignalSink getAttachedSink()
    {
        return d_attachedSink;
    }
    
    @Override
    public boolean canConnect(final IOutPin outPin)
    {
        // Rejects a pin whose source is this pin's own sink before the subclass type check runs.
        return
            outPin.getAttachedSource() != getAttachedSink() &&
            isCompatible(outPin);
    }

    /**
     * @param outPin outPin to connect to
     */
    @Override
    public void connect(final IOutPin outPin)
    {
        // Nothing to do
    }

    /**
     * The base always reports success. Subclasses return false before reaching here when the pin
     * was not connected.
     */
    @Override
    public boolean disconnect(final IOutPin outPin)
    {
        return true;
    }
    
    @Override
    public boolean takeDepSnapshot(
            final DepSnapshot depSnapshot)
    {
        // Non-short-circuit OR, so every connected source is added and the result is true if any
        // add reported true.
        boolean snapped = false;
        for(IOutPin outPin : getConnections()) {
            snapped |= depSnapshot.add(this, outPin.getAttachedSource());
        }
        return snapped;
    }
    
    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(
            final T dep,
            final Set<T> replacements)
    {
        // Only signal sources can be valid replacements.
        eltabex.util.Util.removeAllNotOfType(replacements, ISignalSource.class, false);
        
        // dep must be an ISignalSource. Only pins on that exact source, matched by identity, are
        // checked below.
        List<IOutPin> outPins = getConnectedPins((ISignalSource)dep);
        
        // A candidate survives only if, for each pin connected to dep, it has a same-named out pin
        // that this pin accepts. Example: if this pin uses pins "A" and "B" of dep, a candidate
        // lacking "B" is removed. Null candidates are kept, and with no pins on dep every
        // candidate stays.
        Iterator<T> iter = replacements.iterator();
        while(iter.hasNext()) {
            ISignalSource sigSource = (ISignalSource)iter.next();
            if(sigSource == null) {
                continue;
            }
            replacementPinLoop:
                for(IOutPin outPin : outPins) {
                    IOutPin repOutPin = Util.getPin(sigSource, outPin.getName());
                    if(repOutPin == null || !this.isCompatible(repOutPin)) {
                        iter.remove();
                        // Stop at the first failure so iter.remove() is not called twice for one
                        // candidate.
                        break replacementPinLoop;
                    }
                }
        }
    }

    private List<IOutPin> getConnectedPins(final ISignalSource dep)
    {
        Set<? extends IOutPin> outPins = this.getConnections();
        List<IOutPin> pins = new ArrayList<IOutPin>(outPins.size());
        for(IOutPin pin : outPins) {
            if(pin.getAttachedSource() == dep) {
                pins.add(pin);
            }
        }
        return pins;
    }
    
    @Override
    public Task taskReplaceDep(
            final IPyroObject oldDep,
            final IPyroObject replacementDep)
    {
        // run must come before undo, because undo reads the lists that run fills.
        return new AUndoableTask()
        {
            private List<IOutPin> d_disconnectedPins;
            private List<IOutPin> d_connectedPins;

            @Override
            public void undo()
            {
                // The list is null when the dependency was only removed, so there is nothing to
                // disconnect.
                if(d_connectedPins != null) {
                    for(IOutPin outPin : d_connectedPins) {
                        disconnect(outPin);
                    }
                }
                for(IOutPin outPin : d_disconnectedPins) {
                    connect(outPin);
                }
            }

            @Override
            public void run()
            {
                // getConnectedPins returns a separate list, so disconnecting while iterating it
                // does not disturb the loop.
                d_disconnectedPins = getConnectedPins((ISignalSource)oldDep);
                for(IOutPin outPin : d_disconnectedPins) {
                    disconnect(outPin);
                }
                if(replacementDep != null) {
                    d_connectedPins =
                        new ArrayList<IOutPin>(d_disconnectedPins.size());
                    for(IOutPin outPin : d_disconnectedPins) {
                        // A same-named pin is expected to exist, as removeInvalidReplacements
                        // leaves only such sources. This is only asserted.
                        IOutPin replacementPin =
                            Util.getPin(
                                (ISignalSource)replacementDep,
                                outPin.getName());
                        assert replacementPin != null;
                        connect(replacementPin);
                        d_connectedPins.add(replacementPin);
                    }
                } else {
                    d_connectedPins = null;
                }
            }
        };
    }
    
    /**
     * Null after clone() until setSink or clone(ISignalSink) sets it.
     */
    private ISignalSink d_attachedSink;

}
