package eltabex.legacy_2006_2.domain.dependencies;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.FDSConvexPoly;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.Hole;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.Slab;
import eltabex.legacy_2006_2.domain.SmodRecord;
import eltabex.legacy_2006_2.domain.SprkRecord;
import eltabex.legacy_2006_2.domain.Vent;
import eltabex.legacy_2006_2.domain.Wall;

/**
 * Provides access to the possible dependency links between FDSObject objects; i.e.
 * what is depended on by an FDSObject, and which objects depend on that FDSObject.
 */
public final class FDSDependencyMap {		
	
  /**
   * Map of each depended-on type to the types which may depend on it
   */	
  private static Map<Class, Set<Class>> d_fdsDependedOnDependencies;	
	
  /**
   * Map of each dependent type to the types it may depend on
   */	
  private static Map<Class, Set<Class>> d_fdsDependentDependencies;	
	
  /**
   * The two maps are filled once when the class loads and are never changed afterwards. Each type
   * listed as a depended-on key should also show up in the dependent sets of the types named for
   * it, so an edit to one map needs the matching edit to the other.
   */
  static 
  {
	d_fdsDependedOnDependencies = new HashMap<Class, Set<Class>>();
    // Material is a key in both maps. Slabs, walls and the like may depend on it, and it may
    // itself depend on PartRecord.
    d_fdsDependedOnDependencies.put(Material.class, getMaterialDependents());		
    d_fdsDependedOnDependencies.put(HeatDetector.class, getHeatDetectorDependents());		
    d_fdsDependedOnDependencies.put(SmodRecord.class, getSmokeDetectorDependents());
    d_fdsDependedOnDependencies.put(PartRecord.class, getPartRecordDependents());
    d_fdsDependedOnDependencies.put(Reaction.class, getReactionDependents());
	  
	d_fdsDependentDependencies = new HashMap<Class, Set<Class>>();		  	
    // FDSConvexPoly has no helper of its own and reuses the aligned block set. Every call builds a
    // new set, so the two keys never share one mutable instance.
    d_fdsDependentDependencies.put(FDSConvexPoly.class, getDependedOnByAlignedBlock());
    d_fdsDependentDependencies.put(AlignedBlock.class, getDependedOnByAlignedBlock());
    d_fdsDependentDependencies.put(Wall.class, getDependedOnByWall());
    d_fdsDependentDependencies.put(Vent.class, getDependedOnByVent());
    // AlignedHole and Hole each get their own fresh copy of the hole set, which contains only
    // HeatDetector.
    d_fdsDependentDependencies.put(AlignedHole.class, getDependedOnByHole());
    d_fdsDependentDependencies.put(Hole.class, getDependedOnByHole());
    d_fdsDependentDependencies.put(Slab.class, getDependedOnBySlab());
    d_fdsDependentDependencies.put(FDSComposite.class, getDependedOnByFDSComposite());
    d_fdsDependentDependencies.put(Material.class, getDependedOnByMaterial());
    d_fdsDependentDependencies.put(SprkRecord.class, getDependedOnBySprkRecord());
    d_fdsDependentDependencies.put(PyroMod.MiscRecord.class, getDependedOnByMiscRecord());
  }
	
  /**
   * Gets the map of object types which can be depended on to the types which could
   * depend on them.
   * @return The map of depended-on types to their possible dependents.
   */             
  public static Map<Class, Set<Class>> getPossibleDependenciesForObjectsDependedOn()
  {			
    // This returns the live static map, not a copy. Changes made by callers affect every later
    // lookup.
    return d_fdsDependedOnDependencies;			
  }
	
  /**
   * Gets the map of dependent object types to the types which they could depend on.
   * @return The map of dependent types to the types they could depend on.
   */    
  public static Map<Class, Set<Class>> getPossibleDependenciesForDependentObjects() 
  {		
    // This returns the live static map, not a copy, so it has the same sharing as the depended-on
    // map.
    return d_fdsDependentDependencies;
  }	
	
  /**
   * Gets a set of FDSObject types which can record material properties.
   * @return A copy of the FDS objects which can record material properties.
   */
  private static Set<Class> getMaterialDependents() 
  {
    // A new set is built on every call, so callers may change it without affecting any other
    // entry.
    final Set<Class> results = new HashSet<Class>();
    results.add(FDSConvexPoly.class);
    results.add(Vent.class);
    results.add(Wall.class);
    results.add(AlignedBlock.class);
    results.add(Slab.class);
    results.add(PyroMod.MiscRecord.class);
    results.add(FDSComposite.class);
    return results;		
  }
  
  /**
   * Gets a set of FDSObject types which can record heat detector properties.
   * @return A copy of the FDS objects which can record heat detector properties.
   */
  private static Set<Class> getHeatDetectorDependents() 
  {
    final Set<Class> results = new HashSet<Class>();
    results.add(FDSConvexPoly.class);
    results.add(Vent.class);
    results.add(AlignedBlock.class);
    results.add(Wall.class);
    results.add(Slab.class);
    results.add(AlignedHole.class);
    results.add(Hole.class);		
    results.add(FDSComposite.class);				  
    return results;				
  }
  
