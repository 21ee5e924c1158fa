package eltabex.mv.snappers;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.mv.displays.GridDisplay;
import eltabex.mv.displays.GridDisplayManager;

import melvotra.geometry.AABox;
import melvotra.geometry.Inter3D;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.theUtil;

/**
 * Combines one ModelGridSnapper per model grid; only grids whose display reports the first
 * visibility flag set take part in snapping queries.
 */
public class CompositeModelGridSnapper implements Snapper {
	private final GridDisplayManager d_dispMgr;

	private final Map<Grid, ModelGridSnapper> d_snappers;

	/**
	 * Constructs a composite snapper for model grid that are being displayed
	 * in the current view.
	 * @param dispMgr Display manager for model grid.
	 */
	public CompositeModelGridSnapper(GridDisplayManager dispMgr) {
		d_dispMgr = dispMgr;
		// Identity map: grids are matched by reference, so two equal but distinct Grid objects
		// each keep their own snapper.
		d_snappers = new IdentityHashMap<Grid, ModelGridSnapper>();
	} // end CompositeModelGridSnapper(..)
	

	/**
	 * Removes all composite snappers. 
	 */
	public void removeAll() {
		d_snappers.clear();
	} // end removeAll()

	
	/** 
	 * Adds composite snappers for all model grid.
	 */
	public void addAll(PyroMod mod) {
		for (Grid grid : mod.getGridManager()) {
			d_snappers.put(grid, new ModelGridSnapper(grid));
		}
	} // end addAll(..)

	
	/** 
	 * Processes the changes in grid objects contained in the supplied
	 * event list. The associated <tt>ModelGridSnapper</tt> state is updated
	 * via a call to {@link ModelGridSnapper#resetData()} for all modified
	 * grid objects. Snappers are also created for any new grid objects.
	 */
	public void processEvents(Events events) {
		for (EventChannel channel : events.getAffectedChannels(Grid.class)) {
			// Assumes every changed grid already has a snapper from addAll or an earlier add
			// event; an unknown grid makes get return null and throws.
			for (Grid grid : (Set<Grid>) channel.getChangedObjs(EventChannel.EVT_GENERAL)) {
				// update state of snapper for a modified grid object.
				d_snappers.get(grid).resetData();
			}
			// Adds run after changes, so a grid that is both changed and added in one event set
			// must already be mapped or the change loop throws first.
			for (Grid grid : (Set<Grid>) channel.getAddedObjs()) {
				// Create a snapper for a newly created grid object.
				d_snappers.put(grid, new ModelGridSnapper(grid));
			}
			for (Grid grid : (Set<Grid>) channel.getRemovedObjs()) {
				// Remove the snapper for a just removed grid object.
				d_snappers.remove(grid);
			}
		}
	} // end processEvents(..)
	

	/**
	 * Determines whether a given Snapper is currently visible in the current
	 * view.
	 */
	private boolean isVisible(ModelGridSnapper snapper) {
		GridDisplay gridDisp = d_dispMgr.getDisplay(snapper.getGrid());
		// A grid with no display is treated as hidden; only the first visibility flag is
		// consulted.
		return (gridDisp != null && gridDisp.getVisibility()[0]);
	} // end isVisible(..)

	
	/** 
	 * Determines the snap box for the collection of visible grid planes. 
	 * If the box for a visible snapper is valid it is used to adjust the 
	 * current composite bounding box.
	 * <p> See documentation in base class for details on parameter semantics.
	 * @return the snap box, or null if the box is not valid.
	 */
	public AABox getSnapBox(Point3d lineBasePosLU, Vector3d lineDir, double searchRadii) {
		boolean hasValidBoxes = false;

		// Starts as the widest box so the first valid snapper box always narrows every coordinate.
		Point3d min = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		Point3d max = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);

		for (ModelGridSnapper snapper : d_snappers.values()) {

			// skip this snapper if it's not viewable
			if (!this.isVisible(snapper)) continue;

			AABox curBox = snapper.getSnapBox(lineBasePosLU, lineDir, searchRadii);

			if (curBox == null || (!curBox.isValid())) continue;
			
			hasValidBoxes = true;

			Point3d curMin = curBox.getMin();
			Point3d curMax = curBox.getMax();

			// The composite is the intersection of visible boxes; a bound equal to the opposite
			// bound is skipped so the box never collapses to zero width on that axis.
			if ((curMin.x > min.x) && (curMin.x != max.x)) min.x = curMin.x;

			if ((curMin.y > min.y) && (curMin.y != max.y)) min.y = curMin.y;

			if ((curMin.z > min.z) && (curMin.z != max.z)) min.z = curMin.z;

			if ((curMax.x < max.x) && (curMax.x != min.x)) max.x = curMax.x;

			if ((curMax.y < max.y) && (curMax.y != min.y)) max.y = curMax.y;

			if ((curMax.z < max.z) && (curMax.z != min.z)) max.z = curMax.z;

		} // end for(...)
		
		// Null when no visible snapper produced a valid box, rather than returning the unbounded
		// start box.
		if (!hasValidBoxes) return null;

		AABox snapBox = new AABox(min, max);
		return snapBox;
	} // end getSnapBox(..)

	
	/** 
	 * Determines the snap point for the collection of visible grid planes.
	 * Each plane is queried for a snap point. Any returned point is used
	 * only if it is closer to the query line than any point returned by a
	 * previous grid, or equally close and closer to the query line base
	 * position.
	 * <p> See documentation in base class for details on the remaining parameter 
	 * semantics.
	 * @return the snap point closest to the query line, or null if no
	 * snap point can be found.
	 */
	public Point3d getSnapPoint(Point3d lineBasePosLU, Vector3d lineDir, double searchRadii) {
		double snapPointToLineDistSq = Double.MAX_VALUE;
		double snapPointToSrchPointDistSq = Double.MAX_VALUE;
		Point3d snapPoint = null;

		for (ModelGridSnapper snapper : d_snappers.values()) {
			
			// skip this snapper if it's not viewable
			if (!this.isVisible(snapper)) continue;
			
			// Compute the plane's snap point.
			Point3d curSnapPoint = snapper.getSnapPoint(lineBasePosLU, lineDir, searchRadii);
			if (curSnapPoint == null) continue;

			// Use the new snap point if it's closer to the query line than any 
			// previously visted  snap point and closer than snap points with the 
			// same query line distance.
			Point3d curSnapPointOnLine = Inter3D.nearestPointOnLine(lineBasePosLU, lineDir, curSnapPoint);
			// Squared distances avoid square roots; ordering is the same as for true distances.
			double curSnapPointToLineDistSq = curSnapPoint.distanceSquared(curSnapPointOnLine);
			double curSnapPointToSearchPointDistSq = curSnapPointOnLine.distanceSquared(lineBasePosLU);
			// Comparisons use a 1e-06 tolerance, so near-equal line distances fall through to the
			// tie-break on distance along the line from the base position.
			if (theUtil.lt(curSnapPointToLineDistSq, snapPointToLineDistSq, 1e-06)
					|| (theUtil.eq(curSnapPointToLineDistSq, snapPointToLineDistSq, 1e-06) && (theUtil.lt(curSnapPointToSearchPointDistSq,
							snapPointToSrchPointDistSq, 1e-06)))) {
				snapPoint = curSnapPoint;
				snapPointToLineDistSq = curSnapPointToLineDistSq;
				snapPointToSrchPointDistSq = curSnapPointToSearchPointDistSq;
			} // end if(..)
		} // end for(..)

		return snapPoint;
	} // end getSnapPoint(..)
	
}
