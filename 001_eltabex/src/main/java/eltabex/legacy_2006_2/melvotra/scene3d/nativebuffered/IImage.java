package eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered;

/**
 * A pixel image handed to the renderer.
 */
public interface IImage
{
}
