package melvotra.io.nativexfer;

import melvotra.util.KeyableObject;

/**
 * The mirroring of ANativelyMirrored for a class that cannot extend it: the owner delegates its
 * key and dirty state here, and supplies resolveNativeClass and writeNativeData itself.
 */
public class NativelyMirroredHelper
{
    /**
     * Built from an Object but kept as an INativeObject; an owner that does not implement it fails
     * here with a ClassCastException.
     */
    private final INativeObject d_owner;
    private Integer d_key = null;
    private boolean d_constructed = false;

    public NativelyMirroredHelper(Object owner)
    {
        d_owner = (INativeObject) owner;
    }

    /**
     * Gives the owner its key. Dirty marks made before nativeConstructed are kept until then.
     */
    public void createPeer()
    {
        // The key is made once and then kept, so calling this again does not replace the owner's
        // key.
        if (d_key == null)
            d_key = KeyableObject.KEY_GENERATOR.generateKey(d_owner);
    }

    public void nativeConstructed(Class nativeType)
    {
        // Only a call naming the owner's own native class counts. Calls naming any other class
        // change nothing.
        if (nativeType.equals(d_owner.resolveNativeClass())) {
            // The key is made before the manager is told, so the owner already has its key when it
            // is reported constructed.
            createPeer();
            d_constructed = true;
            Native.manager.constructed(d_owner);
        }
    }

    public void markNativeDirty()
    {
        // Until nativeConstructed has matched the owner's class, marks are not sent to the
        // manager.
        if (d_constructed)
            Native.manager.markDirty(d_owner);
    }

    public void markNativeClean()
    {
    }

    public Integer getKey()
    {
        return d_key;
    }
}
