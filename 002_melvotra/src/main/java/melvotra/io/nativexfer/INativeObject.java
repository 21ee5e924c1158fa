package melvotra.io.nativexfer;

import melvotra.util.Keyable;

/**
 * An object with a native peer: the peer is known by the object's key, is of the class
 * resolveNativeClass names, and is refreshed from writeNativeData while the object is dirty.
 */
public interface INativeObject extends Keyable
{
    /**
     * Its name is sent with CREATE and selects the Java peer factory.
     */
    Class resolveNativeClass();

    void writeNativeData(INativeStream stream);

    void markNativeDirty();

    /**
     * Called by the manager just before writeNativeData.
     */
    void markNativeClean();
}
