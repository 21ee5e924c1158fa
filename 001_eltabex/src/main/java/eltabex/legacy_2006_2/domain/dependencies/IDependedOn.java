package eltabex.legacy_2006_2.domain.dependencies;

/**
 * An object other objects can depend on.
 */
public interface IDependedOn
{
   /** Objects with equal keys can stand in for each other. */
   public Object getUniqueTypeKey();
}
