package eltabex.mv.snappers;

import java.util.Arrays;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.units.UnitDouble;

/**
 * Snaps to grid line intersections of one model grid, using line positions cached in LU.
 */
public class ModelGridSnapper implements Snapper {
	// Model grid associated with this snapper
	private Grid d_grid;

	// cached positions of grid lines in LU along each axis
	private double[] d_xSnaps, d_ySnaps, d_zSnaps;

	/**
	 * Builds a snapper for the given model grid.
	 * @param grid Grid from model
	 */
	public ModelGridSnapper(Grid grid) {
		d_grid = grid;
		resetData();
	} // end ModelGridSnapper(..)

	
	/**
	 * Reset the snapper's state. Must be called whenever the state of the
	 * associated grid changes.
	 */
	public void resetData() {
		Unit geomUnit = Geometry.LU;
		Point3d minCoord = this.d_grid.getMinPoint().getValue(geomUnit);
		Point3d maxCoord = this.d_grid.getMaxPoint().getValue(geomUnit);

		// Cache the grid line positions for each of the major axes.
		UnitDouble[] xPositions = this.d_grid.getXLinePositions();
		// The end entries are overwritten with the grid bounds so the first and last snaps always
		// match the box used for containment tests; binary search later relies on these arrays
		// being ascending.
		d_xSnaps = new double[xPositions.length];
		for (int i = 0; i < xPositions.length; i++) {
			d_xSnaps[i] = xPositions[i].getValue(geomUnit);
		}
		if (xPositions.length > 0) {
			d_xSnaps[0] = minCoord.x;
			d_xSnaps[d_xSnaps.length - 1] = maxCoord.x;
		}

		UnitDouble[] yPositions = this.d_grid.getYLinePositions();
		d_ySnaps = new double[yPositions.length];
		for (int i = 0; i < yPositions.length; i++) {
			d_ySnaps[i] = yPositions[i].getValue(geomUnit);
		}
		if (yPositions.length > 0) {
			d_ySnaps[0] = minCoord.y;
			d_ySnaps[d_ySnaps.length - 1] = maxCoord.y;
		}

		UnitDouble[] zPositions = this.d_grid.getZLinePositions();
		d_zSnaps = new double[zPositions.length];
		for (int i = 0; i < zPositions.length; i++) {
			d_zSnaps[i] = zPositions[i].getValue(geomUnit);
		}
		if (zPositions.length > 0) {
			d_zSnaps[0] = minCoord.z;
			d_zSnaps[d_zSnaps.length - 1] = maxCoord.z;
		}
	} // end resetData()


	/** Returns the snapper's model grid. */
	public Grid getGrid() {
		return d_grid;
	} // end getGrid()


	/** 
	 * Determines a snap point on the grid plane most perpendicular to the
	 * query line direction. The grid cell containing the point of the line
	 * within the grid is found, and its nearest corner coordinates are used
	 * along each snapping axis that lies within the search radius.
	 * <p> See documentation in base class for details on the remaining parameter 
	 * semantics.
	 *    
	 * @return the selected snap point, or null if no valid
	 * snap point exists.
	 */
	public Point3d getSnapPoint(Point3d lineBasePosLU, Vector3d lineDir, double searchRadii) {
		// Is the position within the grid's boundary? If so, find the snap
		// point.
		Point3d pointOnGrid = FindPointWithinGrid(lineBasePosLU, lineDir, searchRadii);

		// the point does not lie within the grid
		if (pointOnGrid == null) {
			return null;
		}

		// The search radius is also used as the tolerance for how close a
		// point has to be to a grid line to be considered on it.

		// Get the bounding box of the grid cell containing the point
		AABox box = this.getSnapBox(pointOnGrid);

		// Grid plane snapping.
		// * Closest snap point on the grid plane is one of the grid intersection
		// points where grid planes intersect (i.e., corners of the cell's
		// bounding box)
		// * Along each axis the nearer of the cell's min and max coordinates is
		// chosen.

		// Determine the closest corner. 
		Point3d snapPoint = new Point3d();

		// Ties go to the min side; e.g. cell 0..2 with point at 1 picks 0.
		if (box.getMaxX() - pointOnGrid.x < pointOnGrid.x - box.getMinX())
			snapPoint.x = box.getMaxX();
		else
			snapPoint.x = box.getMinX();

		if (box.getMaxY() - pointOnGrid.y < pointOnGrid.y - box.getMinY())
			snapPoint.y = box.getMaxY();
		else
			snapPoint.y = box.getMinY();

		if (box.getMaxZ() - pointOnGrid.z < pointOnGrid.z - box.getMinZ())
			snapPoint.z = box.getMaxZ();
		else
			snapPoint.z = box.getMinZ();

		// Snap on the plane perpendicular to the axis closest to the query line.
		switch (Util.getClosestAxis(lineDir)) {
		case 0:
			// X-axis snapping.
			return getXPlaneSnapPoint(pointOnGrid, snapPoint, searchRadii);
		case 1:
			// Y-axis snapping.
			return getYPlaneSnapPoint(pointOnGrid, snapPoint, searchRadii);
		case 2:
			// Z-axis snapping.
			return getZPlaneSnapPoint(pointOnGrid, snapPoint, searchRadii);
		default:
			assert (false);
			return null;
		} // end switch(..)
	} // end getSnapPoint(..)


