package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A factory for generating keys that identify instances of Keyable objects,
 * and retrieving the corresponding objects.
 *
 * <p>The returned key is an Integer that uniquely identifies a instance of the
 * given Keyable.  The get method can be used to return the Keyable associated
 * with a give key.  Thus, the KeyGenerator maps Integer keys to Keyable
 * objects, and maps the reverse way by accessing the Keyable's key.
 */

public class KeyGenerator
{

  // -----------------------------------------------------------------------
  //  Data members
  // -----------------------------------------------------------------------

  private static final Random s_rand = new Random();
  public static final int NO_KEY = 0;

  /**
   * Weak references let registered objects be garbage collected; a dead entry stays in the map
   * until its key is returned.
   */
  private Map<Integer, WeakReference<Keyable>> d_objects
      = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Keyable>>());

  // -----------------------------------------------------------------------
  //  Accessors
  // -----------------------------------------------------------------------

  public int getNumKeys() {
    return d_objects.size();
  }

  /**
   * Return the object identified by key, or null if key is invalid.
   */
  public Keyable get(Integer key)
  {
    if( key == null )
      return null;

    WeakReference<Keyable> ref = d_objects.get(key);
    // A key whose object has been collected also yields null.
    return (ref != null) ? ref.get() : null;
  }

  // -----------------------------------------------------------------------
  //  Methods
  // -----------------------------------------------------------------------

  /**
   * Generate a key identifying the given Keyable, and register that it has that
   * key.
   */
  public synchronized Integer generateKey(Keyable obj)
  {
    // The identity hash is tried first; on a collision or NO_KEY, random integers are drawn until
    // a free one is found.
    int h = System.identityHashCode(obj);
    // Zero is reserved as NO_KEY, so a generated key is never zero.
    while( h == NO_KEY || d_objects.containsKey(h) )
      h = s_rand.nextInt();

    Integer out = h;
    d_objects.put(out, new WeakReference<Keyable>(obj));
    return out;
  }

  /**
   * Return the given key so that it can be used again, or invalidate the
   * associated object.  Returns whether this key was issued by this factory.
   */
  public synchronized boolean returnKey(Integer key)
  {
    if( key == null )
      return false;

    // Returning a key twice gives false the second time.
    return (d_objects.remove(key) != null);
  }

}
