package melvotra.io.nativexfer;

import melvotra.util.KeyableObject;

/**
 * A keyed object mirrored by a native peer. The constructor of each class in the hierarchy calls
 * nativeConstructed with its own class; only the most-derived one (the class resolveNativeClass
 * names) creates the peer, so the peer is made once every field is set. Changes mark the object
 * dirty, and Native.manager writes its native data again before the next call or flush.
 */
public abstract class ANativelyMirrored extends KeyableObject implements INativeObject
{
    static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized object starts clean and unpaused.
     */
    private transient boolean d_nativeDirty = false;
    private transient int d_pauseCount = 0;

    protected void nativeConstructed(Class nativeClass)
    {
        // Each constructor up the chain calls this. Only the call from the most-derived class
        // matches, and it comes after all fields are set.
        if (nativeClass.equals(resolveNativeClass()))
            createPeer();
    }

    public void createPeer()
    {
        // Dirty from the start, so the first sync writes its data right after creating it.
        d_nativeDirty = true;
        Native.manager.constructed(this);
    }

    public void markNativeDirty()
    {
        d_nativeDirty = true;
        // While paused only the flag is set; resumeUpdates registers the object.
        if (d_pauseCount == 0)
            Native.manager.markDirty(this);
    }

    public void markNativeClean()
    {
        d_nativeDirty = false;
    }

    public final boolean isNativeDirty()
    {
        return d_nativeDirty;
    }

    /**
     * Changes made until the matching resumeUpdates reach the native side as one update.
     */
    public void pauseUpdates()
    {
        ++d_pauseCount;
    }

    public void resumeUpdates()
    {
        // Nested pauses must each be resumed. The object is registered only when the count returns
        // to 0.
        if (--d_pauseCount == 0 && d_nativeDirty)
            Native.manager.markDirty(this);
    }

    /**
     * Releases the native peer.
     */
    public void dispose()
    {
        // A peer never synced sends no DESTROY; see Native.destroy.
        Native.manager.destroy(this);
    }

    public abstract Class resolveNativeClass();

    public abstract void writeNativeData(INativeStream stream);
}
