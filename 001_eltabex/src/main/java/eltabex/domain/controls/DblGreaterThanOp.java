/*
 * Double threshold comparison whose default name is the localized "greater". Equality also
 * requires the other object to be a DblGreaterThanOp, so it never equals a less-than op with the
 * same fields.
 */
package eltabex.domain.controls;

import eltabex.Intl;

import melvotra.units.UnitDouble;

public class DblGreaterThanOp extends ADblCompareOp
{
    static final long serialVersionUID = 1L;

    public DblGreaterThanOp(UnitDouble n)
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
        return o instanceof DblGreaterThanOp && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 53780365;
    }
}
