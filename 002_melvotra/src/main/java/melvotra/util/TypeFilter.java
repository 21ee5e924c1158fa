/*
 * Keeps only objects that are instances of at least one given class; everything else, null
 * included, is filtered out.
 */
package melvotra.util;

import java.util.Collection;

public class TypeFilter<T> implements IObjectFilter<T>
{
  private final Class<? extends T>[] d_types;
  
  public TypeFilter(Class<? extends T>... types)
  {
    d_types = types;
  }
  public TypeFilter(Collection<Class<? extends T>> c)
  {
    d_types = c.toArray(new Class[c.size()]);
  }
  
  public boolean shouldFilter(T o)
  {
    for(Class<? extends T> type : d_types) {
      if(type.isInstance(o))
        return false;
    }
    
    return true;
  }
}
