/*
 * A control is a named signal source and sink that can report whether it does nothing.
 */
package eltabex.domain.controls;

import eltabex.domain.INamed;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

public interface IControl extends ISignalSource, ISignalSink, INamed
{
    public boolean isNoop();
}
