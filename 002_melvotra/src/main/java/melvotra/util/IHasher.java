package melvotra.util;

/**
 * Hashing and equality rule for the hashed collections (theHashMap, ListSet). Lets one collection
 * compare its elements by identity and another by properties.
 */
public interface IHasher<T>
{
    /**
     * equal and hash must agree: objects that are equal must hash alike.
     */
    public boolean equal(T obj1, Object obj2);

    public int hash(Object obj);
}
