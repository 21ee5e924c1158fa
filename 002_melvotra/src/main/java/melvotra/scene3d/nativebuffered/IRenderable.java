package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * A native object a renderer can draw.
 */
public interface IRenderable extends INativeObject
{
}
