package melvotra.util;

import java.awt.Color;

/**
 * A pool of Color objects, so equal colors share one instance.
 */
public class ColorPool
{
    private static final HashPool<Color> POOL = new HashPool<Color>();

    public static Color get(Color c)
    {
        // The first Color seen for a value is kept and returned for every equal one after it.
        return POOL.getExisting(c);
    }
}
