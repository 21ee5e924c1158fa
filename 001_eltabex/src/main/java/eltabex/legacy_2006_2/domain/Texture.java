/*
 * Pairs a texture name with an image held only in memory: the image field is transient, so after
 * deserialization only the name survives and isHeavy reports false. Equality and hashing use the
 * name alone, and usedIn walks the model's materials to see whether any TextureInfo refers to this
 * name.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Iterator;

import eltabex.legacy_2006_2.PyroMod;

/**
* Defines a named texture image that materials can refer to.
*/


public class Texture implements Serializable
{       
    static final long serialVersionUID = 1L;

    private final String d_texName;
    private transient BufferedImage d_natImage;

    public Texture(String name, BufferedImage natImage)
    {
        d_texName = name;
        d_natImage = natImage;       
    }

    public String getImageID() {
        return d_texName;
    } 

    public boolean isValid() {
        return true;
    }
    
    public boolean isHeavy(){
        return d_natImage != null;
    }
    
    public BufferedImage getImage() {
        return d_natImage;
    }  

    /**
     * Two textures both named brick are equal even when their images differ, matching hashCode.
     */
    public boolean equals(Object other)
    {
       if(other == null || !(other instanceof Texture))
          return false;
       return ((Texture)other).getImageID().equals(getImageID());
    }

    public int hashCode()
    {
       return getImageID().hashCode();
    }

    /**
     * Stops at the first material whose texture info carries this ID; materials without texture
     * info are skipped.
     */
    public boolean usedIn(PyroMod model)
    {
       Iterator<Material> iter = model.getMaterials().iterator();
       while(iter.hasNext())
       {
          Material mat = iter.next();
          TextureInfo info = mat.getTextureInfo();
          if(info != null && info.getTexID().equals(getImageID()))
             return true;
       }

       return false;
    }
}
