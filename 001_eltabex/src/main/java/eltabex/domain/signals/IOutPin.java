package eltabex.domain.signals;

import eltabex.domain.INamed;

/**
 * Output of a signal source; in pins connect to it.
 */
public interface IOutPin extends INamed
{
    /**
     * The source this pin belongs to; clone(ISignalSource) attaches a copy elsewhere.
     */
    public ISignalSource getAttachedSource();

    public void setSource(ISignalSource attachedSource);

    /**
     * Clones this pin and attaches the clone to {@code attachedSource}.
     */
    public Object clone(ISignalSource attachedSource);
}
