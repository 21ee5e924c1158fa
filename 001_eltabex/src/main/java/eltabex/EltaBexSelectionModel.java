/*
 * Tracks which objects are selected, with two stores: geometric entities (FDSObject) keep their
 * own selected flag, while every other object lives in a SetMetrics, and each change to that set
 * fires an EVT_SEL event. Queries find flagged entities by walking the obstruction tree, starting
 * from the root that getObstructions returns. Query methods branch three ways on the class they
 * are given: an FDSObject subtype reads only the tree, a supertype such as Object merges the tree
 * with the set, and an unrelated class reads only the set. Bulk operations wrap their work in
 * pauseUpdates/resumeUpdates pairs, which end up nested when setSelection calls clearSelection and
 * selectAll.
 */
package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.SetMetrics;

/**
	<code>EltaBexSelectionModel</code> acts as a central point of contact in EltaBex for objects that need to be informed about the selection state of EltaBex
	data objects. This model is able to track any class of selected object, but it treats FDS geometric entities specially, storing the selection state of
	these objects in the entities themselves.
*/
public class EltaBexSelectionModel {
	/**
	 * Holds only selected objects that are not FDSObject, so any count taken from it leaves out
	 * geometry unless it is combined with a tree walk.
	 */
	private final SetMetrics d_selData = new SetMetrics();
	private final PyroMod d_pyMod;
	
	public EltaBexSelectionModel ( PyroMod pyMod )  {
		d_pyMod = pyMod;
	}
	
	public void select ( Object data )  {
		// Geometry only flips its own flag; no EVT_SEL event is fired from here for it.
		if (data instanceof FDSObject) {
			FDSObject gobst = (FDSObject)data;
			gobst.setSelected(true);
		}
		
		else {
			d_selData.add(data);
			// Fires even when the object was already in the set.
			d_pyMod.getEvents().changed(data,PyroMod.EVT_SEL);
		}
	}
	
	public void selectAll ( Collection<?> data )  {
		d_pyMod.pauseUpdates();
		
		for (Object obj : data) {
			this.select(obj);
		}
		
		d_pyMod.resumeUpdates();
	}

	
	public void deselect ( Object data )  {
		if (data instanceof FDSObject) {
			FDSObject gobst = (FDSObject)data;
			gobst.setSelected(false);
		}
		
		else {
			d_selData.remove(data);
			d_pyMod.getEvents().changed(data,PyroMod.EVT_SEL);
		}
	}
	
	public void deselectAll ( Collection<?> data )  {
		d_pyMod.pauseUpdates();
		
		for (Object obj : data) {
			this.deselect(obj);
		}
		
		d_pyMod.resumeUpdates();
	}

	
	public void clearSelection ( )  {
		d_pyMod.pauseUpdates();
		
		// Object.class also pulls in selected FDSObjects, so deselectAll clears their flags one by
		// one before the root obstruction's own flag is cleared.
		deselectAll(this.getSelected(Object.class));
		d_pyMod.getObstructions().setSelected(false);
		
		d_pyMod.resumeUpdates();
	}

	
	public boolean isSelected ( Object data )  {
		return (data instanceof FDSObject)? ((FDSObject)data).isSelected() : d_selData.contains(data);
	}

	
	@SuppressWarnings("serial")
	public <T> Set<T> getSelected ( Class<? extends T> cls )  {
		if (FDSObject.class.isAssignableFrom(cls)) {
			// Raw cast lets the T-typed request reach the FDSObject-bounded overload; the result
			// is copied into an identity-based set.
			List<T> selObst = getSelObst((Class) cls);
			Set<T> selBC = new LinkedIdentityHashSet<T>(selObst);
			return selBC;
		}
		
		else if (cls.isAssignableFrom(FDSObject.class)) {
			// Pull out the tracked non-FDS objects, then go to the
			// tree to add the selected FDSObject entities.
			Set<T> ret = d_selData.filter(cls);
			// Adds the flagged entities into the set just filtered, so getSelected(Object.class)
			// with one Grid and two selected obstructions returns three objects.
			getSelObst(d_pyMod.getObstructions(),(Collection) ret,FDSObject.class);
			return ret;
		}
		
		// Ordinary non-FDSObject boundary condition or GridList class.
		else {
			Set<T> ret = d_selData.filter(cls);
			return ret;
		}
	}
	
	
	public void setSelection ( Collection<?> sel )  {
		d_pyMod.pauseUpdates();
		
		this.clearSelection();
		this.selectAll(sel);
		
		d_pyMod.resumeUpdates();
	}
	
