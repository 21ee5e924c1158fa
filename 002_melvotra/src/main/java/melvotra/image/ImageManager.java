package melvotra.image;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one Image per name, so a file opened twice is read once.
 */
public class ImageManager
{
    /**
     * Makes the image for a name the manager does not hold yet.
     */
    public static abstract class Creator
    {
        public abstract Image create(String name);
    }

    /**
     * Used by getImage(String): reads the named file through Image.load.
     */
    private static final Creator LOADER = new Creator() {
        public Image create(String name)
        {
            return Image.load(name);
        }
    };

    /**
     * Keyed by the exact name string, so two spellings of one path are cached separately.
     */
    private static final Map<String, Image> s_images = new HashMap<String, Image>();

    /**
     * The image read from the file name; null if it cannot be read.
     */
    public static Image getImage(String name)
    {
        return getImage(name, LOADER);
    }

    /**
     * Synchronized across all callers, creator.create included. A null result is not stored, so a
     * failed name is tried again next time.
     */
    public static synchronized Image getImage(String name, Creator creator)
    {
        Image image = s_images.get(name);
        if (image == null) {
            image = creator.create(name);
            if (image != null)
                s_images.put(name, image);
        }
        return image;
    }
}
