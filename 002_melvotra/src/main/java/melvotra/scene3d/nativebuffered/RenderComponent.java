package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativelyMirroredHelper;

/**
 * The on-screen render surface: a Swing component the renderer draws its layout into whenever
 * the component paints.
 */
public class RenderComponent extends JComponent implements IConcreteRenderSurface
{
    private static final long serialVersionUID = 1L;

    static {
        // Registers the native peer factory once, when the class loads, before any component makes
        // its peer.
        Native.registerPeer(RenderComponent.class, SurfacePeer::new);
    }

    /**
     * Method ids for execMethod calls on the native peer.
     */
    static final int method_render = 1, method_getZValue = 2;

    private final NativelyMirroredHelper d_nativeHelper = new NativelyMirroredHelper(this);
    private SceneLayout d_layout = null;
    private int d_pauseCount = 0;
    private boolean d_renderPending = false;

    public RenderComponent()
    {
        // The peer is created before nativeConstructed marks the component as constructed.
        d_nativeHelper.createPeer();
        setOpaque(true);
        setFocusable(true);
        // Default size, used until a layout manager sizes the component.
        setPreferredSize(new Dimension(640, 480));
        d_nativeHelper.nativeConstructed(RenderComponent.class);
    }

    public void setLayout(SceneLayout layout)
    {
        d_layout = layout;
        markNativeDirty();
        repaint();
    }

    public void updateLayout()
    {
        Native.manager.execMethod(RenderComponent.class, this, ARenderSurface.method_updateLayout, getWidth(), getHeight());
    }

    public float getZValue(int x, int y)
    {
        // Locked from the request to the read of its reply; the flush sends the request so the
        // reply can be read.
        Native.manager.lockWriteBuffer();
        Native.manager.execMethod(RenderComponent.class, this, method_getZValue, x, y);
        Native.manager.flush();
        float z = (float) Native.manager.readDouble();
        Native.manager.unlockWriteBuffer();
        return z;
    }

    public void repaint()
    {
        // While paused, a repaint is only recorded, to be done when the last pause ends.
        if (d_pauseCount > 0) {
            d_renderPending = true;
            return;
        }
        super.repaint();
    }

    public void pauseRender()
    {
        // Pauses nest: each pauseRender needs one resumeRender.
        ++d_pauseCount;
    }

    public void resumeRender()
    {
        resumeRender(false);
    }

    public void resumeRender(boolean force)
    {
        // Only the outermost resume can repaint, and only when forced or when a repaint was held
        // back.
        if (--d_pauseCount == 0 && (force || d_renderPending)) {
            d_renderPending = false;
            repaint();
        }
    }

    /**
     * Clears to the layout's background colour, then has the renderer draw the layout over it.
     */
    protected void paintComponent(Graphics g)
    {
        Color bg = d_layout != null ? d_layout.getClearColor() : null;
        // Background falls back from the layout's clear colour to the component's background, then
        // to black.
        g.setColor(bg != null ? bg : getBackground() != null ? getBackground() : Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        // The layout is updated to the current size first, so coordinate conversions during
        // rendering use it.
        updateLayout();
        Native.manager.execMethod(RenderComponent.class, this, method_render, new Viewport(0, 0, getWidth(), getHeight()));
        // Flushed so the render call is sent before painting returns.
        Native.manager.flush();
    }

    // ------------------------------------------------------------------
    // native mirroring

    public void writeNativeData(INativeStream os)
    {
        // Layout first, then width and height, as the native reader expects.
        os.write(d_layout);
        os.writeInts(getWidth(), getHeight());
    }

    public Class resolveNativeClass()
    {
        return RenderComponent.class;
    }

    public void markNativeDirty()
    {
        d_nativeHelper.markNativeDirty();
    }

    public void markNativeClean()
    {
        d_nativeHelper.markNativeClean();
    }

    public Integer getKey()
    {
        return d_nativeHelper.getKey();
    }
}
