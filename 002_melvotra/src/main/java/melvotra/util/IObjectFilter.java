package melvotra.util;

/**
 * Indicate if an object should be filtered.
 */

public interface IObjectFilter<T>
{
  /**
   * Returns true when obj is to be excluded.
   */
  public boolean shouldFilter(T obj);
}
