/*
 * Named pass-through control with one logic input and one logic output. It always reports itself
 * as a no-op, and it takes its latching answer from its input pin. Renaming it also renames the
 * control that feeds its input, when that source is a control, by combining both renames into one
 * composite task.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.INamed;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class ControlBridge extends AControl implements INamed, ILatchable
{
    static final long serialVersionUID = 1L;
    private IInPin d_inPin;
    private IOutPin d_outPin;

    public ControlBridge(String name)
    {
        super(name);
        d_inPin = new OneLogicInPin(this);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("bridge");
    }

    @Override
    public boolean latches(ILogicOutPin outPin)
    {
        // The out pin argument is ignored; latching depends only on what feeds the single input.
        return Util.inputLatches(d_inPin);
    }

    @Override
    public List<? extends IOutPin> getOutputPins()
    {
        return Arrays.asList(new IOutPin[]{d_outPin});
    }

    @Override
    public IInPin getInputPin()
    {
        return d_inPin;
    }

    @Override
    public Object clone()
    {
        try
        {
            ControlBridge bridge = (ControlBridge)super.clone();
            bridge.d_inPin = (IInPin)d_inPin.clone(bridge);
            bridge.d_outPin = (IOutPin)d_outPin.clone(bridge);
            return bridge;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof ControlBridge))
            return false;
        ControlBridge bridge = (ControlBridge)o;
        return super.equals(o) && d_inPin.equals(bridge.d_inPin);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 153696506 + d_inPin.hashCode();
    }

    @Override
    public boolean isNoop()
    {
        return true;
    }

    @Override
    public Task taskSetName(String name)
    {
        // Takes the first connected source, or null when nothing is connected. A null never passes
        // the instanceof test below, so an unconnected bridge renames only itself.
        ISignalSource source = d_inPin.getConnections().isEmpty() ? null : d_inPin.getConnectedSources().iterator().next();
        if (source instanceof IControl)
        {
            // Both renames are added to one composite task bound to this control's domain, and the
            // pair is returned as a single task.
            CompositeTask composite = new CompositeTask(getDomain());
            composite.addTask(super.taskSetName(name));
            composite.addTask(((IControl)source).taskSetName(name));
            return composite;
        }
        return super.taskSetName(name);
    }

    // Rethrows the throwable as is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Since the cast is erased, the caught throwable is thrown again unchanged.
        throw (T)thrown;
    }
}
