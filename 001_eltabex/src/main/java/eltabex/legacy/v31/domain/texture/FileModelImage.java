/*
 * Supplies the base image for a legacy model image that refers to a file by name. It first asks
 * the shared ImageManager for a cached image under that name, and loads the file uncached only
 * when the cache returns null.
 */
package eltabex.legacy.v31.domain.texture;

import melvotra.image.Image;
import melvotra.image.ImageManager;

//=======================================================================
// CLASS: FileModelImage
//=======================================================================
public class FileModelImage extends ModelImage {
    static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------
    /** Returns the image
     */
    protected Image convertImage() {
        // Get cached image
        Image baseImage = ImageManager.getImage(d_filename);

        // Load uncached image
        if (baseImage == null)
            baseImage = Image.loadUncached(d_filename);
        // Either the cached instance or a freshly loaded one is returned; the caller cannot tell
        // which.
        return baseImage;    
    }

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    private String d_filename;
}
//=======================================================================
// End of Class: FileModelImage
//=======================================================================
