/*
 * Wraps another collection and forwards every Collection call to it unchanged; the class passed in
 * is only stored and handed back by getType, not compared with the elements.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class TypedCollection<E> implements Serializable, Collection<E>
{
  static final long serialVersionUID = 1L;
  
  /**
   * The base collection is held by reference, not copied, so changes made through this wrapper or
   * through the original are seen by both.
   */
  private Collection<E> d_baseColl;
  /**
   * Raw class supplied by the caller, returned as is by getType.
   */
  private Class d_type;
  
  public TypedCollection(Collection<E> baseColl, Class type)
  {
    d_baseColl = baseColl;
    d_type = type;
  }
  
  public int size()
  {
    return d_baseColl.size();
  }
  
  public boolean isEmpty()
  {
    return d_baseColl.isEmpty();
  }
  
  public boolean contains(Object o)
  {
    return d_baseColl.contains(o);
  }
  
  public Iterator<E> iterator()
  {
    // This is the base collection's own iterator, so its remove acts directly on the base.
    return d_baseColl.iterator();
  }
  
  public Object[] toArray()
  {
    return d_baseColl.toArray();
  }
  
  public <T> T[] toArray(T[] a)
  {
    return d_baseColl.toArray(a);
  }
  
  public boolean add(E o)
  {
    return d_baseColl.add(o);
  }
  
  public boolean remove(Object o)
  {
    return d_baseColl.remove(o);
  }
  
  public boolean containsAll(Collection<?> c)
  {
    return d_baseColl.containsAll(c);
  }
  
  public boolean addAll(Collection<? extends E> c)
  {
    return d_baseColl.addAll(c);
  }
  
  public boolean removeAll(Collection<?> c)
  {
    return d_baseColl.removeAll(c);
  }
  
  public boolean retainAll(Collection<?> c)
  {
    return d_baseColl.retainAll(c);
  }
  
  public void clear()
  {
    d_baseColl.clear();
  }
  
  public Class getType()
  {
    return d_type;
  }
}
