package eltabex.domain.measure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

/** Attempts to handle a replacement of one object containing measurement by
  * another source, and possibly another measurements. This should be sufficient
  * in most cases, but if it isn't, then this class offers the ability for 
  * subclasses to intercept and override the measurement control and perform
  * additional tasks.
  */

public abstract class MeasurementReplacer
 {
  /* ---------------------- Constructors ------------------------- */
  /** Creates a measurement replacer for the provided directly-dependent. */
  public MeasurementReplacer(PyroMod domain, IDirectDependent directDep)
    {d_domain = domain; d_owner = directDep;}
  
  /* ------------------------ Methods -------------------------- */
  /** Determines if the old measurement may be replaced by the new one.
    * Subclasses may override this to reject candidates. 
    */
  
  protected boolean canReplaceMeasure(Measurement oldMsr, Measurement newMsr)
    {return true;}
  
  /** Whether we need to know about changes to a measurement. */
  protected abstract boolean monitorsMeasure(Measurement msr);

  /** 
    * The runtime task of replacing the one quantity by another.
    * @param repl The replacement quantity; may be null if no other 
    *   measurements can replace the old measurement.
    */
  
  protected abstract Task taskReplaceMsr(Measurement old, Measurement repl);
  
  /* ------------------------ Methods -------------------------- */
  /** Removes all replacements from the set of replacement candidates
    * that either lack measurements or share measurements that cannot 
    * replace the current ones. 
    */
  public <T extends IPyroObject> void removeInvalidReplacements
    (T current, Set<T> repl)
   {
    // Measurements are filtered one-for-one; any other object is treated as a producer whose
    // monitored measurements must all be matched.
    if (current instanceof Measurement)
     {
      //Remove all that aren't of the same type as the current ones
      Util.removeAllNotOfType(repl, Measurement.class, false);
      // Raw iterator because repl's element type is T; the cast below is sound only after
      // removeAllNotOfType has run.
      Iterator itMsrCandidate = repl.iterator();
      
      while (itMsrCandidate.hasNext())
       {
        Measurement repCandidate = (Measurement) itMsrCandidate.next();
        // Null candidates are kept, as on the producer branch, so "replace with nothing" stays an
        // option.
        if (repCandidate != null &&
            !canReplaceMeasure((Measurement) current, repCandidate))
          itMsrCandidate.remove();
       }
     }
    else
     {
      // Any non-measurement object is assumed to be a producer; the cast below fails otherwise.
      assert current instanceof IMsrProducer;
      
      //Remove all that aren't of the same type as the current ones
      Util.removeAllNotOfType(repl, IMsrProducer.class, false);
      // Computed once outside the loop; every candidate is compared against the same ordered list.
      List<Measurement> oldMsrs = getMonitoredMsrs((IMsrProducer)current);
      
      //Make sure all of the replacements have equivalent measurements
      Iterator<T> itAltCandidate = repl.iterator();
      while (itAltCandidate.hasNext())
       {
        T alt = itAltCandidate.next();
        if (alt == null) continue; //Null objects are always valid
        
        // Index i of replMsrs corresponds to index i of oldMsrs, which the check below relies on.
        List<Measurement> replMsrs = getEquivMsrs(oldMsrs, alt);
        if (replMsrs == null)
         {itAltCandidate.remove(); continue;} //Did not have the same IDs
        
        //Ensure they can all replace the other measurements.
        for (int i = 0; i < oldMsrs.size(); i++)
          if (!canReplaceMeasure(oldMsrs.get(i), replMsrs.get(i)))
            {itAltCandidate.remove(); break;}
       }
     }
   }
  
  /** 
    * Creates a task for replacing the specified dependency with the 
    * provided replacement.  We gather the appropriate measurements
    * and call out to the measurement task replacement version for each.
    * @param re The replacement; may be null.
    */
  
  public Task taskReplaceDep(IPyroObject old, final IPyroObject re)
    {
    // The task picks its branch when run, using the old and re objects captured here.
    return new CompositeTask<PyroMod>(d_domain) {
    /* ---------------------- Methods ------------------------- */  
    /** Ensure we are calling the correct task for the type quantity using
      * the provided information.
      */
    protected void queueBeginRuntimeTasks()
     {
      if (old instanceof Measurement)
       {
        //We are replacing one measurement by *maybe* another!
        assert monitorsMeasure((Measurement) old);
        // A measurement may only be replaced by a measurement or by nothing.
        assert re == null || (re instanceof Measurement);
        
        // re may be null; taskReplaceMsr must then produce a removal task.
        addTask(taskReplaceMsr((Measurement) old, (Measurement) re));
       }
      else //We may be replacing a device or other producer; or nothing
       {
        //Get our own measurements
        List<Measurement> ourMsrs = getMonitoredMsrs((IMsrProducer) old);
        
        //See if we can find the replacements
        List<Measurement> altMsrs = 
          (re == null)? null: getEquivMsrs(ourMsrs, re);
        
        //Add replacing or removing measurement tasks for each measurement
        for (int i = 0; i < ourMsrs.size(); i++)
         {
          Measurement ourMsr = ourMsrs.get(i);
          // If re is null or lacks any matching ID, every measurement is removed rather than
          // partly replaced.
          Measurement myAltMsr = (altMsrs != null)? altMsrs.get(i): null;
          addTask(taskReplaceMsr(ourMsr, myAltMsr));
         }
       }
     }};
   }
  
  /** Retrieves from the supplied object the measurements corresponding to
    * the given ones. The provided object must be an IMsrProducer.
    * @param oldMsrs The measurements to match.
    * @param re The alternative object.
    * @return A new list holding, at each index, the measurement of the
    *   alternative object with the same ID as the measurement at that index
    *   in oldMsrs. If any one of the measurements does not have an equivalent 
    *   ID on the alternative object, then returns null.
    */
  
  protected static List<Measurement> getEquivMsrs
    (List<Measurement> oldMsrs, Object re)
   {
    // Throws ClassCastException if re is not a producer; callers filter candidates first.
    IMsrProducer retObj = (IMsrProducer) re;
    List<Measurement> reDevMsrs = new ArrayList<>(oldMsrs.size());
    
    //Keep track of the corresponding measurements in appropriate locations.
    for (Measurement oldMsr: oldMsrs)
     {
      // Matching is by ID only; quantity or unit compatibility is left to canReplaceMeasure.
      ObjectMsr reMsr = retObj.getMeasurement(oldMsr.getID());
      
      //If any one of the other IDs was missing, the replacement fails.
      if (reMsr == null) return null;
      else reDevMsrs.add(reMsr);
     }
      
    // An empty oldMsrs yields an empty list, not null, so a producer with no monitored
    // measurements matches any producer.
    return reDevMsrs;
   }
  
  /** Gets all monitored measurements belonging to the object. */
  protected List<Measurement> getMonitoredMsrs(IMsrProducer msrProd)
   {
    //Remember all measurements that we need to monitor
    List<? extends ObjectMsr> allMsrs = msrProd.getMeasurements();
    // Keeps the producer's order, which getEquivMsrs and the replacement tasks index by.
    List<Measurement> msrs = new ArrayList<>(allMsrs.size());
       
    for (ObjectMsr msr: allMsrs)
      if (monitorsMeasure(msr)) msrs.add(msr);
    
    return msrs;
   }
  
  /* ---------------------- Members ------------------------- */
  private final PyroMod d_domain;
  private final IDirectDependent d_owner;
 }
