package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * A layer that clears the colour buffer, the depth buffer or both.
 */
public class ClearableBackground extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    /**
     * Which buffers are cleared is fixed at construction; only the colour can change.
     */
    private final boolean d_clearColor;
    private final boolean d_clearDepth;
    private Color d_color = Color.BLACK;

    public ClearableBackground(boolean clearColor, boolean clearDepth)
    {
        d_clearColor = clearColor;
        d_clearDepth = clearDepth;
        nativeConstructed(ClearableBackground.class);
    }

    public Class resolveNativeClass()
    {
        return ClearableBackground.class;
    }

    public void setColor(Color color)
    {
        d_color = color;
        markNativeDirty();
    }

    public Color getColor()
    {
        return d_color;
    }

    public boolean clearsColor()
    {
        return d_clearColor;
    }

    public void writeNativeData(INativeStream os)
    {
        // Flags first, then the colour. The colour is written even when colour clearing is off.
        os.writeBooleans(d_clearColor, d_clearDepth);
        nb3dUtil.writeFloats(os, d_color);
    }
}
