package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;

/**
 * A set of objects seen through one camera.
 */
public abstract class Scene extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    private Camera d_camera;

    public Scene()
    {
    }

    public Camera getCamera()
    {
        return d_camera;
    }

    public void setCamera(Camera camera)
    {
        d_camera = camera;
        // The camera is part of the mirrored state, so setting it marks the native copy stale.
        markNativeDirty();
    }
}
