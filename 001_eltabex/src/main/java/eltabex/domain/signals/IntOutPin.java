package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Default implementation of {@link IIntegerOutPin}.
 */
public class IntOutPin extends AOutPin implements IIntegerOutPin {
    static final long serialVersionUID = 1;

    /**
     * Creates an output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     */
    public IntOutPin(final ISignalSource attachedSource) {
        // Unnamed pins take the localized "OUT" name used for name-based lookup.
        this(attachedSource, Intl.__("OUT"));
    }

    /**
     * Creates a named output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     * @param name name for the pin
     */
    public IntOutPin(final ISignalSource attachedSource, final String name) {
        super(attachedSource, name);
    }
    
    @Override
    public boolean equals(final Object other) {
        return
            other instanceof IntOutPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + 702015;
    }
}
