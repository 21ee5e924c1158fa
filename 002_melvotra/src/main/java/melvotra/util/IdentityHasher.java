package melvotra.util;

import java.io.Serializable;

/**
 * Compares by identity (==) and hashes by System.identityHashCode.
 */
public class IdentityHasher implements IHasher<Object>, Serializable
{
    static final long serialVersionUID = 1L;

    public static final IdentityHasher INSTANCE = new IdentityHasher();

    public boolean equal(Object obj1, Object obj2)
    {
        return obj1 == obj2;
    }

    public int hash(Object obj)
    {
        // Agrees with equal: the same object always gives the same hash, whatever its hashCode().
        return System.identityHashCode(obj);
    }

    /**
     * Deserialization returns the shared INSTANCE, so one instance exists per JVM.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }
}
