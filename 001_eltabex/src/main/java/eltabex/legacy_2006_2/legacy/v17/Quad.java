/*
 * Represents a four-cornered 3D polygon with an optional colour, built among others by Prism for
 * its faces. Corners are stored by reference, so a quad can share its points with the shape that
 * made it. getNormal, the isParallel tests and extrudeAlongNormal read the corners by index 0–3,
 * and extrudeAlongNormal treats 0 and 2 as opposite corners.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.awt.Color;
import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;

public class Quad implements Serializable {

	static final long serialVersionUID = 1L;

	private Point3D[] d_points;
	private Color     d_color;
	
	/**
	 * Reads the twelve values as x, y, z of p0, then of p1, p2 and p3.
	 */
	public Quad(double[] coords) {
		if( coords.length != 12 ) { 
			throw new IllegalArgumentException( "This Quad construction requires 12 coordinates (p0.x, p0.y, p0.z, p1.x, ..., p3.z)." );
		}
		init( new Point3D[]{
				new Point3D( coords[0], coords[1], coords[2] ),
				new Point3D( coords[3], coords[4], coords[5] ),
				new Point3D( coords[6], coords[7], coords[8] ),
				new Point3D( coords[9], coords[10], coords[11] )} );
	}
	
	public Quad(Point3D p0, Point3D p1, Point3D p2, Point3D p3) {
		init( new Point3D[]{p0, p1, p2, p3} );
	}

	public Quad(Point3D[] points) {
		init( points );
	}
	
	/**
	 * Every constructor ends here, so the four-point check applies to each quad; the given array
	 * is kept as is, not copied.
	 */
	private void init( Point3D[] points ) {
		if( points.length != 4 ) { 
			throw new IllegalArgumentException( "Quad must have 4 points." );
		}
		d_points = points;		
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Quad)) {
			return false;
		}
		
		Quad that = (Quad) o;

		/*
		 * A quad is equal if the points are equal independent of
		 * orientation.
		 */
		int i = 0;	// index into that's points.
		Point3D myPoint = getPoint(0);
		// Finds where this quad's first point sits in the other one; the remaining points must
		// then follow in the same cyclic order. Example: (A,B,C,D) against (C,D,A,B) finds A at 2,
		// then matches B at 3, C at 0 and D at 1; (A,D,C,B) fails at i = 1 because D is not B.
		for (; i < 4 && !myPoint.equals(that.getPoint(i)); i++) {}

		if (i >= 4) {
			return false;
		}
		
		int thatIndex = i;
		
		for (i = 1; i < 4; i++) {
			if (!getPoint(i).equals(that.getPoint((i + thatIndex) % 4))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Cross product (p1 − p0) × (p2 − p0) scaled to unit length; p3 is ignored, so the direction
	 * follows the winding of the first three corners.
	 */
	public Vector3d getNormal() {
		Point3D myP0 = getPoint(0);
		Point3D myP1 = getPoint(1);
		Point3D myP2 = getPoint(2);
		
		Point3d myP0_3d = new Point3d(myP0.x, myP0.y, myP0.z);
		Point3d myP1_3d = new Point3d(myP1.x, myP1.y, myP1.z);
		Point3d myP2_3d = new Point3d(myP2.x, myP2.y, myP2.z);
		
		Vector3d vecA = new Vector3d();
		vecA.sub(myP1_3d, myP0_3d);
		
		Vector3d vecB = new Vector3d();
		vecB.sub(myP2_3d, myP0_3d);
		
		Vector3d ret = new Vector3d();
		ret.cross(vecA, vecB);
		ret.normalize();
		
		return ret;
		
	}
	
	/**
	 * True when all four corners share one z, i.e. the quad lies in a plane of constant z; the
	 * test uses exact ==, so any rounding difference makes it false.
	 */
	public boolean isParallelZ() {
		return( getPoint(0).z == getPoint(1).z && 
				getPoint(0).z == getPoint(2).z &&
				getPoint(0).z == getPoint(3).z );
	}

	public boolean isParallelX() {
		return( getPoint(0).x == getPoint(1).x && 
				getPoint(0).x == getPoint(2).x &&
				getPoint(0).x == getPoint(3).x );
	}

	public boolean isParallelY() {
		return( getPoint(0).y == getPoint(1).y && 
				getPoint(0).y == getPoint(2).y &&
				getPoint(0).y == getPoint(3).y );
	}
	
	public Point3D getPoint(int index) {
		return d_points[index];
	}
	
	public void setPoint(Point3D point, int index) {
		d_points[index] = point;
	}
	
	public void translate(double xInc, double yInc, double zInc) {
		for (int index = 0; index < d_points.length; index++) {
			d_points[index].x += xInc;
			d_points[index].y += yInc;
			d_points[index].z += zInc;
		}
	}
	
	/**
	 * Swapping corners 1 and 3 reverses the winding to p0,p3,p2,p1. For a planar convex quad this
	 * flips the sign of getNormal: the unit square's normal goes from +z to −z.
	 */
	public void flipNormal() {
		Point3D temp = d_points[1];
		d_points[1] = d_points[3];
		d_points[3] = temp;
	}
	
	public Color getColor() {
		return d_color;
	}
	
	public void setColor(Color color) {
		d_color = color;
	}
	
	/**
	 * Assumes this is axes aligned.
	 */
	public eltabex.legacy_2006_2.geom.Prism extrudeAlongNormal(double width) {
		// Builds a box spanning the diagonal p0–p2 and widens only the flat axis, by half the
		// width on each side. X is tested first, then Y, then Z; a quad flat on none of these
		// gives a box over the p0–p2 bounds with no added thickness. Example: p0 (0,0,5), p2
		// (2,3,5) and width 1 give x 0..2, y 0..3, z 4.5..5.5.
		double halfWidth = 0.5d * width;
		/*
		 * Back left, front right.
		 */
		double xBl = d_points[0].x;
		double xFr = d_points[2].x;
		double yBl = d_points[0].y;
		double yFr = d_points[2].y;
		double zBl = d_points[0].z;
		double zFr = d_points[2].z;
		if( isParallelX() ) {
			xBl -= halfWidth;
			xFr += halfWidth;
		} else if( isParallelY() ) {
			yBl -= halfWidth;
			yFr += halfWidth;
		} else if( isParallelZ() ) {
			zBl -= halfWidth;
			zFr += halfWidth;
		}
		
		return new eltabex.legacy_2006_2.geom.Prism(xBl, xFr, yBl, yFr, zBl, zFr);
	}

	/**
	 * Deep-copies the corners but shares the Color, which is immutable.
	 */
	public Object clone() {
		Point3D[] ptsNew = new Point3D[]{
				new Point3D( d_points[0].x, d_points[0].y, d_points[0].z ),
				new Point3D( d_points[1].x, d_points[1].y, d_points[1].z ),
				new Point3D( d_points[2].x, d_points[2].y, d_points[2].z ),
				new Point3D( d_points[3].x, d_points[3].y, d_points[3].z )
		};
		Quad ret = new Quad( ptsNew );
		ret.setColor( d_color );
		return ret;
	}
	
}
