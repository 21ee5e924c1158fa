/*
 * Pairs an optional surface with a color for one face; surfaces count as equal only when they are
 * the same object, and hashCode uses their identity hash to match.
 */
package eltabex.domain.rasterization;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

import melvotra.util.theUtil;

public class FaceProps
{
    public final Surface surface;
    public final Color color;
    
    public FaceProps(Color color)
    {
        this(null, color);
    }

    public FaceProps(Surface surface, Color color)
    {
        this.surface = surface;
        this.color = color;
    }
    
    @Override
    public int hashCode()
    {
        return theUtil.hashCode(color) + System.identityHashCode(surface);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof FaceProps))
            return false;
        FaceProps o = (FaceProps)obj;
        return theUtil.equal(color, o.color) &&
               surface == o.surface;
    }
}
