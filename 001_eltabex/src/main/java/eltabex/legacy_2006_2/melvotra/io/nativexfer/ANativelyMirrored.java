package eltabex.legacy_2006_2.melvotra.io.nativexfer;

/**
 * A native object whose data is written out to its native peer.
 */
public abstract class ANativelyMirrored extends ANativeObject
{
    static final long serialVersionUID = 1L;

    /**
     * Writes this object's data to the stream for its native peer.
     */
    public abstract void writeNativeData( INativeStream stream );
}
