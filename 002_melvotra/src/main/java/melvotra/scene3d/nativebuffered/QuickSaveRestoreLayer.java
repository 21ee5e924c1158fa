package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeStream;

/**
 * A layout whose colour and depth results are kept by the renderer and restored, instead of
 * redrawn, while nothing in it changed.
 */
public class QuickSaveRestoreLayer extends SceneLayout
{
    static final long serialVersionUID = 1L;

    /**
     * Both colour and depth are kept by default.
     */
    private boolean d_colorEnabled = true;
    private boolean d_depthEnabled = true;

    public QuickSaveRestoreLayer()
    {
        nativeConstructed(QuickSaveRestoreLayer.class);
    }

    public Class resolveNativeClass()
    {
        return QuickSaveRestoreLayer.class;
    }

    public void setColorEnabled(boolean enabled)
    {
        d_colorEnabled = enabled;
        markNativeDirty();
    }

    public void setDepthEnabled(boolean enabled)
    {
        d_depthEnabled = enabled;
        markNativeDirty();
    }

    public void writeNativeData(INativeStream os)
    {
        // The layout's own data comes first, then the colour and depth flags.
        super.writeNativeData(os);
        os.writeBooleans(d_colorEnabled, d_depthEnabled);
    }
}
