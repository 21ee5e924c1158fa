package eltabex.legacy_2006_2.melvotra.scene3d;

/**
 * An image that was loaded from a file.
 */
public interface IFileImage
{
    /**
     * Returns the name of the file the image was loaded from.
     */
    public String getFilename();
}
