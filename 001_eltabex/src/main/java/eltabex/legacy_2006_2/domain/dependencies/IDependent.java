package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Set;

import melvotra.util.Task;

/**
 * An object that depends on other objects, and follows their changes.
 */
public interface IDependent
{
   /**
    * True if this object depends on obj.
    */
   public boolean dependsOnObject( IDependedOn obj );

   /** Adds the objects of the given type this one depends on to the set. */
   public void getObjectsDependedOn( Set<IDependedOn> set, Class<IDependedOn> type );

   public Task taskUpdateAfterDependedOnChanged( IDependedOn changedObj, Object customData );

   public Task taskUpdateAfterDependedOnReplaced( IDependedOn oldObj, IDependedOn newObj );

   /**
    * Called before the rename, with the name obj is about to get.
    */
   public Task taskUpdateBeforeDependedOnRenamed( IDependedOn renamingObj, String newName );
}
