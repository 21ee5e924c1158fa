/*
 * Supplies the base image for a legacy model image whose picture was serialized inline. Once the
 * default fields are read, an image without a file name is given one through Image.legacySetName
 * using the stored id. convertImage then returns that image unchanged.
 */
package eltabex.legacy.v31.domain.texture;

import java.io.IOException;
import java.io.ObjectInputStream;

import melvotra.image.Image;

//=======================================================================
// CLASS: BufferModelImage
//=======================================================================
public class BufferModelImage extends ModelImage {
    static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------
    /** Finishes initialization
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	// Default field reading must come first, because the name check below reads d_baseImage and
	// d_id.
	in.defaultReadObject();
	if (d_baseImage.getFilename() == null)
	    d_baseImage = Image.legacySetName(d_id, d_baseImage);
    }

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    private Image d_baseImage;
    private String d_id;

    //-------------------------------------------------------------------
    /** Returns the legacy image
     */
    protected Image convertImage() {
	// Nothing is loaded or copied; the image built during deserialization goes straight to the
	// caller.
	return d_baseImage;
    }
}
//=======================================================================
// End of Class: BufferModelImage
//=======================================================================
