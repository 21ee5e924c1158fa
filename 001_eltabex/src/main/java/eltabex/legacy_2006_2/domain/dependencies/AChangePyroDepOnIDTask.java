package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Iterator;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * A special task which updates the IDs of objects which depend on the 
 * ID of an IPyroDependedOn object. 
 */
public abstract class AChangePyroDepOnIDTask 
   extends CompositeTask<PyroMod>
{
   /** refers to the one whose ID is changing */
   private final IPyroDependedOn d_objChanging;
   
   /** The new ID */
   private final String          d_newID;
   
   /**
    * Overload to set the text used to refer to the given object's ID.
    */
   public abstract void setID( String a_newID );
   
   /** Init */
   public AChangePyroDepOnIDTask( 
      IPyroDependedOn a_depOn,
      String          a_newID,
      Set<PyroMod>    a_domains )
   {
      super( a_domains );
      d_objChanging = a_depOn;
      d_newID = a_newID;
      // The rename task goes in first, ahead of the dependent-update tasks queued when the run
      // begins.
      addTask( new ChangeIDTask( a_depOn, a_newID ) );
   }

   /** Overloaded to queue tasks to tell objects they have to change ID str */
   protected void queueBeginRuntimeTasks()
   {
      // Dependents are looked up when the run begins, not at construction, so the set reflects the
      // domains as they stand then; each domain is asked separately.
      for( PyroMod domain : getDomains() )
      {
         Set<? extends IDependent> dependents = domain
            .getDependencyManager().getDependentsOf( d_objChanging );
         Iterator<? extends IDependent> iter=dependents.iterator();
         while( iter.hasNext() )
            addTask( iter.next().taskUpdateBeforeDependedOnRenamed(
               d_objChanging, d_newID ) );
      }
   }
   
   /** Special class which changes name and sets new ID in the given dep */
   private class ChangeIDTask implements Task
   {
      /** Depended on to change */
      private final IPyroDependedOn d_depOn;
      /** New id */
      private final String          d_new;
      /** Old ID */
      private String                d_old;
      
      /** Init */
      public ChangeIDTask( IPyroDependedOn a_depOn, String a_newID )
      {
         d_depOn=a_depOn;
         d_new=a_newID;
      }
      
      /** Always can undo */
      public boolean canUndo(){ return true;}
      
      /** No estimate */
      public int getEst(){ return 0; }
      
      /** Unset */
      public void undo(){
         // Undo passes the remembered ID back through setID, so it is valid only after run has
         // been called.
         AChangePyroDepOnIDTask.this.setID( d_old );
      }
      
      /** Cause the change */
      public void run()
      {
         // remember the old
         d_old = d_depOn.getUniqueID();
         // set the new
         AChangePyroDepOnIDTask.this.setID( d_new );
      }
   }

}
