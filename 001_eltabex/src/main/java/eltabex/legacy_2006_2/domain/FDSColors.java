/*
 * Maps FDS color names to AWT colors in a static table filled once when the class loads; getColor
 * looks up a name and returns null for any name outside the nine constants.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Hashtable;

public class FDSColors
{
    private static Hashtable d_htColors = new Hashtable();

    public final static String RED = "RED";
    public final static String GREEN = "GREEN";
    public final static String BLUE = "BLUE";

    public final static String MAGENTA = "MAGENTA";
    public final static String CYAN = "CYAN";
    public final static String YELLOW = "YELLOW";

    public final static String BLACK = "BLACK";
    public final static String WHITE = "WHITE";

    public final static String TRANSPARENT = "TRANSPARENT";

    static {
        d_htColors.put(RED, Color.RED);
        d_htColors.put(GREEN, Color.GREEN);
        d_htColors.put(BLUE, Color.BLUE);

        d_htColors.put(MAGENTA, Color.MAGENTA);
        d_htColors.put(CYAN, Color.CYAN);
        d_htColors.put(YELLOW, Color.YELLOW);

        d_htColors.put(BLACK, Color.BLACK);
        d_htColors.put(WHITE, Color.WHITE);
        d_htColors.put(TRANSPARENT, Color.WHITE);

    }

    public static Color getColor(String val)
    {
        // Lookup is by exact, case-sensitive string, and Hashtable rejects a null key with a
        // NullPointerException.
        return (Color)d_htColors.get(val);
    }
}
