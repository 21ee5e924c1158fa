package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Knows which types of objects may depend on which, and finds the objects of a type.
 */
public interface IDependencyManager
{
   /** For each depended-on class, the classes that may depend on it. */
   public Map<Class, Set<Class>> getPossibleDepedentsForDependedOns();

   /** For each dependent class, the classes it may depend on. */
   public Map<Class, Set<Class>> getPossibleDependedOnsForDependents();

   /**
    * The objects of the given dependent type, one at a time.
    */
   public <T extends IDependent> Iterator<T> getDependentObjectsIteratorForType( Class<T> type );
}
