/*
 * Gives every instance an integer key from one shared static generator and registers the instance
 * under it, so objects can be looked up by key. The key field is transient, so construction,
 * deserialization and cloning each call ensureKeyed to obtain a fresh key. finalize and setKey
 * hand the old key back.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import melvotra.util.Keyable;

public class KeyableObject implements Serializable, Keyable, Cloneable
{
  public static KeyGenerator KEY_GENERATOR = new KeyGenerator();
  
  private transient Integer d_key = null;
  
  static final long serialVersionUID = 1;

  public KeyableObject() 
  {
      ensureKeyed();
  }
  
  /**
   * Any earlier registration is dropped before a new key is taken, so the object is never listed
   * under two keys.
   */
  protected void ensureKeyed()
  {
      if (d_key != null) 
      {
          KEY_GENERATOR.unregisterObject(this, d_key);
      }
      d_key = KEY_GENERATOR.generateKey();
      KEY_GENERATOR.registerObject(this, d_key);
  }
  
  private void readObject(ObjectInputStream in) throws IOException,
  ClassNotFoundException
  {
      in.defaultReadObject();
      ensureKeyed();
  }

  protected void finalize() throws Throwable 
  {
    KEY_GENERATOR.unregisterObject(this, d_key);
    KEY_GENERATOR.returnKey(d_key);
    d_key = null;
  }
  
  /**
   * The old key goes back to the generator, which takes it only once nothing is registered under
   * it; the new key may already be held by other objects.
   */
  public void setKey(Integer newKey) 
  {
      KEY_GENERATOR.unregisterObject(this, d_key);
      KEY_GENERATOR.returnKey(d_key);
      d_key = newKey;
      KEY_GENERATOR.registerObject(this, d_key);
  }

  public Integer getKey() {
    return d_key;
  }
    
  public Object clone()
  {
      KeyableObject clone = null;
      
      try
      {
          clone = (KeyableObject)super.clone();
          // super.clone copies the original's key; clearing it first stops ensureKeyed from
          // unregistering the original from its key.
          clone.d_key = null;
          clone.ensureKeyed();
      }
      catch( CloneNotSupportedException cfe )
      {}

      return clone;
  }
}
