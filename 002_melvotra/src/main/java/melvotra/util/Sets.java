/*
 * Static helpers that build hash sets from varargs arrays or add elements to a given set.
 */
package melvotra.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Sets
{
    public static final <T> HashSet<T> fromArrayHS(T... t)
    {
        // A capacity of length/.75 + 1 lets the default 0.75 load factor hold every element
        // without rehashing; for 6 elements, 6/.75 is 8, plus 1 gives 9.
        return fillSet(new HashSet<T>((int)(t.length / .75) + 1), t);
    }
    
    public static final <T> LinkedHashSet<T> fromArrayLHS(T... t)
    {
        return fillSet(new LinkedHashSet<T>((int)(t.length / .75) + 1), t);
    }
    
    public static final <T> IdentityHashSet<T> fromArrayIHS(T... t)
    {
        return fillSet(new IdentityHashSet<T>((int)(t.length / .75) + 1), t);
    }   
    
    public static final <SetType extends Set<ObjType>, ObjType> SetType fillSet(SetType i, ObjType... t)
    {
        for (ObjType o : t)
            i.add(o);
        return i;
    }
    
    public static final <T> Set<T> appendHS(Set<T> i, T... t)
    {
        // Copies i first, so the caller's set is left unchanged and a new HashSet is returned.
        Set<T> ret = new HashSet<T>(i);
        for (T o : t)
            ret.add(o);
        return ret;
    }
}