	public Set<Object> getSelection ( )  {
		return this.getSelected(Object.class);
	}

	
	public boolean isExclusive ( Class cls )  {
		if (FDSObject.class.isAssignableFrom(cls)) {
			// A subtype of FDSObject is exclusive only when nothing else is tracked, at least
			// one such entity is selected, and every selected entity is of that subtype.
			boolean exclusive = d_selData.isEmpty() && !isFDSEmpty(cls);
			for (FDSObject fds : getSelObst())
				if (!cls.isInstance(fds)) exclusive = false;
			return exclusive;
		}
		
		else if (cls.isAssignableFrom(FDSObject.class)) {
			// For a supertype, exclusive when only geometry is selected, or when the tracked set
			// reports cls as exclusive.
			boolean exclusive = (d_selData.isEmpty() && !isFDSEmpty(FDSObject.class)) || d_selData.isExclusive(cls);
			return exclusive;
		}
		
		else {
			// An unrelated class is exclusive only if the set says so and no FDSObject at all is
			// flagged.
			boolean exclusive = d_selData.isExclusive(cls) && isFDSEmpty(FDSObject.class);
			return exclusive;
		}
	}
	
	
	public List<FDSObject> getSelObst ( )  {
		return this.getSelObst(FDSObject.class);
	}
	
	public <T extends FDSObject> List<T> getSelObst ( Class<? extends T> cls )  {
		List<T> ret = new ArrayList<T>();
		getSelObst(d_pyMod.getObstructions(),ret,cls);
		return ret;
	}
	
	private <T extends FDSObject> void getSelObst ( FDSObject node, Collection<? super T> c, Class<? extends T> cls )  {
		// A flagged node of the wanted class is added and its children are not visited, so a
		// flagged child under a flagged matching composite is not reported separately.
		if (cls.isInstance(node) && node.isSelected())
			c.add(cls.cast(node));
		
		else if (node instanceof FDSComposite) {
			for (FDSObject fds : (FDSComposite) node)
				getSelObst(fds,c,cls);
		}
	}
	
	
	/**
	 * With no classes passed, the loop does not run and the result is true.
	 */
	public boolean isEmpty ( Class... classes )  {
		for (Class cls : classes) {
			if (FDSObject.class.isAssignableFrom(cls)) {
				if (!isFDSEmpty(cls)) return false;
			}
			
			else if (cls.isAssignableFrom(FDSObject.class)) {
				if (!isFDSEmpty(FDSObject.class) || d_selData.getNum(cls) > 0) return false;
			}
			
			else {
				if (d_selData.getNum(cls) > 0) return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Adds up a count per argument, so listing a class twice counts its objects twice.
	 */
	public int getNum ( Class... classes )  {
		int ret = 0;
		
		for (Class cls : classes) {
			if (FDSObject.class.isAssignableFrom(cls)) ret += getNumFDS(cls);
			
			else if (cls.isAssignableFrom(FDSObject.class)) {
				ret += getNumFDS(FDSObject.class) + d_selData.getNum(cls);
			}
			
			else {
				ret += d_selData.getNum(cls);
			}
		}
		
		return ret;
	}
	
	public boolean isFDSEmpty ( Class<? extends FDSObject> cls )  {
		return getNumFDS(cls) == 0;
	}
	
	public int getNumFDS ( Class<? extends FDSObject> cls )  {
		int ret = getNumFDS(d_pyMod.getObstructions(),cls);
		return ret;
	}
	
	private int getNumFDS ( FDSObject node, Class<? extends FDSObject> cls )  {
		// Follows the same pruning rule as getSelObst: counting stops at a flagged matching node,
		// which counts as one.
		if (cls.isInstance(node) && node.isSelected()) return 1;

		else if (node instanceof FDSComposite) {
			int ret = 0;
			for (FDSObject fds : (FDSComposite) node)
				ret += getNumFDS(fds,cls);
			return ret;
		}
		
		return 0;
	}
	
	public String toString ( )  {
		StringBuffer buf = new StringBuffer();
		
		buf.append("EltaBexSelectionModel:" + hashCode() + " {\n");
		// These counts come from the tracked set only; geometry appears solely on the FDSObject
		// line.
		buf.append("   Object.class         -->> " + d_selData.getNum(Object.class) + "\n");
		buf.append("   GridList.class       -->> " + d_selData.getNum(GridList.class)   + "\n");
		buf.append("   Grid.class           -->> " + d_selData.getNum(Grid.class)       + "\n");
		buf.append("   MaterialManager.class-->> " + d_selData.getNum(MaterialManager.class) + "\n");
		buf.append("   Material.class       -->> " + d_selData.getNum(Material.class)   + "\n");
		buf.append("   SurfaceManager.class -->> " + d_selData.getNum(SurfaceManager.class) + "\n");
		buf.append("   ISurface.class       -->> " + d_selData.getNum(Surface.class)    + "\n");
		buf.append("   ReactionList.class   -->> " + d_selData.getNum(ReactionList.class)  + "\n");
		buf.append("   Reaction.class       -->> " + d_selData.getNum(Reaction.class)      + "\n");
		buf.append("   FDSObject.class      -->> " + getSelObst(FDSObject.class).size() + "\n");
		buf.append("}\n");
		
		return buf.toString();
	}

}
