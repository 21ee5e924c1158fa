/*
 * Pairs a List with the Class object for its element type and forwards every List method to that
 * list; the class is kept only so callers can read it back through getType.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TypedList<E> implements Serializable, List<E>
{
  static final long serialVersionUID = 1L;
  
  /**
   * Held by reference, not copied: edits made here or on the original list are visible through
   * both.
   */
  private List<E> d_list;
  /**
   * Typed as Class<E>, so getType gives callers the element class without a cast.
   */
  private Class<E> d_type;
  
  public TypedList(List<E> list, Class<E> type)
  {
    d_list = list;
    d_type = type;
  }
  
  public Class<E> getType() { return d_type; }
  
  public int size()
  {
    return d_list.size();
  }
  
  public boolean isEmpty()
  {
    return d_list.isEmpty();
  }
  
  public boolean contains(Object o)
  {
    return d_list.contains(o);
  }
  
  public Iterator<E> iterator()
  {
    return d_list.iterator();
  }
  
  public Object[] toArray()
  {
    return d_list.toArray();
  }
  
  public <T> T[] toArray(T[] a)
  {
    return d_list.toArray(a);
  }
  
  public boolean add(E o)
  {
    return d_list.add(o);
  }
  
  public boolean remove(Object o)
  {
    return d_list.remove(o);
  }
  
  public boolean containsAll(Collection<?> c)
  {
    return d_list.containsAll(c);
  }
  
  public boolean addAll(Collection<? extends E> c)
  {
    return d_list.addAll(c);
  }
  
  public boolean addAll(int index, Collection<? extends E> c)
  {
    return d_list.addAll(index, c);
  }
  
  public boolean removeAll(Collection<?> c)
  {
    return d_list.removeAll(c);
  }
  
  public boolean retainAll(Collection<?> c)
  {
    return d_list.retainAll(c);
  }
  
  public void clear()
  {
    d_list.clear();
  }
  
  public E get(int index)
  {
    return d_list.get(index);
  }
  
  public E set(int index, E element)
  {
    return d_list.set(index, element);
  }
  
  public void add(int index, E element)
  {
    d_list.add(index, element);
  }
  
  /**
   * For an int argument Java picks this overload, so it removes by position rather than by
   * equality as remove(Object) does.
   */
  public E remove(int index)
  {
    return d_list.remove(index);
  }
  
  public int indexOf(Object o)
  {
    return d_list.indexOf(o);
  }
  
  public int lastIndexOf(Object o)
  {
    return d_list.lastIndexOf(o);
  }
  
  public ListIterator<E> listIterator()
  {
    return d_list.listIterator();
  }
  
  public ListIterator<E> listIterator(int index)
  {
    return d_list.listIterator(index);
  }
  
  public List<E> subList(int fromIndex, int toIndex)
  {
    // The sublist comes straight from the wrapped list, so it is not wrapped and has no getType;
    // changes to it write through to the wrapped list.
    return d_list.subList(fromIndex, toIndex);
  }
}
