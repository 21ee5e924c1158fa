/*
 * Holds the ID of a texture together with the width and height it covers, both starting at one
 * metre in the constructor taking an ID.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
* Instances of this class define a textures name as well as width and height parameters.
* These occur on {@link Material} objects.
*/


public class TextureInfo implements Serializable
{    
    private static final long serialVersionUID = 1L;

    private UnitDouble d_wid;
    private UnitDouble d_ht;

    private final String d_texID;

    public TextureInfo(String texID)
    {
       d_texID = texID;
       d_wid = new UnitDouble(1, SI.METER);
       d_ht = new UnitDouble(1, SI.METER);
    }

    /**
     * The copy gets new width and height objects, so replacing or changing them on one instance
     * leaves the other alone; the immutable ID string is shared.
     */
    public TextureInfo(TextureInfo other)
    {
       this.d_texID = other.d_texID;
       this.d_wid = new UnitDouble(other.d_wid);
       this.d_ht = new UnitDouble(other.d_ht);
    }

    public String getTexID()
    {
       return d_texID;
    }

    public UnitDouble getWidth()
    {
       return d_wid;
    }

    /**
     * Stores the given object as is, so the caller and this instance then hold the same one.
     */
    public void  setWidth(UnitDouble width)
    {
       d_wid = width;
    }

    public UnitDouble getHeight()
    {
       return d_ht;
    }

    public void  setHeight(UnitDouble height)
    {			
       d_ht = height;
    }  
}
