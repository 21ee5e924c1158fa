/*
 * Tracks an axis-aligned 3D box as a min and a max corner that grow to enclose the points passed
 * to add, or only one corner through addForMin and addForMax. A new box starts inverted, with min
 * at Double.MAX_VALUE and max at -Double.MAX_VALUE, so the first added point sets both corners.
 * ensureValidSize then replaces any axis still at those starting values and widens a box with no
 * extent by minSize.
 */
package eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class BoundingBox3D
{
	public BoundingBox3D()
	{
	}
	
	public BoundingBox3D(Point3d min, Point3d max)
	{
		set(min, max);
	}
	
	/**
	 * Reads the first six entries as min x, y, z and then max x, y, z; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BoundingBox3D(double[] points)
	{
		set(new Point3d(points[0], points[1], points[2]), new Point3d(points[3], points[4], points[5]));
	}

	public void set(Point3d min, Point3d max)
	{
		// Point3d.set copies the coordinates, so later changes to the arguments do not move the
		// box.
		d_min.set(min);
		d_max.set(max);
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("BoundingBox3D{");
		sb.append(getMin().toString() + " --> ");
		sb.append(getMax().toString() + "}");
		return sb.toString();
	}
	
	public Point3d getMin()
	{
		// Returns the internal point itself, so writing to it changes the box; ensureValidSize
		// edits the corners this way.
		return d_min;
	}
	
	public Point3d getMax()
	{
		return d_max;
	}
	
	public void add(Point3d p)
	{
		if (p.x < d_min.x)
		{
			d_min.x = p.x;
		}
		if (p.x > d_max.x)
		{
			d_max.x = p.x;
		}
		if (p.y < d_min.y)
		{
			d_min.y = p.y;
		}
		if (p.y > d_max.y)
		{
			d_max.y = p.y;
		}
		if (p.z < d_min.z)
		{
			d_min.z = p.z;
		}
		if (p.z > d_max.z)
		{
			d_max.z = p.z;
		}
	}
	
	public void addForMin(Point3d p)
	{
		if (p.x < d_min.x)
		{
			d_min.x = p.x;
		}
		if (p.y < d_min.y)
		{
			d_min.y = p.y;
		}
		if (p.z < d_min.z)
		{
			d_min.z = p.z;
		}
	}
	
	public void addForMax(Point3d p)
	{
		if (p.x > d_max.x)
		{
			d_max.x = p.x;
		}
		if (p.y > d_max.y)
		{
			d_max.y = p.y;
		}
		if (p.z > d_max.z)
		{
			d_max.z = p.z;
		}
	}
	
	public BoundingBox3D ensureValidSize(double minSize)
	{
		Point3d min = getMin();
		Point3d max = getMax();
		// An axis still at its starting value never got a point on this side, so that side is set
		// to minSize away from zero.
		if (min.x == Double.MAX_VALUE)
		{
			min.x = -minSize;
		}
		if (max.x == -Double.MAX_VALUE)
		{
			max.x = minSize;
		}
		if (min.y == Double.MAX_VALUE)
		{
			min.y = -minSize;
		}
		if (max.y == -Double.MAX_VALUE)
		{
			max.y = minSize;
		}
		if (min.z == Double.MAX_VALUE)
		{
			min.z = -minSize;
		}
		if (max.z == -Double.MAX_VALUE)
		{
			max.z = minSize;
		}
		Vector3d diff = new Vector3d();
		diff.sub(max, min);
		// Zero extent on every axis, as after adding only (1, 2, 3) with minSize 0.5, becomes min
		// (0.5, 1.5, 2.5) and max (1.5, 2.5, 3.5).
		if (diff.x == 0. && diff.y == 0 && diff.z == 0)
		{
			min.sub(new Point3d(minSize, minSize, minSize));
			max.add(new Point3d(minSize, minSize, minSize));
		}
		set(min, max);
		return this;
	}
	
	private Point3d d_min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
	private Point3d d_max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
}
