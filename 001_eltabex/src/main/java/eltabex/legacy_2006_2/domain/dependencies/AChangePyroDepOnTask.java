package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Iterator;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;

/**
 * A special task which updates objects which depend on an IPyroDependedOn.
 * This serves as a convenience when someone wants to fire a domain event
 * and fire events on dependent objects.
 */
public class AChangePyroDepOnTask
   extends CompositeTask<PyroMod>
{
   /** refers to the one changing */
   private final IPyroDependedOn d_dependedOn;
   /** Extra info to be passed to dependents. */
   private final Object          d_info;
   
   /** Init */
   public AChangePyroDepOnTask( 
      IPyroDependedOn a_dependedOn,
      Set<PyroMod>    a_domains )
   {
      // Without extra info, dependents receive null as the info argument.
      this( a_dependedOn, a_domains, null );
   }
   
   /** Init
    * @param a_info Extra info to be passed along to dependents.
    */
   public AChangePyroDepOnTask(
      IPyroDependedOn a_dependedOn,
      Set<PyroMod>    a_domains,
      Object          a_info )
   {
      super( a_domains );
      d_dependedOn = a_dependedOn;
      d_info = a_info;
   }
   
   /** Overloaded to queue tasks to tell objects they are changed */
   protected void queueBeginRuntimeTasks()
   {
      // Dependents are gathered per domain when the run begins, so objects that start depending on
      // the changed one after construction are still notified.
      for( PyroMod domain : getDomains() )
      {
         Set<? extends IDependent> dependents = domain
            .getDependencyManager().getDependentsOf( d_dependedOn );
         Iterator<? extends IDependent> iter=dependents.iterator();
         while( iter.hasNext() )
            addTask( iter.next().taskUpdateAfterDependedOnChanged(
               d_dependedOn, d_info ) );
      }
   }
   
}
