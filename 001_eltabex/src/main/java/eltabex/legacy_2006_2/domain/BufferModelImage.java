/*
 * Adds an identifier and a base Image to the placement data that ModelImage keeps, so a model
 * image can be traced back to its image buffer.
 */
package eltabex.legacy_2006_2.domain;

import javax.vecmath.Point2d;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class BufferModelImage extends ModelImage
{
    static final long serialVersionUID = 1L;
    
    /**
     * Set once in the constructor and handed out as is by getBaseImage.
     */
    private final Image d_baseImage;
    private final String d_id;
    
    public BufferModelImage(String id, Image baseImage,
                            Point2d center, UnitPoint2D c1, Point2d loc1,
                            Point2d loc2, UnitDouble width, UnitDouble height,
                            float ratio)
    {
        super(center, c1, loc1, loc2, width, height, ratio);
        
        d_baseImage = baseImage;
        d_id = id;
        
    }
    
    public String getID()
    {
        return d_id;
    }
    
    public Image getBaseImage()
    {
        return d_baseImage;
    }
}
