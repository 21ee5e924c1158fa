/*
 * Supplies the named color schemes that drawing code looks up by string key, on top of the
 * ColorMgr scheme manager. Four schemes are registered: a shared static Default scheme filled once
 * at class initialization, Black Background, White Background, and a Custom scheme seeded with the
 * black colors. After the base class loads properties, load() rewrites the three fixed schemes
 * from code, so only Custom keeps what was loaded. store() takes the fixed schemes out around the
 * base store, so only Custom and any other added schemes are written.
 */
package eltabex;

import java.awt.Color;
import java.util.Properties;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.colorscheme.ColorScheme;

public class EltaBexColors extends ColorMgr
{
    /**
     * Keys for each color slot in a scheme; each of the three fill methods below sets all twenty
     * of them, so every fixed scheme and the seeded Custom scheme define every key.
     */
    public static String BACKGROUND_COLOR = "background";
    public static String TEXT_COLOR = "text";
    public static String OBST_HIGHLIGHT_COLOR = "obst.highlight";
    public static String GROUP_HIGHLIGHT_COLOR = "group.highlight";
    public static String GRID_COLOR = "grid";
    public static String THCP_COLOR = "thcp";
    public static String HEAT_DETECTOR_COLOR = "heatDetector";
    public static String SMOKE_DETECTOR_COLOR = "smokeDetector";
    public static String SPRK_COLOR = "sprk";
    public static String AXIS_COLOR = "axis";
    public static String AXIS_BOX_COLOR = "axis.box";
    public static String AXIS_TEXT_COLOR = "axis.text";
    public static String BOUNDARY_LINE_COLOR = "boundary.line";
    public static String OBST_COLOR = "obst";
    public static String SNAP_TO_GRID_COLOR = "snapto.grid";
    public static String SNAP_TO_POINTS_COLOR = "snapto.points";
    public static String ORIGIN2D_COLOR = "origin2D";
    public static String TOOL_COLOR = "tool";
    public static String TOOL_GUIDES_COLOR = "tool.guides";
    public static String SNAP_POINT_COLOR = "snap.point";
   
    private ColorScheme d_defaultColors = null;
    private ColorScheme d_blackBackground;
    private ColorScheme d_whiteBackground;
    private ColorScheme d_custom;
    
    /**
     * One static scheme shared by every EltaBexColors instance; each constructor registers this
     * same object.
     */
    public static final ColorScheme DEFAULT = new ColorScheme(Intl.__("Default"));
    
    /**
     * Filling DEFAULT here, during class initialization, means it already holds all twenty colors
     * before any constructor registers it and makes it current.
     */
    static
    {
        setDefaultColors(DEFAULT);
    }
    
    public EltaBexColors()
    {
        // The shared Default scheme is registered first and becomes the current scheme for a new
        // manager.
        addScheme(DEFAULT);
        setCurrentColorScheme(DEFAULT);
         
        d_blackBackground = new ColorScheme(Intl.__("Black Background"));
        setBlackColors(d_blackBackground);
        addScheme(d_blackBackground);
        
        d_whiteBackground = new ColorScheme(Intl.__("White Background"));
        setWhiteColors(d_whiteBackground);
        addScheme(d_whiteBackground);
        
        // Custom starts as a copy of the black colors and is kept only in a local, so afterwards
        // it is reached through the manager by its name.
        ColorScheme custom = new ColorScheme(Intl.__("Custom"));
        setBlackColors(custom);
        addScheme(custom);
    }
    
    @Override
    public void load(Properties values)
    {
        // The base load must run first: the three fills below then overwrite whatever it put into
        // the fixed schemes, so user edits to them do not survive a load. Reversing the order
        // would let loaded values replace the built-in colors. Custom is not refilled, so its
        // loaded colors stay.
        super.load(values);
        setBlackColors(d_blackBackground);
        setWhiteColors(d_whiteBackground);
        setDefaultColors(DEFAULT);
    }
    
