package melvotra.io.nativexfer;

/**
 * The far end of an object's native method calls that has to answer them. Native.manager hands
 * it, in order, every call made on its object, and it queues the reply values on the manager.
 */
public interface INativePeer
{
    /**
     * Replies must be queued in the order the caller reads them.
     */
    void exec(Class<?> nativeClass, int methodId, Object[] args, Native reply);
}
