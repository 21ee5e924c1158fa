package eltabex.mv.snappers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.scene3d.nativebuffered.View;

/**
 * Snaps to the closest registered point within the search radius; the direction is ignored and no
 * snap box is offered.
 */
public class PointSnapper implements Snapper {
	private final Set<Point3d> d_points;

	private View d_view;
	
	public PointSnapper() {
		// Hash set: adding an equal point twice keeps one entry, and points mutated after adding
		// may no longer be found for removal.
		d_points = new HashSet<Point3d>();
	} // end PointSnapper()

	
	public void setView(View view) {
		d_view = view;
	} // end setView(..)


	public void addPoint(Point3d point) {
		d_points.add(point);
	} // end addPoint(..)
	
	
	public void addPoints(Point3d... points) {
		for (Point3d point : points) addPoint(point);
	} // end addPoints(..)
	
	
	public void addPoints(Collection<Point3d> points) {
		for (Point3d point : points) addPoint(point);
	} // end addPoints(..)
	
	
	public void removePoint(Point3d point) {
		d_points.remove(point);
	} // end removePoint(..)

	
	public void removePoints(Point3d... points) {
		for (Point3d point : points) removePoint(point);
	} // end removePoints(..)
	
	
	public void removePoints(Collection<Point3d> points) {
		for (Point3d point : points) removePoint(point);
	} // end removePoints(..)
	
	
	public void clearPoints() {
		d_points.clear();
	} // end clearPoints()

	
	@Override
	public Point3d getSnapPoint(Point3d searchLoc, Vector3d searchDir, double searchRadii) {
		// only the closest point within given tolerance of the search location
		// is of interest; the search direction is not used
		return Util.getClosestPoint(d_view, searchLoc, searchRadii, d_points);
	} // end getSnapPoint(..)

	
	@Override
	public AABox getSnapBox(Point3d searchLoc, Vector3d searchDir, double searchRadii) {
		// not supported
		return null;
	} // end getSnapBox(..)
	
}
