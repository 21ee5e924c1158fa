/*
 * Named output pin bound to a signal source. Equality and hashing combine the name with the
 * attached source. Clones start detached, and clone(ISignalSource) binds them to a new source.
 * taskSetName returns a task that does not touch the name.
 */
package eltabex.domain.signals;

import eltabex.domain.NamedPyroObject;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Abstract base class for {@link IOutPin} implementations.
 */
public abstract class AOutPin extends NamedPyroObject implements IOutPin {
    static final long serialVersionUID = 1;
    public AOutPin(final ISignalSource attachedSource, final String name) {
        super(name);
        d_attachedSource = attachedSource;
    }
    
    @Override
    public Object clone() {
        try {
            AOutPin clone = (AOutPin) super.clone();
            // The copy starts with no source until clone(ISignalSource) or setSource sets one.
            clone.d_attachedSource = null;
            return clone;
        } catch (final Throwable thrown) {
            // Any throwable from super.clone() is rethrown unchanged, without being wrapped or
            // declared.
            throw AOutPin.<RuntimeException>sneakyThrow(thrown);
        }
    }
    
    @Override
    public boolean equals(final Object other) {
        if(other == this) {
            return true;
        }
        if(!(other instanceof AOutPin)) {
            return false;
        }
        AOutPin outPin = (AOutPin)other;
        // Besides the NamedPyroObject check, both pins must be attached to equal sources.
        return
            super.equals(other) &&
            d_attachedSource.equals(outPin.d_attachedSource);
    }
    
    @Override
    public int hashCode() {
        return
            getName().hashCode() - 2088795266 +
            d_attachedSource.hashCode();
    }
    
    @Override
    public ISignalSource getAttachedSource() {
        return d_attachedSource;
    }

    @Override
    public Object clone(final ISignalSource attachedSource) {
        AOutPin clone = (AOutPin) clone();
        clone.d_attachedSource = attachedSource;
        return clone;
    }

    @Override
    public Task taskSetName(final String name) {
        // Returns the shared EmptyTask.INSTANCE rather than a task that changes the name.
        return EmptyTask.INSTANCE;
    }
    
    @Override
    public void setSource(ISignalSource attachedSource) {
        d_attachedSource = attachedSource;
    }

    /**
     * Rethrows {@code thrown} unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked, so at the call site T is inferred as RuntimeException and a
        // checked throwable passes without a throws clause. The return type only lets callers
        // write throw.
        throw (T) thrown;
    }
    
    private ISignalSource d_attachedSource;
}
