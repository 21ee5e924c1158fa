package eltabex.domain;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.util.LWIdentityHashSet;

import melvotra.geometry.AABox;
import melvotra.geometry.search.ITest;
import melvotra.util.IObjectFilter;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theTimer;

/** Tracks which holes and obstructions in the model lie near each other.
 * Changes are broadcast while updates are paused in the domain.
 */
public class GeomProximity {
	/** Is this geom handler active? */
	private boolean d_enabled = true;
	private final PyroMod d_domain;
	/** A map from each geometry to the set of geometries near it. */
	private final Map<IGeomSrc,LWIdentityHashSet<IGeomSrc>> d_proximityMap;
	/** A set of geometry that has dirtied since the last update. */
	private Set<IGeomSrc> d_dirty;
	
	private static final IObjectFilter<FDSObject> s_holeTargetFilter = new IObjectFilter<FDSObject>() {
		public boolean shouldFilter(FDSObject o) {
			// shouldFilter returns true to exclude an object, so this filter keeps only
			// obstructions.
			return !(o instanceof IObstruction); }
	};
	private static final IObjectFilter<FDSObject> s_holeFilter = new IObjectFilter<FDSObject>() {
		public boolean shouldFilter(FDSObject o) {
			// Keeps only holes.
			return !(o instanceof IHole); }
	};
	
	/** Constructor. */
	public GeomProximity(PyroMod theDomain)
	{ d_domain = theDomain;
	  d_proximityMap = new IdentityHashMap<IGeomSrc,LWIdentityHashSet<IGeomSrc>>();
	  d_dirty = newDirtySet();
	}
	private static Set<IGeomSrc> newDirtySet()
	{ return new LinkedIdentityHashSet<IGeomSrc>(); }
	
	/* MUTATORS (NO PAUSE UPDATES!) */
	public void setEnabled(boolean theEnabled) {
		if (theEnabled == d_enabled)
		  return;
		d_enabled = theEnabled;
		if (!d_enabled) {
		  d_proximityMap.clear();
		  d_dirty = newDirtySet();
		}
	}
	public void add(IGeomSrc g) {
		if (!d_enabled)
		  return;
		d_dirty.add(g);
	}
	public void remove(IGeomSrc g) {
		if (!d_enabled)
		  return;
		// Links are cleared right away so that neighbours stop referring to this geometry, even if
		// it is still waiting in the dirty set.
		this.disconnect(g);
		d_dirty.remove(g);
	}
	public void update(IGeomSrc g) {
		if (!d_enabled)
		  return;
		// Old links are dropped now and rebuilt from the new bounds on the next update().
		this.disconnect(g);
		d_dirty.add(g);
	}
	private void disconnect(IGeomSrc g) {
		// Disconnect anything close.
		LWIdentityHashSet<IGeomSrc> nearsWeGetRemovedFrom = d_proximityMap.get(g);
		if (nearsWeGetRemovedFrom == null)
		  return;
		// Go through those we get removed from and tell them that we're out of here.
		for (IGeomSrc nearGeom : nearsWeGetRemovedFrom) {
		  LWIdentityHashSet<IGeomSrc> nearItsNeighbors = d_proximityMap.get(nearGeom);
		  // The map is symmetric: if g lists nearGeom, then nearGeom lists g.
		  assert nearItsNeighbors != null;
		  nearItsNeighbors.remove(g);
		  // Empty sets are removed from the map, so getNearObjs falls back to the shared empty
		  // list.
		  if (nearItsNeighbors.isEmpty())
			d_proximityMap.remove(nearGeom);
		  
		  this.fireUpdate(nearGeom);
		}
		
		// Now we get removed.
		d_proximityMap.remove(g);
		this.fireUpdate(g);
	}
	
	private void fireUpdate(IGeomSrc g) {
		// Only obstructions change appearance with nearby holes.
		if (g instanceof IObstruction)
		  g.changedEvt(PyroMod.EVT_APPEARANCE);
	}
	
	/** Renews the proximity map for objects that have moved.
	 * We take the easy way out here and tell every obstruction "you're near these holes" based on the bounding box. */
	public void update()
	{ if (d_dirty.isEmpty())
		return;
	  // Update the geom bounds before populating the prox details.
	  d_domain.getGeomLocator().updateDirty();
	  theTimer t = new theTimer();
	  
	  // Because we're likely to be updating loads of stuff
	  d_domain.pauseUpdates();
	  
	  // Connect each dirty object with the objects near it, at both ends.
	  for (IGeomSrc g : d_dirty) {
		// Hole or obstruction?
		if (!(g instanceof FDSObject))
		  continue;
		FDSObject obj = (FDSObject) g;
		
		// Find stuff close by.
		Collection<? extends IGeomSrc> nears = null;
		if (obj instanceof IHole)
		  nears = this.findHoleTargets(obj);
		else if (obj instanceof IObstruction)
		  nears = this.findNearHoles(obj);
		else
		  continue;
		if (nears == null || nears.isEmpty())
		  continue;
		
		// They're near.
		Collection<IGeomSrc> myNearsList = this.getNearObjsForAdd(obj);
		// Links are added at both ends to keep the map symmetric, which disconnect relies on.
		myNearsList.addAll(nears);
		for (IGeomSrc nearGeom : nears) {
		  this.getNearObjsForAdd(nearGeom).add(obj);
		  this.fireUpdate(nearGeom);
		}
		// Our own details need to get changed too.
		this.fireUpdate(obj);
	  }
	  
	  // And at the end reset.
	  d_dirty = newDirtySet();
	  System.out.println("updated geom prox "+t.curr());
	  
	  d_domain.resumeUpdates();
	}
	
	private Collection<? extends IGeomSrc> findHoleTargets(IGeomSrc g) {
		return this.findNearObjs(g,s_holeTargetFilter); }
	private Collection<? extends IGeomSrc> findNearHoles(IGeomSrc g) {
		return this.findNearObjs(g,s_holeFilter); }
	private Collection<FDSObject> findNearObjs(IGeomSrc g,IObjectFilter<FDSObject> filter)
	{ AABox bb = GeomUtil.getBounds(g);
	  GeomLocator.Collector<FDSObject> nearHolesColl = new GeomLocator.Collector<FDSObject>(FDSObject.class,filter);
	  // The search includes invisible geometry, so hidden holes still affect obstructions.
	  d_domain.getGeomLocator().find((ITest) bb.toAABoxf(),nearHolesColl,true);
	  return nearHolesColl.coll;
	}
	
	private LWIdentityHashSet<IGeomSrc> getNearObjsForAdd(IGeomSrc g)
	{ LWIdentityHashSet<IGeomSrc> rhs = d_proximityMap.get(g);
	  if (rhs == null) {
		// Make a new empty list.
		rhs = new LWIdentityHashSet<IGeomSrc>();
		d_proximityMap.put(g,rhs);
	  }
	  return rhs;
	}
	/** Looks up and retrieves a list of geometries that are near this object.
	 * You should never modify the returned collection. */
	public Collection<? extends IGeomSrc> getNearObjs(IGeomSrc g)
	{ LWIdentityHashSet<IGeomSrc> rhs = d_proximityMap.get(g);
	  // Returns a shared immutable empty list when the geometry is near nothing.
	  if (rhs == null) return Collections.emptyList();	// Not near anything.
	  return rhs;
	}
}
