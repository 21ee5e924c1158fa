package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IMaterial;

/**
 * Display properties of geometry drawn natively, giving the native material for each material of
 * the geometry.
 */
public interface INativeDisplayProps extends IDisplayProps, INativeObject
{
    /**
     * Gives the native material to draw a geometry material with.
     */
    Material getNativeMat(IMaterial material);
}
