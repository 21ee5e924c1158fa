/*
 * Integer comparison whose default name is the localized "not_equal_to". Equality also demands an
 * IntNotEqualOp, so it differs from an IntEqualOp with equal fields.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class IntNotEqualOp extends AIntCompareOp
{
    static final long serialVersionUID = 1L;

    public IntNotEqualOp(int n)
    {
        super(n);
    }

    @Override
    protected String getDefaultName()
    {
        return Intl.__("not_equal_to");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntNotEqualOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 58079359;
    }
}
