/*
 * Integer comparison whose default name is the localized "greater". Equality also demands an
 * IntGreaterThanOp, so it differs from a less-than op with equal fields.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class IntGreaterThanOp extends AIntCompareOp
{
    static final long serialVersionUID = 1L;

    public IntGreaterThanOp(int n)
    {
        super(n);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("greater");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntGreaterThanOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 406642;
    }
}
