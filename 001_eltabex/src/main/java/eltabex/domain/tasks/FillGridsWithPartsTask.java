/*
 * Creates one hidden, box-shaped particle cloud per grid, sized to the grid's bounding box, and
 * queues adding the clouds to a group found or created under a root composite; by default the root
 * is the domain's obstructions. Optionally, a constant droplet count or a periodic mass rate is
 * split among grids in proportion to their volume, and grids whose share comes to zero get no
 * cloud. The clouds, plus the group when it is new, are recorded for getAddedObjects.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.PartCloud.ConstDropletCount;
import eltabex.domain.geom.PartCloud.IDropletCount;
import eltabex.domain.geom.PartCloud.IInsertion;
import eltabex.domain.geom.PartCloud.InsertPeriodically;
import eltabex.domain.particle.Particle;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;

public class FillGridsWithPartsTask
extends CompositeTask<PyroMod> {

	private final FDSComposite d_root;
	private final String d_baseID;
	private final Collection<? extends Grid> d_grids;
	private final Particle d_particle;
	private final IDropletCount d_initDropCount;
	private final IInsertion d_insertion;
	private final boolean d_isStatic;
	/**
	 * Accumulates the clouds and any new group each time runtime tasks are queued.
	 */
	private List<IPyroObject> d_addedObjects;
	private final boolean d_distributeQuantities;

	public FillGridsWithPartsTask(PyroMod domain,
	                               String baseID,
	                               Collection<? extends Grid> grids,
	                               Particle parti,
	                               IDropletCount count,
	                               IInsertion insertion,
	                               boolean isSpawner,
	                               boolean distribQty) {
	    this(domain, domain.getObstructions(), baseID, grids, parti, count, insertion, isSpawner, distribQty);
	}

	public FillGridsWithPartsTask(PyroMod domain, FDSComposite root,
	                               String baseID,
	                               Collection<? extends Grid> grids,
	                               Particle parti,
	                               IDropletCount count,
	                               IInsertion insertion,
	                               boolean isSpawner,
	                               boolean distribQty) {
		super(domain);
		d_root = root;
		d_baseID = baseID;
		d_grids = grids;
		d_particle = parti;
		d_initDropCount = count;
		d_insertion = insertion;
		// The isSpawner argument is what sets each cloud's static flag.
		d_isStatic = isSpawner;
		d_addedObjects = new ArrayList<IPyroObject>();
		d_distributeQuantities = distribQty;
	}

	protected void queueBeginRuntimeTasks() {
		if (d_grids.isEmpty()) {
			return;
		}

		List<PartCloud> clouds = createGridClouds(d_grids, d_particle, d_initDropCount, d_insertion, d_isStatic, d_distributeQuantities);

		// The list can be empty even when there are grids, if distribution left every grid with a
		// zero share.
		if (clouds.isEmpty()) {
			return;
		}

		d_addedObjects.addAll(clouds);

		String declr = Intl.__("Particle Clouds");
		FDSComposite parent = d_root.findComposite(declr);

		if (parent == null) {
			parent = new FDSComposite(declr);
			// The group's addition is queued before the clouds' addition, so the group is in place
			// before it is filled.
			addTask(d_root.taskAdd(parent));
			d_addedObjects.add(parent);
		}
		
		addTask(parent.taskAddAll(clouds));
	}

	/**
	 * Returns the live list, so it stays empty until runtime tasks have been queued.
	 */
	public List<IPyroObject> getAddedObjects() {
		return d_addedObjects;
	}

	private List<PartCloud> createGridClouds(Collection<? extends Grid> grids,
	                                             Particle parti,
	                                             IDropletCount count,
	                                             IInsertion insertion,
	                                             boolean isStat,
	                                             boolean distribQty) {
		Unit<?> volumeUnit = SIUS.unit(56);
		UnitDouble totalVolume = new UnitDouble(0.0, volumeUnit);
		List<UnitDouble> volumes = new ArrayList<UnitDouble>(grids.size());
		
		// The first pass sums the volumes in one unit and caches each one. The second pass reads
		// the cache by position, relying on the collection iterating in the same order both times.
		for (Grid grid : grids) {
			UnitDouble vol = grid.getVolume();
			totalVolume = totalVolume.add(vol);
			volumes.add(vol);
		}
		
		List<PartCloud> clouds = new ArrayList<PartCloud>();
		double totalInMeters = totalVolume.getValue(volumeUnit);

		int volCounter = 0;
		
		for (Grid grid : grids) {
			UnitDouble thisVolume = volumes.get(volCounter++);
			double thisInMeters = thisVolume.getValue(volumeUnit);
			double fraction = thisInMeters/totalInMeters;
			IDropletCount actCount = count;
			
			// Only when distribQty is set and the count is constant. Example: volumes 2 and 6 give
			// fractions 0.25 and 0.75, so 10 drops become round(2.5) = 3 and round(7.5) = 8. A
			// share that rounds to 0 skips the grid, and other counts are shared unchanged.
			if (distribQty && count instanceof ConstDropletCount) {
				int drops = (int) Math.round(count.getNumDrops(null)* fraction);
				if (drops == 0) {
					continue;
				}
				actCount = new ConstDropletCount(drops);
			}
			
			IInsertion actInsert = insertion;
			
			if (distribQty && insertion instanceof InsertPeriodically) {
				InsertPeriodically ip = (InsertPeriodically)insertion;
				UnitDouble propMpT = ip.massPerTime;
				// The mass rate is scaled by the grid's fraction while the interval dt is kept,
				// and a zero result skips the grid.
				UnitDouble diffMpT = propMpT.mul(new UnitDouble(fraction, propMpT.getUnit()));
				double zeroCheck = diffMpT.getValueNoUnit();
				if (zeroCheck == 0) {
					continue;
				}
				actInsert = new InsertPeriodically(ip.dt, diffMpT);
			}
			
			AABox box = new AABox();
			grid.getGeom().getBoundingBox(box);
			String name = getCloudName(grid, parti);
			PartCloud cloud = new PartCloud(name, parti, new AABoxGeom(box));
			cloud.setInsertion(actInsert);
			cloud.setInitDrops(actCount);
			cloud.setStatic(isStat);
			cloud.setVisible(false);
			clouds.add(cloud);
		}
		
		return clouds;
	}

	private String getCloudName(Grid grid, Particle parti) {
		// A base ID gives the grid name followed by the ID. Otherwise, the localized pattern
		// combines the grid and particle names.
		if (d_baseID != null) {
			return grid.getName() + " " + d_baseID;
		}

		return String.format(Intl.__("%1$s %2$s cloud"),
				grid.getName(), parti.getName());
	}

}
