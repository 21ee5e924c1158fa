package eltabex.legacy_2006_2.melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import melvotra.util.Keyable;

/**
 * Hands out keys from 1 up to MAX_KEY_VALUE, reusing returned keys first; NO_KEY (0) is never
 * handed out.
 */
public class KeyGenerator {

  public static final int NO_KEY = 0;

private static final int FIRST_KEY_VALUE = 0x00000001;
private static final int MAX_KEY_VALUE = 0x00FFFFFF;
private static final int MAX_STACK_SIZE = 0x00040000;

// stack (list) of integers corresponding to previously handed out,
// but now unused keys
private Stack<Integer> d_returnedKeys = new Stack<Integer>();

// maps key (an Integer) to:
// either an object (a WeakReference) or a LinkedList, whose elements are
// objects (wrapped in WeakReference objects),
// in the case of multiple objects that index to the same value
// use of a weak reference means that the key can still be reused if the
// object is garbage collected
// note: this map is synchronized
private Map d_objects = Collections.synchronizedMap(new TreeMap());

//  keys handed out are > 0; 0 is NO_KEY.
private int d_nextKey = FIRST_KEY_VALUE;

public Keyable getFirstObjectWithKey(Integer key)
{
  if (key == null)
    return null;
  Object o = d_objects.get(key);
  if (o instanceof WeakReference)
    return (Keyable)((WeakReference)o).get();
  else if (o instanceof LinkedList)
    return (Keyable)((WeakReference)((LinkedList)o).get(0)).get();
  else
    return null;
}

public <T> T getFirstObjectWithKey( Integer key, Class<T> objectType )
{
	return( objectType.cast( getFirstObjectWithKey( key ) ) );
}

public Collection getAllObjectsWithKey(Integer key) {
  Vector<Object> rv = new Vector<Object>();
  if (key == null)
    return rv;
  Object o = d_objects.get(key);
  if (o instanceof WeakReference) {
    rv.add(((WeakReference)o).get());
  } else if (o instanceof LinkedList) {
    LinkedList list = (LinkedList)o;
    for (Iterator it=list.iterator(); it.hasNext(); )
      rv.add(((WeakReference)it.next()).get());
  }
  return rv;
}

/**
 * Returns null once fresh keys are used up and no returned key is waiting.
 */
public synchronized Integer generateKey() 
{
    Integer rv = null;
    if (d_returnedKeys.size() > 0) 
    {
        rv = d_returnedKeys.pop();
    } 
    else if (d_nextKey <= MAX_KEY_VALUE) 
    {
        rv = new Integer(d_nextKey++);
    }
      
    return rv;
}

public synchronized boolean returnKey(Integer key) 
{
    if (key == null)
        return false;
    
    // A key still mapped to an object is refused, so a key is only reused once nothing is
    // registered under it.
    if (d_objects.get(key) != null)  // contains an object with the given key
        return false;
    
    d_objects.remove(key);

    d_returnedKeys.push(key);
    return checkStack();
}

public synchronized boolean registerObject(Object obj, Integer key) {
  Object dest = null;
  if (key == null)
    return false;
  WeakReference newRef = new WeakReference(obj);
  dest = newRef;
  Object currentVal = d_objects.get(key);
  // A reference whose object has been collected is replaced by the new one instead of kept in a
  // list.
  if (currentVal instanceof WeakReference && ((WeakReference)currentVal).get() != null) {
    // value at the dest. location is a weak reference to a live object
    // need to create a linked list and put both references in it
    LinkedList list = new LinkedList();
    list.add(currentVal);
    list.add(newRef);
    dest = list;
  } else if (currentVal instanceof LinkedList) {
    // value at dest is a linked list that needs this new ref. put at end of it
    LinkedList list = (LinkedList)currentVal;
    list.add(newRef);
    // The list was changed in place, so the map entry needs no update.
    dest=null;
  }
  if (dest != null) {
    d_objects.put(key, dest);
  }
  return true;
}

public synchronized boolean unregisterObject(Object obj, Integer key) {
  if (key == null)
    return false;
  Object dest = d_objects.get(key);
  // A single reference is removed without checking that it points to obj.
  if (dest instanceof WeakReference) {
    d_objects.remove(key);
  } else if (dest instanceof LinkedList) {
    LinkedList list = (LinkedList)dest;
    // remove every reference in the list that points to the current object
    for (int i=list.size()-1; i>=0; i--) {
      WeakReference ref = (WeakReference)list.get(i);
      if (ref.get() == obj) {
        list.remove(i);
      }
    }
    // if the list now has a single element, replace the list with
    // that single reference
    if (list.size() == 1)
      d_objects.put(key, list.get(0));
    else if (list.size() == 0)
      d_objects.remove(key);
  } else
    return false;
  return checkStack();
}

private boolean checkStack() {
  // no limit is currently placed on the returned-key stack
  return true;
}

}
