package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.APyroManReplaceTask;
import eltabex.legacy_2006_2.domain.IPyroManager;

/**
 * A special task for PyroManager domain objects that are dependedOn.
 * In addition to constructs for APyroManReplaceTask, this also keeps the 
 * lists of objects <em>changing</em> and objects <em>replacing</em> them,
 * so that the tasks updating their dependents are queued when the task
 * begins to run.
 */
public abstract class APyroManReplaceDepOnTask<K,V extends IPyroDependedOn>
   extends APyroManReplaceTask<K,V>
{
   /** Objs to be replaced */
   private final List<V> d_objsChanging;
   
   /** And what to replace them with */
   private final List<V> d_replacements;

   /** Add enough constraints so that V is known */
   protected abstract boolean add( V a_obj );
   
   /** Add enough constraints so that V is known */
   protected abstract boolean remove( V a_obj );

   /** Init */
   public APyroManReplaceDepOnTask( 
      IPyroManager<K,V> a_man,
      List<V>           a_objsChanging,
      List<V>           a_replacements,
      Set<PyroMod>      a_domains )
   {
      // false here means don't queue the tasks, we want to do ourself below
      super( a_man, a_objsChanging, a_replacements, false );
      // The lists are kept before queueTasks, which the superclass was told not to run, because
      // queueing here needs them in place.
      d_objsChanging = a_objsChanging;
      d_replacements = a_replacements;
      queueTasks();
   }

   /** Overloaded to queue tasks to tell objects they have to change */
   protected void queueBeginRuntimeTasks()
   {
      if( d_replacements != null )
      {
         Iterator<V> replacementIter = d_replacements.iterator();
         // The replacement list is walked in step with the changing list, so it must be at least
         // as long.
         for( IPyroDependedOn obj : d_objsChanging )
         {
            IPyroDependedOn newObj = replacementIter.next();
         
            Iterator<PyroMod> sims = getDomains().iterator();
            while( sims.hasNext() )
            {
               Iterator<? extends IDependent> dependents = 
                  sims.next().getDependencyManager().getDependentsOf( obj ).iterator();
               while( dependents.hasNext() )
                  addTask( dependents.next().taskUpdateAfterDependedOnReplaced(
                     obj, newObj ) );
            }
         }
      }
      // passed null replacements, this is a remove operation
      else
      {
         for( IPyroDependedOn obj : d_objsChanging )
         {            
            Iterator<PyroMod> sims = getDomains().iterator();
            while( sims.hasNext() )
            {
               Iterator<? extends IDependent> dependents = 
                  sims.next().getDependencyManager().getDependentsOf( obj ).iterator();
               while( dependents.hasNext() )
                  addTask( dependents.next().taskUpdateAfterDependedOnReplaced(
                     obj, null ) );
            }
         }
      }
   }
}
