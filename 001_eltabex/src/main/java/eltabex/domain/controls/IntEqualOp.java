/*
 * Integer comparison whose default name is the localized "equal_to". Equality also demands an
 * IntEqualOp, so its fields alone never match another op.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class IntEqualOp extends AIntCompareOp
{
    static final long serialVersionUID = 1L;

    public IntEqualOp(int n)
    {
        super(n);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("equal_to");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntEqualOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 210079;
    }
}
