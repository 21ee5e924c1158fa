/*
 * Describes a surface: diffuse and specular as colour/image pairs plus a normal image, with value
 * equality.
 */
package melvotra.scene3d.geom;

import java.awt.Color;

import melvotra.image.Image;
import melvotra.util.Pair;

public interface IMaterial
{
    public boolean equals(Object obj);
    
    public int hashCode();
    
    public Pair<Color, Image> getDiffuse();
    
    public Pair<Color, Image> getSpecular();
    
    public Image getNormal();
}
