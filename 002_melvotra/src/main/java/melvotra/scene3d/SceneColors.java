/*
 * Shared string constants naming the tool, tool-guide and snap-point colours.
 */
package melvotra.scene3d;

public class SceneColors
{
    public static String TOOL_COLOR = "tool";
    public static String TOOL_GUIDES_COLOR = "tool.guides";
    public static String SNAP_POINT_COLOR = "snap.point";
}
