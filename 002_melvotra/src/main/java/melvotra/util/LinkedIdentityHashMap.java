package melvotra.util;

import java.util.Map;

/**
 * A map whose keys are compared by identity (==), iterated in insertion order.
 */
public class LinkedIdentityHashMap<T, U> extends theHashMap<T, U>
{
    static final long serialVersionUID = 1L;

    public LinkedIdentityHashMap()
    {
        // IdentityHasher makes keys match by ==. theHashMap keeps insertion order.
        super(IdentityHasher.INSTANCE);
    }

    public LinkedIdentityHashMap(int initialCapacity)
    {
        super(IdentityHasher.INSTANCE, initialCapacity);
    }

    public LinkedIdentityHashMap(Map<? extends T, ? extends U> m)
    {
        // Sized for m before copying. Keys equal but not identical in m stay separate entries.
        this(m.size());
        putAll(m);
    }
}
