package eltabex.domain;

import java.util.Collection;
import java.util.Set;

import melvotra.geometry.AABoxf;
import melvotra.geometry.RTreef;
import melvotra.geometry.search.CollResult;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.util.AcceptAllFilter;
import melvotra.util.IObjectFilter;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theTimer;

/** Provides spatial searching utilities for geometry objects in the model.
 * The difference between this and the GeomProximity is that this purely performs geometry
 * searches, whereas GeomProximity is more geared toward FDSObject searches.
 */
public class GeomLocator {
	/** Is this geom handler active? */
	private boolean d_enabled;
	/** A set of geometry that has dirtied since the last update. */
	private Set<IGeomSrc> d_dirtyGeom;
	/** The geom locator. */
	private final RTreef<IGeomSrc> d_locator;
	
	public GeomLocator()
	{ d_enabled = true;
	  d_dirtyGeom = newDirtySet();
	  // The tree is built with arguments 2 and 16.
	  d_locator = new RTreef<IGeomSrc>(2,16);
	}
	private static Set<IGeomSrc> newDirtySet()
	{ return new LinkedIdentityHashSet<IGeomSrc>(); }
	
	/* MUTATORS (NO PAUSE UPDATES!) */
	public void setEnabled(boolean theEnabled) {
		if (theEnabled == d_enabled)
		  return;
		d_enabled = theEnabled;
		// Disabling drops all indexed and pending geometry. After re-enabling, geometry must be
		// added again, because add and update calls made while disabled are ignored.
		if (!d_enabled) {
		  // Blank it.
		  d_dirtyGeom = newDirtySet();
		  d_locator.clear();
		}
	}
	public void add(IGeomSrc g) {
		if (!d_enabled)
		  return;
		d_dirtyGeom.add(g);
	}
	public void remove(IGeomSrc g) {
		if (!d_enabled)
		  return;
		// Removed from both the tree and the dirty set, so a later updateDirty cannot insert it
		// back.
		d_locator.remove(g);
		d_dirtyGeom.remove(g);
	}
	public void update(IGeomSrc g) {
		if (!d_enabled)
		  return;
		d_dirtyGeom.add(g);
	}
	/** Renews the locator for the set of dirty geom set since
	 * the last update. */
	public void updateDirty()
	{ if (d_dirtyGeom.isEmpty())
		return;
	  theTimer t = new theTimer();

	  // Remove & add the dirty geometry.
	  for (IGeomSrc g : d_dirtyGeom) {
		// Removing before inserting avoids a second copy in the tree when the bounds of already
		// indexed geometry have changed.
		this.removeGeometry(g);
		this.addGeometry(g);
	  }
	  
	  // Not dirty anymore.
	  d_dirtyGeom = newDirtySet();

	  // Prints the timing to standard output on each non-empty update.
	  System.out.println("updated geom search "+t.curr());
	}
	
	/* GEOM LOCATOR */
	
	private void addGeometry(IGeomSrc g) { d_locator.insert(GeomUtil.getBounds(g).toAABoxf(),g); }
	private void addGeometry(Collection<? extends IGeomSrc> gs) { for (IGeomSrc g : gs) this.addGeometry(g); }
	
	private boolean removeGeometry(IGeomSrc g)
	{ d_locator.remove(g);
	  return true; }
	private boolean removeGeometry(Collection<? extends IGeomSrc> gs)
	{ boolean ok = true; for (IGeomSrc g : gs) ok &= this.removeGeometry(g); return ok; }
	
	/** Searches for geometry contained by some shape.
	 * @param qualifies Determines whether a geometry will qualify for a return ... the query method; not null.
	 * @param likes Returns the object's exact relation to the query, along with the object
	 *   ... this is the callback in some cases; not null.
	 * @param includeInvisible Whether invisible geometry is returned too; if false, it is skipped. */
	public void find(ITest<AABoxf> qualifies,
					 IResult<IGeomSrc> likes,
					 boolean includeInvisible)
	{ updateDirty();
	  
	  // Pending dirty geometry is indexed first, so the search sees current bounds.
	  IResult<IGeomSrc> lesson = likes;
	  if (!includeInvisible) {
		lesson = new IResult<IGeomSrc>() {
			public void mark(IGeomSrc g,Containment ctmt) throws HaltException {
				// Invisible geometry is dropped before the caller's callback is reached.
				if (!g.isVisible()) return;
				likes.mark(g,ctmt);
			} };
	  }
	  d_locator.find(qualifies,lesson);
	}
	
	/** A CollResult used by this locator. */
	public static class Collector<T extends IGeomSrc> extends CollResult<IGeomSrc,T> {
		/** @see CollResult */
		public Collector(Class<T> theType)
		{ this(theType,(IObjectFilter<T>) AcceptAllFilter.INSTANCE); }
		/** @see CollResult */
		public Collector(Class<T> theType,IObjectFilter<T> theFilter)
		{ super(theType,theFilter); }
	}
}
