package melvotra.scene3d.nativebuffered;

/**
 * A render surface with its own pixels and depth buffer.
 */
public interface IConcreteRenderSurface extends IRenderSurface
{
    /**
     * Depth buffer value at a pixel (view-screen coordinates), 0 at the near plane and 1 at the far
     * plane.
     */
    float getZValue(int x, int y);
}
