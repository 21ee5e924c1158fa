package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import melvotra.io.nativexfer.INativeStream;

/**
 * A text label drawn by a TextRenderer at a point relative to another object.
 */
public class StringRenderer extends Object3D
{
    static final long serialVersionUID = 1L;

    private Point3d d_location = new Point3d();
    private Object3D d_anchor = null;
    private TextRenderer d_renderer = null;
    private String d_string = "";
    private boolean d_visible = true;

    public StringRenderer()
    {
        nativeConstructed(StringRenderer.class);
    }

    public Class resolveNativeClass()
    {
        return StringRenderer.class;
    }

    /**
     * @param location offset of the text from the anchor
     * @param anchor object the text follows, or null for world coordinates
     */
    public void setLocation(Point3d location, Object3D anchor)
    {
        // The point is copied, so later changes to the caller's Point3d cannot move the label
        // without marking it dirty.
        d_location = new Point3d(location);
        d_anchor = anchor;
        markNativeDirty();
    }

    public void setRenderer(TextRenderer renderer)
    {
        d_renderer = renderer;
        markNativeDirty();
    }

    public void setString(String s)
    {
        d_string = s;
        markNativeDirty();
    }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        markNativeDirty();
    }

    public void writeNativeData(INativeStream os)
    {
        // Renderer and anchor go first, then the offset, text and visibility. This order is the
        // stream layout.
        os.write(d_renderer);
        os.write(d_anchor);
        os.writeDoubles(d_location.x, d_location.y, d_location.z);
        // A null string is written as empty, so setString(null) shows no text instead of failing
        // here.
        os.writeString(d_string != null ? d_string : "");
        os.writeBoolean(d_visible);
    }
}