  /**
   * Gets a set of FDSObject types which can record smoke detector properties.
   * @return A copy of the FDS objects which can record smoke detector properties.
   */
  private static Set<Class> getSmokeDetectorDependents() 
  {
     // This is the same as the heat detector set, except that FDSConvexPoly is left out.
     final Set<Class> results = new HashSet<Class>();
     results.add(Vent.class);
     results.add(AlignedBlock.class);
     results.add(Wall.class);
     results.add(Slab.class);
     results.add(AlignedHole.class);
     results.add(Hole.class);	
     results.add(FDSComposite.class);
     return results;				
  }
	
  /**
   * Gets a set of FDSObject types which can record part record properties.
   * @return A copy of the FDS objects which can record part record properties.
   */
  private static Set<Class> getPartRecordDependents() 
  {
    final Set<Class> results = new HashSet<Class>();
    results.add(Material.class);
    results.add(SprkRecord.class);		
    return results;				
  }	
	
   
  /**
   * Gets a set of FDSObject types which can record reaction properties.
   * @return A copy of the FDS objects which can record reaction properties.
   */
  private static Set<Class> getReactionDependents() 
  {
    final Set<Class> results = new HashSet<Class>();
    results.add(PyroMod.MiscRecord.class);
    return results;				
  }	   
	
	
  /**
   * Gets the possible things which an FDSObject can depend on.
   * @return A new set of the types which an FDSObject may depend on.
   */
  private static Set<Class> getDependedOnByAbstractFDSObject() 
  {
    // This is the shared base set. Each caller gets a new instance, which getDependedOnByHole
    // relies on because it mutates the set.
    final Set<Class> results = new HashSet<Class>();		
    results.add(Material.class);
    results.add(HeatDetector.class);
    return results;
  }
	
  /**
   * Gets the types of dependencies which an AlignedBlock can depend on.
   * @return The identity of the objects which an aligned block may depend on.
   */
  private static Set<Class> getDependedOnByAlignedBlock() 
  {
    return getDependedOnByAbstractFDSObject();
  }
	
  /**
   * Gets the types of dependencies which a Wall can depend on.
   * @return The identity of the objects which a wall may depend on.
   */
  private static Set<Class> getDependedOnByWall() 
  {
    return getDependedOnByAbstractFDSObject();
  }
	
  /**
   * Gets the types of dependencies which a Slab can depend on.
   * @return The identity of the objects which a slab may depend on.
   */
  private static Set<Class> getDependedOnBySlab() 
  {
    return getDependedOnByAbstractFDSObject();
  }
	
  /**
   * Gets the types of dependencies which a Vent can depend on.
   * @return The identity of the objects which a Vent may depend on.
   */
  private static Set<Class> getDependedOnByVent() 
  {
    return getDependedOnByAbstractFDSObject();
  }
	
  /**
   * Gets the types of dependencies which a Hole can depend on.
   * @return The identity of the objects which a hole may depend on.
   */
  private static Set<Class> getDependedOnByHole() 
  {
    // Removing from the result is safe here because getDependedOnByAbstractFDSObject returns a
    // fresh set. Holes end up depending only on HeatDetector.
    Set<Class> result = getDependedOnByAbstractFDSObject();
    result.remove(Material.class);
    return result;			
  }
	
  /**
   * Gets the types of dependencies which a FDSComposite can depend on.
   * @return The identity of the objects which a FDSComposite may depend on.
   */
  private static Set<Class> getDependedOnByFDSComposite() 
  {
    // This is the union of the wall, vent, block and hole sets, which gives {Material,
    // HeatDetector}. It stays correct if any one of those sets is later narrowed or widened.
    Set<Class> result = new HashSet<Class>();
    result.addAll(getDependedOnByWall());
    result.addAll(getDependedOnByVent());
    result.addAll(getDependedOnByAlignedBlock());
    result.addAll(getDependedOnByHole());
    return result;
				 
  }
	
  /**
   * Gets the types of dependencies which a Material can depend on.
   * @return The identity of the objects which a Material may depend on.
   */
  private static Set<Class> getDependedOnByMaterial() 
  {
    Set<Class> result = new HashSet<Class>();
    result.add(PartRecord.class);
    return result;
  }	
	
  /**
   * Gets the types of dependencies which a SprkRecord can depend on.
   * @return The identity of the objects which a SprkRecord may depend on.
   */
  private static Set<Class> getDependedOnBySprkRecord() 
  {
    Set<Class> result = new HashSet<Class>();
    result.add(PartRecord.class);
    return result;
  }		
	
  /**
   * Gets the types of dependencies which a MiscRecord can depend on.
   * @return The identity of the objects which a MiscRecord may depend on.
   */
  private static Set<Class> getDependedOnByMiscRecord() 
  {
    // MiscRecord is the only dependent of Reaction. It also depends on Material, which matches its
    // entry in getMaterialDependents.
    Set<Class> result = new HashSet<Class>();
    result.add(Material.class);
    result.add(Reaction.class);
    return result;
  }	
}
