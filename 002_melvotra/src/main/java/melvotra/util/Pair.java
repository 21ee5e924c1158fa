package melvotra.util;

import java.io.Serializable;

/**
 * Two values held together. Equal when both values are equal; the hash follows Map.Entry's rule,
 * so subclasses can be map entries.
 */
public class Pair<A, B> implements Serializable
{
    static final long serialVersionUID = 1L;

    public final A v1;
    public final B v2;

    public Pair(A v1, B v2)
    {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(Object o)
    {
        // A subclass instance can equal a plain Pair holding the same values.
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> p = (Pair<?, ?>) o;
        return theUtil.equal(v1, p.v1) && theUtil.equal(v2, p.v2);
    }

    @Override
    public int hashCode()
    {
        // XOR of the two hashes, as Map.Entry defines. Pair(a, b) and Pair(b, a) hash alike, and
        // Pair(x, x) hashes to 0.
        return theUtil.hashCode(v1) ^ theUtil.hashCode(v2);
    }

    @Override
    public String toString()
    {
        return "(" + v1 + ", " + v2 + ")";
    }
}
