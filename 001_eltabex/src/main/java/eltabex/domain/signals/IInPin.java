package eltabex.domain.signals;

import java.util.Set;

import eltabex.domain.dependencies.IDirectDependent;

import melvotra.util.ICloneRequired;

/**
 * Input of a signal sink; holds its connections to out pins.
 */
public interface IInPin extends IDirectDependent, ICloneRequired
{
    /**
     * Wildcard-typed, so callers cannot add to the set; connections are made with connect.
     */
    public Set<? extends IOutPin> getConnections();

    public Set<ISignalSource> getConnectedSources();

    public boolean isCompatible(IOutPin outPin);

    public boolean canConnect(IOutPin outPin);

    public void connect(IOutPin outPin);

    public boolean disconnect(IOutPin outPin);

    public boolean disconnectAll();

    public ISignalSink getAttachedSink();

    /**
     * Used for re-attachment; clone(ISignalSink) attaches the copy to another sink.
     */
    public void setSink(ISignalSink attachedSink);

    /**
     * Clones this pin and attaches the clone to {@code attachedSink}.
     */
    public Object clone(ISignalSink attachedSink);
}
