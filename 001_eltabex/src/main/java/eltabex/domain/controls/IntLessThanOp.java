/*
 * Integer comparison whose default name is the localized "less". Equality also demands an
 * IntLessThanOp, so it differs from a greater-than op with equal fields.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class IntLessThanOp extends AIntCompareOp
{
    static final long serialVersionUID = 1L;

    public IntLessThanOp(int n)
    {
        super(n);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("less");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntLessThanOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 137645455;
    }
}
