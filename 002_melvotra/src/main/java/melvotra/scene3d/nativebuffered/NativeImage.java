package melvotra.scene3d.nativebuffered;

import java.awt.image.BufferedImage;

import melvotra.image.Image;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * The renderer's copy of an image, used as a texture. Get one through NativeImageMgr, so each
 * image is sent once.
 */
public class NativeImage extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    private final Image d_image;

    /**
     * Package-private so instances come from NativeImageMgr, which keeps one per image.
     */
    NativeImage(Image image)
    {
        d_image = image;
        nativeConstructed(NativeImage.class);
    }

    public Class resolveNativeClass()
    {
        return NativeImage.class;
    }

    public Image getBaseImage()
    {
        return d_image;
    }

    /**
     * Width, height, then the pixels as ARGB ints row by row from the top; an unreadable image is
     * sent as 0 by 0.
     */
    public void writeNativeData(INativeStream os)
    {
        // getRGB with scansize w gives w*h ints in default ARGB; a 4 by 3 image sends 2 size ints,
        // then 12 pixel ints.
        BufferedImage img = d_image.toBufferedImage();
        if (img == null) {
            os.writeInts(0, 0);
            return;
        }
        int w = img.getWidth(), h = img.getHeight();
        os.writeInts(w, h);
        os.writeInts(img.getRGB(0, 0, w, h, null, 0, w));
    }
}
