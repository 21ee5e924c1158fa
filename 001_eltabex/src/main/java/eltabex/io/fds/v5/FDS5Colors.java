package eltabex.io.fds.v5;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides convenience methods for getting the named colors which are supported by FDS.
 */
public class FDS5Colors {

    /**
     * The FDS color name for an invisible object.
     */
    public static final String INVISIBLE = "INVISIBLE";

    static {
        // The maps are created here, before readColors fills them. Class initialisation runs
        // static blocks and static field initialisers in textual order, and these finals are
        // declared below without initialisers, so the assignment must happen in this block.
        s_nameColorMap = new HashMap<String, Color>();
        s_colorNameMap = new HashMap<Color, String>();
        readColors();
    }
    private static final Map<String, Color> s_nameColorMap;    
    private static final Map<Color, String> s_colorNameMap;

    /**
     * Gets the {@link Color} which the specified FDS name represents.
     * @param name The FDS name to get the color for.
     * @return The color associated with the specified FDS name, null if the name is not supported
     * or recognized.
     */
    public static Color getColor(String name) {
        return s_nameColorMap.get(name);
    }

    /**
     * Gets the FDS-defined name which represents the given {@link Color}.
     * @param color The color to get the name for.
     * @return The name for the specified color, null if the color has no explicit name
     * in FDS.
     */
    public static String getName(Color color) {
        return s_colorNameMap.get(color);
    }

    private static void readColors() {
        try {
            // Read the resource
            InputStream stream = FDS5Colors.class.getResourceAsStream("fdscolors.csv");
            // A missing resource leaves both maps empty rather than failing class loading; every
            // lookup then returns null.
            if (stream == null) {
                System.err.println("fdscolors.csv resource could not be found.");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // Reads one line per call until readColor reports end of stream.
            while (readColor(reader)) {
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only at end of stream. Lines with fewer than four comma-separated fields are
     * skipped, e.g. a blank line or a header such as "name".
     */
    private static boolean readColor(BufferedReader reader) throws Exception {
        // Get the line, terminate if end reached
        String line = reader.readLine();
        if (line == null) {
            return false;
        }

        // Parse the values
        String[] vals = line.split("\\,");
        if (vals == null || vals.length < 4) {
            return true;
        }

        // Add to maps
        String name = vals[0];
        int r = Integer.parseInt(vals[1]);
        int g = Integer.parseInt(vals[2]);
        int b = Integer.parseInt(vals[3]);
        // The alpha column is optional; "RED,255,0,0" gives an opaque color, while a fifth field
        // such as "X,0,0,0,0" gives full transparency.
        int a = 255;
        if (vals.length > 4) {
            a = Integer.parseInt(vals[4]);
        }
        add(name, r, g, b, a);
        return true;
    }

    /**
     * If two names share the same RGBA values, the reverse map keeps only the last name read, so
     * getName returns that one.
     */
    private static void add(String name, int r, int g, int b, int a) {
        Color color = new Color(r, g, b, a);
        s_nameColorMap.put(name, color);
        s_colorNameMap.put(color, name);
    }
}
