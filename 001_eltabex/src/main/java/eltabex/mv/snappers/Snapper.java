package eltabex.mv.snappers;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;

/**
 * A snapping strategy used by cursor tools. It takes the cursor point and the view direction.
 */
public interface Snapper
	{
	/**
	 * @return Snapped point or null if not snappable
	 */
	public Point3d getSnapPoint(Point3d p1,Vector3d v,double tolerance);
	/**
	 * Returns the box the cursor point should occupy. It may return null, in which case callers
	 * use their own box.
	 */
	public AABox getSnapBox(Point3d p1,Vector3d v,double tolerance);
	}