    /**
     * Fills every key of the given scheme with the light-on-dark palette: black background, white
     * text and boundary lines, yellow axis. It is used for both Black Background and the initial
     * Custom scheme.
     */
    private void setBlackColors(ColorScheme cs)
    {
        cs.setColor(BACKGROUND_COLOR, Color.BLACK);
        cs.setColor(TEXT_COLOR, Color.WHITE);
        cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
        cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
        // Float components run from 0 to 1; 0.3, 0.3, 0.4 gives a dark grid with a slight blue
        // tint.
        cs.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
        cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
        cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
        cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
        cs.setColor(SPRK_COLOR, Color.BLUE);
        cs.setColor(AXIS_COLOR, Color.YELLOW);
        cs.setColor(AXIS_BOX_COLOR, Color.DARK_GRAY);
        cs.setColor(AXIS_TEXT_COLOR, Color.WHITE);
        cs.setColor(OBST_COLOR, Color.RED);
        cs.setColor(SNAP_TO_GRID_COLOR, Color.DARK_GRAY);
        cs.setColor(ORIGIN2D_COLOR, new Color(0.45f, 0.45f, 0.45f));
        cs.setColor(SNAP_TO_POINTS_COLOR, Color.LIGHT_GRAY);
        cs.setColor(TOOL_COLOR, Color.GREEN);
        cs.setColor(TOOL_GUIDES_COLOR, Color.GREEN.darker().darker());
        cs.setColor(BOUNDARY_LINE_COLOR, Color.WHITE);
        cs.setColor(SNAP_POINT_COLOR, Color.GREEN.brighter());
    }
   
    /**
     * Dark-on-light palette: white background, black text, axis text and boundary lines. The
     * highlight and detector colors match the black palette, so those items keep one look across
     * both schemes.
     */
    private static void setWhiteColors(ColorScheme cs)
    {
        cs.setColor(BACKGROUND_COLOR, Color.white);
        cs.setColor(TEXT_COLOR, Color.black);
        cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
        cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
        cs.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
        cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
        cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
        cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
        cs.setColor(SPRK_COLOR, Color.BLUE);
        cs.setColor(AXIS_COLOR, Color.blue);
        cs.setColor(AXIS_BOX_COLOR, Color.lightGray);
        cs.setColor(AXIS_TEXT_COLOR, Color.black);
        cs.setColor(OBST_COLOR, Color.RED);
        cs.setColor(SNAP_TO_GRID_COLOR, new Color(0.9f, 0.9f, 0.9f));
        cs.setColor(ORIGIN2D_COLOR, new Color(0.0f, 0.0f, 0.0f));
        cs.setColor(SNAP_TO_POINTS_COLOR, new Color(0.55f, 0.55f, 0.55f));
        cs.setColor(TOOL_COLOR, new Color(0.251f, 0.251f, 1.0f));
        cs.setColor(TOOL_GUIDES_COLOR, new Color(0.376f, 0.722f, 1.0f));
        cs.setColor(BOUNDARY_LINE_COLOR, Color.BLACK);
        cs.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());
    }
    
    /**
     * Palette for the shared Default scheme, mixing packed RGB integers with float colors. It is
     * applied once from the static initializer and again on every load.
     */
    private static void setDefaultColors(ColorScheme cs)
    {
        cs.setColor(BACKGROUND_COLOR, new Color(0x54596E));
        cs.setColor(TEXT_COLOR, Color.green);
        cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
        cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
        cs.setColor(GRID_COLOR, new Color(0x626262));
        cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
        cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
        cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
        cs.setColor(SPRK_COLOR, Color.BLUE);
        cs.setColor(AXIS_COLOR, Color.YELLOW);
        cs.setColor(AXIS_BOX_COLOR, new Color(0x696F89));
        cs.setColor(AXIS_TEXT_COLOR, new Color(0xCCCCCC));
        cs.setColor(OBST_COLOR, Color.RED);
        cs.setColor(SNAP_TO_GRID_COLOR, new Color(0x61667F));
        cs.setColor(ORIGIN2D_COLOR, new Color(0.65f, 0.65f, 0.65f));
        cs.setColor(SNAP_TO_POINTS_COLOR, new Color(0x898FA9));
        cs.setColor(TOOL_COLOR, new Color(0.251f, 0.251f, 1.0f));
        cs.setColor(TOOL_GUIDES_COLOR, new Color(0.376f, 0.722f, 1.0f));
        cs.setColor(BOUNDARY_LINE_COLOR, Color.WHITE);
        cs.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());
    }
    
    @Override
    public void store(Properties values)
    {
        // The fixed schemes are removed before the base store so only user schemes are written.
        // They are added back afterwards, so the manager still holds them after storing.
        removeScheme(d_blackBackground.getName());
        removeScheme(d_whiteBackground.getName());
        removeScheme(DEFAULT.getName());
        super.store(values);
        // Custom was never removed, so the base store wrote it; only the three fixed schemes need
        // to be added back.
        addScheme(DEFAULT);
        addScheme(d_blackBackground);
        addScheme(d_whiteBackground);
    }
}
