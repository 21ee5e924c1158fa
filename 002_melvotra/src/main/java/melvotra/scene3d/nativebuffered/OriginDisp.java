package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.INativeStream;

/**
 * Marker drawn at the world origin.
 */
public class OriginDisp extends Object3D implements IRenderable
{
    static final long serialVersionUID = 1L;

    /**
     * Red and visible by default.
     */
    private Color d_color = Color.RED;
    private boolean d_visible = true;

    public OriginDisp()
    {
        nativeConstructed(OriginDisp.class);
    }

    public Class resolveNativeClass()
    {
        return OriginDisp.class;
    }

    public void setColor(Color c)
    {
        d_color = c;
        markNativeDirty();
    }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        markNativeDirty();
    }

    /**
     * Visibility first, then the colour as floats, in the order the native reader expects.
     */
    public void writeNativeData(INativeStream os)
    {
        os.writeBoolean(d_visible);
        nb3dUtil.writeFloats(os, d_color);
    }
}
