package melvotra.scene3d.nativebuffered;

/**
 * An object a scene shows; dispose releases what it holds once it leaves the scene for good.
 */
public interface IDisplayable
{
    /**
     * Call once the object has left the scene for good.
     */
    void dispose();
}
