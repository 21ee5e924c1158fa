package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * Something a scene layout is rendered onto.
 */
public interface IRenderSurface extends INativeObject
{
    /**
     * Size in pixels, as sent with the surface's native data.
     */
    int getWidth();

    int getHeight();

    /**
     * Makes this surface the one coordinate conversions refer to, at its current size.
     */
    void updateLayout();

    void repaint();

    /**
     * Holds back repaints until the matching resumeRender.
     */
    void pauseRender();

    /**
     * Undoes one pauseRender; repaints only if a repaint was asked for meanwhile.
     */
    void resumeRender();

    /**
     * @param force repaint now even if nothing asked for it while paused
     */
    void resumeRender(boolean force);
}
