/*
 * Snaps cursor points and boxes to a uniform grid whose spacing comes from the GridSnapperDisp
 * superclass, and lists the grid coordinates inside a range. getSnapPoint picks a plane from the
 * view vector and snaps the two coordinates in that plane independently. getSnapBox returns the
 * grid cell that encloses a point, and getXSnaps serves all three axes because the spacing is
 * shared. A modified flag is kept alongside the superclass state; setting it, directly or through
 * setOrigin, also calls markNativeDirty.
 */
package eltabex.mv.snappers;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.gui.Modifiable;
import melvotra.scene3d.nativebuffered.GridSnapperDisp;

public class SnapToGrid extends GridSnapperDisp implements Snapper, Modifiable
	{
	private boolean d_modified = false;
	
	public SnapToGrid(double dx)
		{
		super(dx);
		}
	public void setOrigin(double x,double y,double z)
		{
		setModified(true);
		}
	/**
	 * @param lo Must be <= hi
	 * @return Snaps with coord in [lo,hi). Coords increase from lo-to-hi.
	 */
	public double[] getXSnaps(double lo,double hi)
		{
		double dx = getSpacing();
		double start = Math.ceil(lo/dx)*dx;
		double end = Math.floor(hi/dx)*dx;
		// When hi itself lies on the grid it is excluded, which keeps the range half-open; e.g.
		// dx=1, lo=0.5, hi=3 gives start 1 and end 3, then end 2, count 2 and snaps {1,2}.
		if(hi==end)
			{
			end -= dx;
			}
		// Rounding absorbs floating error in (end-start)/dx, so a quotient such as 0.9999999
		// still counts as one step.
		int count = (int)Math.round((end-start)/dx) + 1;
		// If no grid line falls in [lo,hi), end ends up below start and count is 0, so an empty
		// array is returned; e.g. lo=2.2, hi=2.8, dx=1 gives start 3, end 2.
		double[] snaps = new double[count];
		for(int i=0;i<count;++i)
			{
			snaps[i] = start;
			start += dx;
			}
		return(snaps);
		}
	public double[] getYSnaps(double lo,double hi)
		{
		return(getXSnaps(lo,hi));
		}
	public double[] getZSnaps(double lo,double hi)
		{
		return(getXSnaps(lo,hi));
		}
	@Override
	public Point3d getSnapPoint(Point3d p1,Vector3d v,double tolerance)
		{
		int axis = Util.getClosestAxis(v);
		// Cases 0, 1 and 2 snap in the plane perpendicular to that axis and keep the point's own
		// coordinate along it; any other result reaches the assert and returns null.
		switch(axis)
			{
			case 0:
				return(getXPlaneSnapPoint(p1,tolerance));
			case 1:
				return(getYPlaneSnapPoint(p1,tolerance));
			case 2:
				return(getZPlaneSnapPoint(p1,tolerance));
			}
		assert(false);
		return(null);
		}
	public Point3d getXPlaneSnapPoint(Point3d p1,double tolerance)
		{
		Point2d snapPnt = getPlaneSnapPoint(p1.y,p1.z,tolerance);
		return(snapPnt==null ? null : new Point3d(p1.x,snapPnt.x,snapPnt.y));
		}
	public Point3d getYPlaneSnapPoint(Point3d p1,double tolerance)
		{
		Point2d snapPnt = getPlaneSnapPoint(p1.x,p1.z,tolerance);
		return(snapPnt==null ? null : new Point3d(snapPnt.x,p1.y,snapPnt.y));
		}
	public Point3d getZPlaneSnapPoint(Point3d p1,double tolerance)
		{
		Point2d snapPnt = getPlaneSnapPoint(p1.x,p1.y,tolerance);
		return(snapPnt==null ? null : new Point3d(snapPnt.x,snapPnt.y,p1.z));
		}
	private Point2d getPlaneSnapPoint(double p1_a,double p1_b,double tolerance)
		{
		double dx = getSpacing();

		// Get nearest snaps
		double snap_a = Math.round(p1_a/dx)*dx;
		double snap_b = Math.round(p1_b/dx)*dx;

		// Get snap delta
		boolean delta_a = Math.abs(p1_a-snap_a)<=tolerance;
		boolean delta_b = Math.abs(p1_b-snap_b)<=tolerance;
		// Each coordinate snaps only when it is within tolerance of its nearest grid line; e.g.
		// dx=1, tolerance 0.1 and (2.05,3.4) yield (2,3.4), and null comes back only when neither
		// coordinate is close.
		if(delta_a==false && delta_b==false)
			{
			return(null);
			}
		if(delta_a==false)
			{
			snap_a = p1_a;
			}
		if(delta_b==false)
			{
			snap_b = p1_b;
			}
		return(new Point2d(snap_a,snap_b));
		}
	public AABox getSnapBox(Point3d p1,Vector3d v,double tolerance)
		{
		double dx = getSpacing();

		double f = 1.0/dx;
		double bloxdx = p1.x*f;
		double bloxdy = p1.y*f;
		double bloxdz = p1.z*f;

		double minx = Math.floor(bloxdx)*dx;
		double miny = Math.floor(bloxdy)*dx;
		double minz = Math.floor(bloxdz)*dx;
		double maxx = Math.ceil(bloxdx)*dx;
		double maxy = Math.ceil(bloxdy)*dx;
		double maxz = Math.ceil(bloxdz)*dx;

		// Make the max > min by one spacing if they are the same
		if(minx==maxx)
			{
			maxx += dx;
			}
		if(miny==maxy)
			{
			maxy += dx;
			}
		if(minz==maxz)
			{
			maxz += dx;
			}

		AABox r = new AABox(minx,miny,minz,maxx,maxy,maxz);
		return(r);
		}
	public boolean isModified()
		{
		return(d_modified);
		}
	public void setModified(boolean b)
		{
		d_modified = b;
		// Only a true value calls markNativeDirty; clearing the flag makes no call.
		if(b)
			{
			markNativeDirty();
			}
		}
	}
