/*
 * Double threshold comparison whose default name is the localized "less". Equality also requires a
 * DblLessThanOp, so it never equals a greater-than op with matching fields.
 */
package eltabex.domain.controls;

import eltabex.Intl;

import melvotra.units.UnitDouble;

public class DblLessThanOp extends ADblCompareOp
{
    static final long serialVersionUID = 1L;

    public DblLessThanOp(UnitDouble n)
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
        return o instanceof DblLessThanOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 422735;
    }
}
