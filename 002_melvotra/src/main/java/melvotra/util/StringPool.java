package melvotra.util;

/**
 * A string pool&#46; Helpful because canonical strings that are not
 * literally-embedded can reduce GC&#46;
 */
public class StringPool extends HashPool<String>
{
  /**
   * Shared by every caller, so one canonical copy exists per distinct string value.
   */
  private static final StringPool INSTANCE = new StringPool();
  
  
  /**
   * Gets a string from pool using a String key. Must not be null.
   * @param str of some kind. Must not be null
   * @return the same string if new, or the previous string that was already 
   *         in the pool
   */
  public static String get(String str)
  {
    return INSTANCE.getExisting(str);
  }
}
