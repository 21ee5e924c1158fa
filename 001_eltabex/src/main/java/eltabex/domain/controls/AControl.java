/*
 * Base for named controls: a name is stored only when one is given, and otherwise getName falls
 * back to each subclass's getDefaultName. A rename raises changedEvt only when the name really
 * changes. taskSetName wraps a rename in a task that reads and writes through this control's own
 * getName and setName. Equality and hashing here cover only the stored name, and subclasses extend
 * both with their own fields.
 */
package eltabex.domain.controls;

import java.io.Serializable;

import eltabex.domain.APyroObject;
import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;
import melvotra.util.theUtil;

public abstract class AControl extends APyroObject implements IControl, Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * Null means no explicit name has been set, and getName then returns the subclass default
     * instead.
     */
    private String d_name = null;

    public AControl()
    {
        super();
    }

    public AControl(String name)
    {
        d_name = name;
    }

    protected abstract String getDefaultName();

    @Override
    public String getName()
    {
        return d_name == null ? getDefaultName() : d_name;
    }

    public void setName(String name)
    {
        // The change event is skipped when the new name equals the old one, so setting the same
        // name twice notifies listeners only once.
        if (!theUtil.equal(d_name, name))
        {
            d_name = name;
            changedEvt();
        }
    }

    @Override
    public Task taskSetName(String name)
    {
        return new ASetNameTask(name)
        {
            @Override
            protected String getName()
            {
                return AControl.this.getName();
            }

            @Override
            protected void setName(String name)
            {
                AControl.this.setName(name);
            }
        };
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AControl && theUtil.equal(d_name, ((AControl)o).d_name);
    }

    @Override
    public int hashCode()
    {
        return 0x999384f ^ theUtil.hashCode(d_name);
    }

    @Override
    public boolean isNoop()
    {
        // A control with no valid input counts as doing nothing; subclasses may require more than
        // this.
        return Util.countNumValidInputs(getInputPin()) == 0;
    }
}
