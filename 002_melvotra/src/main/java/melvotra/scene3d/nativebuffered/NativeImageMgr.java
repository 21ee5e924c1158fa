package melvotra.scene3d.nativebuffered;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import melvotra.image.Image;

/**
 * Keeps one NativeImage per Image while both are in use.
 */
public class NativeImageMgr
{
    /**
     * Keys are held weakly. The values are weak references as well, because a NativeImage holds
     * its Image strongly and would otherwise keep its own key alive.
     */
    private static final Map<Image, WeakReference<NativeImage>> s_images = new WeakHashMap<Image, WeakReference<NativeImage>>();

    /**
     * Synchronized so two threads asking for the same image get the same NativeImage. A collected
     * one is replaced by a new one.
     */
    public static synchronized NativeImage getImage(Image image)
    {
        WeakReference<NativeImage> ref = s_images.get(image);
        NativeImage nImage = ref != null ? ref.get() : null;
        if (nImage == null) {
            nImage = new NativeImage(image);
            s_images.put(image, new WeakReference<NativeImage>(nImage));
        }
        return nImage;
    }
}
