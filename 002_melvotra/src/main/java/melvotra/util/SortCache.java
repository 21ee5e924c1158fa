package melvotra.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a read-only, sorted cache on top of some {@link Collection}. Useful if several sortings
 * of the collection need to be done, but you don't want to pay the overhead cost of sorting each
 * time.
 */
public class SortCache<T> implements Serializable, Iterable<T>
{
  static final long serialVersionUID = 1L;
  
  /**
   * Position i holds the i-th object in iteration order; d_objIxMap maps each object back to that
   * position.
   */
  private ArrayList<T> d_ixObjMap;
  private Map<T, Integer> d_objIxMap;
  
  public SortCache(Collection<? extends T> c, Comparator<T> cmp)
  {
    // theUtil is a short-named helper whose code is not shown, so nothing is said here about how
    // it orders the result.
    this(theUtil.sort(cmp, c));
  }
  
  public SortCache(Collection<? extends T> c)
  {
    this(c, true);
  }
  
  /**
   * With identity true, indexOf matches by ==, otherwise by equals/hashCode. With duplicates, the
   * index map keeps the last position while the list keeps every copy.
   */
  public SortCache(Collection<? extends T> c, boolean identity)
  {
    d_objIxMap = (identity) ? new IdentityHashMap<T, Integer>(c.size()) : new HashMap<T, Integer>(c.size());
    d_ixObjMap = new ArrayList<T>(c.size());
    
    int ix = 0;
    for(T obj : c) {
      d_objIxMap.put(obj, ix++);
      d_ixObjMap.add(obj);
    }
    
    // The cache is read-only after construction, so spare capacity is released.
    d_ixObjMap.trimToSize();
  }
  
  /**
   * Retrieve the object at given index.
   */
  public T get(int index)
  {
    return d_ixObjMap.get(index);
  }
  
  /**
   * Find the index of given object. Retrieval uses '==' identity by default.
   */
  public int indexOf(T obj)
  {
    Integer ix = d_objIxMap.get(obj);
    // -1 means the object was never in the source collection.
    return (ix == null) ? -1 : ix;
  }
  
  /**
   * Find the index of an object in the cache using a binary search algorithm, comparing 
   * equality using the given comparator
   */
  public int find(T obj, Comparator<T> cmp)
  {
    return theUtil.binarySearch(d_ixObjMap, obj, cmp);
  }
  
  /**
   * Find the index of an object in the cache using a binary search algorithm, comparing 
   * equality using the given comparator
   */
  @SuppressWarnings("unchecked")
  public int findGeneric(Object obj, Comparator<Object> cmp)
  {
    return theUtil.binarySearch((List) d_ixObjMap, obj, cmp);
  }
  
  /**
   * @return the number of objects in the cache
   */
  public int size()
  {
    return d_ixObjMap.size();
  }
  
  /**
   * @return an iterator over the objects in this cache
   */
  public Iterator<T> iterator()
  {
    return d_ixObjMap.iterator();
  }
}
