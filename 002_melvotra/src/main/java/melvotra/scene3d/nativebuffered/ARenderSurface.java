package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

/**
 * A render surface of a set size, drawing a scene layout.
 */
public abstract class ARenderSurface extends ANativelyMirrored implements IRenderSurface
{
    /**
     * Serialization version, fixed at 1 for this form of the class.
     */
    static final long serialVersionUID = 1L;

    static {
        Native.registerPeer(ARenderSurface.class, SurfacePeer::new);
    }

    static final int method_updateLayout = 0;

    private SceneLayout d_layout = null;
    private int d_width = 1, d_height = 1;
    private int d_pauseCount = 0;
    private boolean d_renderPending = false;

    public ARenderSurface()
    {
    }

    public void setLayout(SceneLayout layout)
    {
        d_layout = layout;
        markNativeDirty();
    }

    public SceneLayout getLayout()
    {
        return d_layout;
    }

    public void setSize(int width, int height)
    {
        d_width = width;
        d_height = height;
        markNativeDirty();
    }

    public int getWidth()
    {
        return d_width;
    }

    public int getHeight()
    {
        return d_height;
    }

    public void updateLayout()
    {
        Native.manager.execMethod(ARenderSurface.class, this, method_updateLayout, d_width, d_height);
    }

    /**
     * Draws the whole surface, or notes the request while rendering is paused.
     */
    public void render()
    {
        // While paused only a flag is kept, so any number of render calls collapse into one render
        // when the last pause ends.
        if (d_pauseCount > 0) {
            d_renderPending = true;
            return;
        }
        d_renderPending = false;
        // The layout is updated with the current size before drawing.
        updateLayout();
        forceRender(new Viewport(0, 0, d_width, d_height));
    }

    protected abstract void forceRender(Viewport viewRect);

    public void pauseRender()
    {
        ++d_pauseCount;
    }

    public void resumeRender()
    {
        resumeRender(false);
    }

    public void resumeRender(boolean force)
    {
        // Pauses nest: only the resume that brings the count back to zero may render. Force
        // renders even when no request came in while paused.
        if (--d_pauseCount == 0 && (force || d_renderPending))
            render();
    }

    public void writeNativeData(INativeStream os)
    {
        // Fixed order: layout, then width and height.
        os.write(d_layout);
        os.writeInts(d_width, d_height);
    }
}
