package eltabex.legacy_2006_2.melvotra.io.nativexfer;

/**
 * An object with a native peer of the class it names.
 */
public interface INativeObject
{
    /**
     * Returns the class of this object's native peer.
     */
    public Class resolveNativeClass();
}
