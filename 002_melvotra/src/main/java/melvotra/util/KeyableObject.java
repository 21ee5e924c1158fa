package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A serializable object that, unlike the regular java.lang.Object, can return a
 * unique identification integer.
 *
 * <p>The key is transient; readObject() and clone() assign a fresh key to the
 * new instance, so keys stay unique across deserialization and cloning.
 */

public class KeyableObject
    implements Serializable, Keyable, Cloneable
{

  // -----------------------------------------------------------------------
  //  Data members
  // -----------------------------------------------------------------------

  static final long serialVersionUID = 1;

  // Shared by all instances loaded through the same classloader.
  public static KeyGenerator KEY_GENERATOR = new KeyGenerator();

  /**
   * The key is transient so a deserialized object gets a fresh key and no two live objects share
   * one.
   */
  private transient Integer d_key = null;

  // -----------------------------------------------------------------------
  //  Construction/destruction
  // -----------------------------------------------------------------------

  public KeyableObject() {
    super();
    ensureKeyed();
  }

  /**
   * Assigns a key if this object does not have one yet.
   */
  protected void ensureKeyed()
  {
    if( d_key != null )
      return;

    // The generator is static and shared, so keys are unique across all KeyableObject instances in
    // the same class loader.
    d_key = KEY_GENERATOR.generateKey(this);
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // The default fields are read before keying, since d_key comes back null.
    in.defaultReadObject();

    ensureKeyed();
  }

  @Override
  protected void finalize()
      throws Throwable
  {
    // Frees the key in the generator; returnKey accepts null, so an object never keyed does no
    // harm.
    KEY_GENERATOR.returnKey(d_key);
    d_key = null;
  }

  // -----------------------------------------------------------------------
  //  Accessors
  // -----------------------------------------------------------------------

  @Override
  public Integer getKey() {
    return d_key;
  }

  // -----------------------------------------------------------------------
  //  Methods
  // -----------------------------------------------------------------------

  /**
   * Clones, without adopting the key of the originating class.
   */
  @Override
  public Object clone()
  {
    KeyableObject out = null;
    try
    {
      out = (KeyableObject)super.clone();
      // super.clone() copies the original's key, so it is cleared and a new one made; otherwise
      // both objects would share a key.
      out.d_key = null;
      out.ensureKeyed();
    }
    catch (CloneNotSupportedException ex) { }
    // As this class is Cloneable the catch should not run, but if it did, null would be returned.
    return out;
  }

}
