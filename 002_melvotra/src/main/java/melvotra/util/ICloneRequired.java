package melvotra.util;

/**
 * Force subclasses to implement clone() correctly.  No objects implementing
 * this interface should be Cloneable directly.
 */

public interface ICloneRequired
    extends Cloneable
{
  /**
   * Redeclaring clone() as public makes implementers override it, since Object.clone() is
   * protected.
   */
  public Object clone();
}
