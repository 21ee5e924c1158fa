package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativePeer;
import melvotra.io.nativexfer.Native;

/**
 * The Java half of the renderer stand-in for render surfaces: it makes the surface whose layout is
 * updated the one the camera conversions use, and answers the surface queries. The stand-in
 * draws nothing, so the depth buffer always holds its clear value.
 */
class SurfacePeer implements INativePeer
{
    /** Largest surface the renderer draws, per side. */
    static final int MAX_SIZE = 4096;

    SurfacePeer(Object surface)
    {
    }

    public void exec(Class<?> nativeClass, int methodId, Object[] args, Native reply)
    {
        // Both surface classes share the layout and depth queries. Any other method id gets no
        // reply.
        if (nativeClass == ARenderSurface.class || nativeClass == RenderComponent.class) {
            // The last surface whose layout is updated sets the viewport the camera conversions
            // use.
            if (methodId == ARenderSurface.method_updateLayout)
                CameraPeer.setViewport((Integer) args[0], (Integer) args[1]);
            else if (methodId == RenderComponent.method_getZValue)
                reply.replyDoubles(1.0);
        } else if (nativeClass == VirtualRenderSurface.class && methodId == VirtualRenderSurface.method_getMaximumSize) {
            // Width and height are both reported as MAX_SIZE.
            reply.replyInts(MAX_SIZE, MAX_SIZE);
        }
    }
}
