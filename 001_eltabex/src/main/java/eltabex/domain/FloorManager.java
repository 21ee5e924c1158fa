package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.legacy_2006_2.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class FloorManager extends APyroUniqueMap<Floor> implements Serializable {
	static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------
	// INSTANCE MODEL MGMT
	//--------------------------------------------------------------------------

	/** Constructor. */
	public FloorManager()
	{ super(false); }
	
	/* ACCESSORS */
	
	/** @see ObjectManager */
	public Class<Floor> getType() { return Floor.class; }
	
	//--------------------------------------------------------------------------
	// INSTANCE OPERATIONS
	//--------------------------------------------------------------------------

	public Task taskAddDefaultFloor()
	{ return this.taskAdd(new Floor(Intl.__("Default"),0.0,3.0,SI.METER,null)); }
	
	/** Uses an objects in the model to calculate the lowest/highest level and add a new floor.
	 * If obst is empty, no floor will be added.
	 * @param obsts The objects to calculate on. */
	public Task taskAddFloorFromObst(final Collection<? extends FDSObject> obsts)
	{ return new CompositeTask<PyroMod>(this.getDomain()) {
		  protected void queueBeginRuntimeTasks() {
		    // The bounds are taken when the task runs, not when it is created, so objects that
		    // move in between are measured at their new place.
		    AABox bb = eltabex.util.GeomUtil.getBounds(obsts);
			// An empty or unbounded set gives an invalid or infinite box, and then no floor is
			// added.
			if (!bb.isValid() || bb.isInfinite())
			  return;
			Floor flr = new Floor("Floor",
							      new UnitDouble(bb.getMinZ(),Geometry.GEOM_LENGTH_UNIT),
							      new UnitDouble(bb.getMaxZ(),Geometry.GEOM_LENGTH_UNIT),
							      null);
			// The name is made unique before the add, so a second "Floor" does not clash with an
			// existing one.
			this.addTask(FloorManager.this.taskMakeUnique(flr));
			this.addTask(FloorManager.this.taskAdd(flr));
		  }
		};
	}
}