	/** Determines a snap point on the X-aligned plane.
	 * Snapping is allowed along the Y-axis and Z-axis directions.
	 * <p>
	 * @param rOriginPointLUCoords Query line base position in LU.
	 * @param drBoxPointLUCoords Snap bounding box corner position (LU)
	 * @param drSearchRadiiCoords Gives the search range in LU along the 
	 * 	snapping axes.
	 * @return the snap point, or null if no snap point can be found
	 */
	public Point3d getXPlaneSnapPoint(Point3d rOriginPointLUCoords, Point3d drBoxPointLUCoords, double drSearchRadiiCoords) {
		Point2d drSnapPt = getPlaneSnapPoint(rOriginPointLUCoords.y, rOriginPointLUCoords.z, 
				drBoxPointLUCoords.y, drBoxPointLUCoords.z, 
				drSearchRadiiCoords);

		return (drSnapPt == null) ? 
				null : new Point3d(rOriginPointLUCoords.x, drSnapPt.x, drSnapPt.y);
	} // end getXPlaneSnapPoint(..)

	
	/** 
	 * Determines a snap point on the Y-aligned plane.
	 * Snapping is allowed along the X-axis and Z-axis directions.
	 * <p>
	 * @param rOriginPointLUCoords Query line base position in LU
	 * @param drBoxPointLUCoords Snap bounding box corner position (LU)
	 * @param drSearchRadiiCoords Gives the search range in LU along the 
	 * 	snapping axes.
	 * @return the snap point, or null if no snap point can be found
	 */
	public Point3d getYPlaneSnapPoint(Point3d rOriginPointLUCoords, Point3d drBoxPointLUCoords, double drSearchRadiiCoords) {
		Point2d drSnapPt = getPlaneSnapPoint(rOriginPointLUCoords.x, rOriginPointLUCoords.z, 
				drBoxPointLUCoords.x, drBoxPointLUCoords.z, 
				drSearchRadiiCoords);
		
		return (drSnapPt == null) ? 
				null : new Point3d(drSnapPt.x, rOriginPointLUCoords.y, drSnapPt.y) ;
	} // end getYPlaneSnapPoint(..)

	
	/** 
	 * Determines a snap point on the Z-aligned plane.
	 * Snapping is allowed along the X-axis and Y-axis directions.
	 * <p>
	 * @param rOriginPointLUCoords Query line base position in LU
	 * @param drBoxPointLUCoords Snap bounding box corner position (LU)
	 * @param drSearchRadiiCoords Gives the search range in LU along the 
	 * 	snapping axes.
	 * @return the snap point, or null if no snap point can be found
	 */
	public Point3d getZPlaneSnapPoint(Point3d rOriginPointLUCoords, Point3d drBoxPointLUCoords, double drSearchRadiiCoords) {
		Point2d drSnapPt = getPlaneSnapPoint(rOriginPointLUCoords.x, rOriginPointLUCoords.y, 
				drBoxPointLUCoords.x, drBoxPointLUCoords.y, 
				drSearchRadiiCoords);

		return (drSnapPt == null) ? 
				null : new Point3d(drSnapPt.x, drSnapPt.y, rOriginPointLUCoords.z);
	} // end getZPlaneSnapPoint(..)

	
	/** Determines a snap point on an axis-aligned plane given data for both snapped 
	 * axes. Along each axis the box point coordinate is used if it lies within the
	 * search radius of the search coordinate, otherwise the search coordinate is kept.
	 * @return the snap point, or null if no snap point can be found
	 */ 
	private Point2d getPlaneSnapPoint(double drSrchPosAlongHoriz,
			double drSrchPosAlongVert,
			double drBoxPtPosAlongHoriz,
			double drBoxPtPosAlongVert,
			double drSearchRadiiCoords) {
		// whether (horiz,vert) snapping is associated with any matches.
		boolean isHorizMatched = (Math.abs(drSrchPosAlongHoriz - drBoxPtPosAlongHoriz) <= drSearchRadiiCoords);
		// Each axis is tested on its own; matching needs distance within the radius, inclusive.
		boolean isVertMatched = (Math.abs(drSrchPosAlongVert - drBoxPtPosAlongVert) <= drSearchRadiiCoords);

		// Compute a snap point if at least one of the snap axes has a match.
		if ((isHorizMatched == false) && (isVertMatched == false)) {
			return null;
		} else {
			// At least one horizontal or vertical snap, use the closest point on 
			// the plane for snapping
			double snappedHorizPtCoord = (isHorizMatched) ? 
					drBoxPtPosAlongHoriz :	// horizontal snap
						drSrchPosAlongHoriz;	// no horizontal snap 
			double snappedVertPtCoord = (isVertMatched) ? 
					drBoxPtPosAlongVert :	// vertical snap
						drSrchPosAlongVert;	// no vertical snap
			return new Point2d(snappedHorizPtCoord, snappedVertPtCoord);
		} // end if(..)
	} // end getPlaneSnapPoint(..)

	
	/** 
	 * Gets the snap bounding box of the grid cell containing the given position. 
	 * @param rFDSPosLU  Position in LU.
	 * @return the cell box, or null if the position lies outside the grid.
	 */
	private AABox getSnapBox(Point3d rFDSPosLU) {
		Unit geomUnit = Geometry.LU;
		Point3d minCoord = this.d_grid.getMinPoint().getValue(geomUnit);
		Point3d maxCoord = this.d_grid.getMaxPoint().getValue(geomUnit);

		if (rFDSPosLU.x < minCoord.x || rFDSPosLU.x > maxCoord.x
				|| rFDSPosLU.y < minCoord.y || rFDSPosLU.y > maxCoord.y
				|| rFDSPosLU.z < minCoord.z || rFDSPosLU.z > maxCoord.z) {
			return null;
		}

		// Find the grid cells within which the given point lies, using the
		// cached grid line locations:

		int iHoriz = Arrays.binarySearch(d_xSnaps, rFDSPosLU.x);
		// A miss returns -(insertion point)-1, so this yields the index of the first line above
		// the value.
		if (iHoriz < 0)
			iHoriz = -(iHoriz + 1);

		int iVert = Arrays.binarySearch(d_ySnaps, rFDSPosLU.y);
		if (iVert < 0)
			iVert = -(iVert + 1);

		int iDepth = Arrays.binarySearch(d_zSnaps, rFDSPosLU.z);
		if (iDepth < 0)
			iDepth = -(iDepth + 1);

		// A value on the lowest line gives index 0; raising it to 1 keeps index-1 in range and
		// uses the first cell. Needs at least two lines per axis, or the array access fails.
		if (iHoriz == 0)
			iHoriz = 1;
		if (iVert == 0)
			iVert = 1;
		if (iDepth == 0)
			iDepth = 1;

		AABox box = new AABox(d_xSnaps[iHoriz - 1],
				d_ySnaps[iVert - 1],
				d_zSnaps[iDepth - 1],
				d_xSnaps[iHoriz],
				d_ySnaps[iVert],
				d_zSnaps[iDepth]);


		return box;
	} // end getSnapBox(..)

	
	/** 
	 * Determines if a parametric position along the associated query 
	 * line defines a point within the grid's bounding box. The point is 
	 * determined by finding the closest point on the query line to
	 * the grid's center point and seeing if it is contained within the 
	 * grid's bounding box, or within the search tolerance of one of its faces.
	 * @param lineBasePosLU Query line base position.
	 * @param lineDir Query line vector.
	 * @param searchTolLU Upstream snapping search radii in LU.
	 * @return the point in the box or null if the position along the query line 
	 * does not define a point within the grid's bounding box.
	 */
	private Point3d FindPointWithinGrid(Point3d lineBasePosLU, Vector3d lineDir, double searchTolLU) {
		Unit geomUnit = Geometry.LU;
		Point3d minCoord = this.d_grid.getMinPoint().getValue(geomUnit);
		Point3d maxCoord = this.d_grid.getMaxPoint().getValue(geomUnit);

		Point3d rOriginPoint = new Point3d(lineBasePosLU);
		Vector3d drNorm = new Vector3d(lineDir);
		// Normalised so drParam is a true distance along the line.
		drNorm.normalize();

		Vector3d vec = new Vector3d();
		double x = (minCoord.x + maxCoord.x) * 0.5;
		double y = (minCoord.y + maxCoord.y) * 0.5;
		double z = (minCoord.z + maxCoord.z) * 0.5;
		vec.sub(new Point3d(x, y, z), rOriginPoint);

		// Projection of the grid centre onto the line gives the line point closest to the centre.
		double drParam = vec.dot(drNorm);

		Vector3d parallelVec = new Vector3d();
		parallelVec.scale(drParam, drNorm);
		Point3d cp = new Point3d();
		cp.add(parallelVec, rOriginPoint);

		if (cp.x < minCoord.x || cp.x > maxCoord.x) {
			// Outside points within the tolerance of a face are clamped onto it; the tolerance
			// test is strict, unlike the inclusive test in getPlaneSnapPoint.
			if (d_xSnaps.length <= 1) {
				// with fewer than two grid lines, the point is
				// not within the grid.		
				return null;
			} else if (Math.abs(minCoord.x - cp.x) < searchTolLU) {
				// snap to LO X grid plane
				cp.x = minCoord.x;
			} else if (Math.abs(cp.x - maxCoord.x) < searchTolLU) {
				// snap to HI X grid plane
				cp.x = maxCoord.x;
			} else {
				return null;
			}
		}

		if (cp.y < minCoord.y || cp.y > maxCoord.y) {
			if (d_ySnaps.length <= 1) {
				// with fewer than two grid lines, the point is
				// not within the grid.		
				return null;
			} else if (Math.abs(minCoord.y - cp.y) < searchTolLU) {
				// snap to LO Y grid plane
				cp.y = minCoord.y;
			} else if (Math.abs(cp.y - maxCoord.y) < searchTolLU) {
				// snap to HI Y grid plane
				cp.y = maxCoord.y;
			} else {
				return null;
			}
		}

		if (cp.z < minCoord.z || cp.z > maxCoord.z) {
			if (d_zSnaps.length <= 1) {
				// with fewer than two grid lines, the point is
				// not within the grid.		
				return null;
			} else if (Math.abs(minCoord.z - cp.z) < searchTolLU) {
				// snap to LO Z grid plane
				cp.z = minCoord.z;
			} else if (Math.abs(cp.z - maxCoord.z) < searchTolLU) {
				// snap to HI Z grid plane
				cp.z = maxCoord.z;
			} else {
				return null;
			}
		}

		return cp;
	} // end FindPointWithinGrid(..)
	
	/**
	 * Returns the snap box of the grid cell containing the point of the supplied
	 * query line within the grid.
	 * <p> See documentation in base class for details on parameter semantics.
	 * @return the snap box, or null if the search line fails to pass through
	 * the grid.
	 */
	public AABox getSnapBox(Point3d lineBasePosLU, Vector3d lineDir, double searchRadii) {
		Point3d pointOnGrid = this.FindPointWithinGrid(lineBasePosLU, lineDir, searchRadii);

		// the point does not lie within the grid
		if (pointOnGrid == null) {
			return null;
		}
		return getSnapBox(pointOnGrid);
	} // end getSnapBox(..)
	
}
