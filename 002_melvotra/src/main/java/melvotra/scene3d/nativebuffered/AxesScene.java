package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * A layer drawing the small axes triad in a corner, turned as the base camera is.
 */
public class AxesScene extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    private Camera d_baseCamera = null;
    /**
     * Defaults are white axes and text on black, with a grey box.
     */
    private Color d_axisColor = Color.WHITE;
    private Color d_boxColor = Color.GRAY;
    private Color d_textColor = Color.WHITE;
    private Color d_backgroundColor = Color.BLACK;

    public AxesScene()
    {
        // Called once the field defaults are set.
        nativeConstructed(AxesScene.class);
    }

    public Class resolveNativeClass()
    {
        return AxesScene.class;
    }

    public void setBaseCamera(Camera camera)
    {
        d_baseCamera = camera;
        markNativeDirty();
    }

    public void setAxisColor(Color c)
    {
        d_axisColor = c;
        markNativeDirty();
    }

    public void setBoxColor(Color c)
    {
        d_boxColor = c;
        markNativeDirty();
    }

    public void setTextColor(Color c)
    {
        d_textColor = c;
        markNativeDirty();
    }

    public void setBackgroundColor(Color c)
    {
        d_backgroundColor = c;
        markNativeDirty();
    }

    /**
     * Fixed order: camera first, then axis, box, text and background colours. Reordering these
     * writes changes the stream; reordering the setters does not.
     */
    public void writeNativeData(INativeStream os)
    {
        os.write(d_baseCamera);
        nb3dUtil.writeFloats(os, d_axisColor);
        nb3dUtil.writeFloats(os, d_boxColor);
        nb3dUtil.writeFloats(os, d_textColor);
        nb3dUtil.writeFloats(os, d_backgroundColor);
    }
}
