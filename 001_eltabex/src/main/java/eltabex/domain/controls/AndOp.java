/*
 * Logic AND gate whose default name is the localized "and". It counts as a no-op until at least
 * two valid inputs are present.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class AndOp extends ALogicOp
{
    static final long serialVersionUID = 1L;

    @Override
    protected String getDefaultName()
    {
        return Intl.__("and");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AndOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 54851981;
    }

    @Override
    public boolean isNoop()
    {
        return Util.countNumValidInputs(getInputPin()) < 2;
    }
}
