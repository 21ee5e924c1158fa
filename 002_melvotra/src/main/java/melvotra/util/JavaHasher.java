package melvotra.util;

import java.io.Serializable;

/**
 * Compares by equals() and hashes by hashCode(), as the java.util collections do.
 */
public class JavaHasher implements IHasher<Object>, Serializable
{
    static final long serialVersionUID = 1L;

    public static final JavaHasher INSTANCE = new JavaHasher();

    public boolean equal(Object obj1, Object obj2)
    {
        // Handles null as well as equal values, like the java.util collections.
        return theUtil.equal(obj1, obj2);
    }

    public int hash(Object obj)
    {
        return theUtil.hashCode(obj);
    }

    /**
     * Deserialization returns the shared INSTANCE.
     */
    private Object readResolve()
    {
        return INSTANCE;
    }
}
