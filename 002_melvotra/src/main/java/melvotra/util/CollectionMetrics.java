package melvotra.util;

import java.util.Collection;

/** 
 * get information about any given collection, 
 * used for determining if a group of objects
 * are all the same class or not
 */
public class CollectionMetrics<T> 
{
    private final Collection<? extends T> d_objects;

    public CollectionMetrics (Collection<? extends T> objs)
    {
        d_objects = objs;
    }
    
    /**
     * returns the number of objects that are instances of the specified class,
     * subclasses included
     * 
     * @ensures \result <= d_objects.size()
     */
    public <T2> int getNum (Class<T2> type)
    {
        int num = 0;
        
        // Null elements are never counted, since isInstance returns false for null.
        for (T o : d_objects)
            if (type.isInstance (o))
                num ++;
        return num;
    }
    
    /**
     * Returns true if all elements are instances of 
     * the specified class
     */
    public <T2> boolean isExclusive (Class<T2> type)
    {        
        // An empty collection counts as exclusive for any type, since 0 equals 0.
        int numExact = getNum (type);
        return d_objects.size() == numExact;
    }
}
