package eltabex.legacy_2006_2.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;

/**
 * A quadrilateral in 3D space, specified by 4 points.
 *  
 *  As a note, a Quad does not necessarily need to be exactly coplanar.
 */
public class Quad implements Serializable, Cloneable, Primitive {
	
	static final long serialVersionUID = 1L;
		

	/** Array of the points specifying the plane */
	private Point3d[] d_points;
	
	/** Normal vector. */
	private Vector3d d_normal;
	
	/** The props of the Quad */
	private PrimProps d_props = new PrimProps();
	
	
	/**
	 * Constructor to create a Quad from 12 doubles defining 4 points.
	 * Order of values is p0.x, p0.y, p0.z, p1.x, ..., p3.z.
	 * @param pairs an array of 12 doubles as described above.
	 */
	public Quad(double [] pairs, PrimProps pProps) { this(pairs, null, pProps); }
	public Quad(double [] pairs, Vector3d norm, PrimProps pProps) {
		if (pairs.length != 12) throw new IllegalArgumentException(
			"This Quad construction requires 12 coordinates (p0.x, p0.y, p0.z, p1.x, ..., p3.z)."
		);
		init(
			new Point3d[] {new Point3d(pairs[0] , pairs[1] , pairs[2]),
						   new Point3d(pairs[3] , pairs[4] , pairs[5]),
						   new Point3d(pairs[6] , pairs[7] , pairs[8]),
						   new Point3d(pairs[9] , pairs[10] , pairs[11])},
			norm, pProps
		);			
	}
	

	/**
	 * Construct Quad with 4 Point3d representing each point, in 4 different args p0->p3.
	 * The order of the points is as in Prism's getFace()
	 */
	public Quad(Point3d p0, Point3d p1, Point3d p2, Point3d p3, PrimProps pProps) {
		init(new Point3d[] {p0, p1, p2, p3}, null, pProps);
	}
	
	/**
	 * Construct Quad with 4 Point3d representing each point, in 4 different args p0->p3.
	 * The order of the points is as in Prism's getFace()
	 * Optionally can specify normal as well, it will not be calced internally but assumed to be
	 * correct.
	 */
	public Quad(Point3d p0, Point3d p1, Point3d p2, Point3d p3, Vector3d normal, PrimProps pProps) {		
		init(new Point3d[] {p0, p1, p2, p3}, normal, pProps);
	}

	
	/** Construct a new Quad with a Point3d array of 4 points.
	 *  Order is as in Prism's getFace().*/
	public Quad(Point3d[] points, PrimProps pProps) { init(points, null, pProps); }
	
	/** Construct a new Quad with a Point3d array of 4 points, and a normal pre-specified
	 *  Order is as in Prism's getFace().*/
	public Quad(Point3d[] points, Vector3d normal, PrimProps pProps) { init(points, normal, pProps); }

	

	
	
	/**
	 * Shared Constructor helper 
	 * @throws IllegalArgumentException  if the array does not hold exactly 4 points.
	 */
	private void init(Point3d[] points, Vector3d normal, PrimProps props) {
		
		if (points.length != 4) throw new IllegalArgumentException("Quad must have 4 points.");
		
		this.d_points = points;
		// Only points 0-2 are used, so for a non-planar quad the normal describes just that
		// triangle. A normal that is passed in is not checked.
		this.d_normal = (normal != null) ? normal : Geometry.calcNormal(points[0], points[1], points[2]);
		
		this.d_props = props;
	}
		
	
	/**
	 * Extract the 3D point information from a legacy quad and format it for use in
	 * a Quad.
	 * 
	 * 		     4+--------+3  
     *                   /        /   
     *                  /        /    
     *               1+--------+2     
	 */	
	public static Quad fromLegacy(eltabex.legacy_2006_2.legacy.v17.Quad lQuad) {
		Point3d[] points = new Point3d[4];
		Point3D point;
		final int NUM_POINTS = 4;
		for (int a = 0; a < NUM_POINTS; a++ ) {
			point = lQuad.getPoint(a);
			points[a] = new Point3d(point.x, point.y, point.z);
		}
		return new Quad(points, new PrimProps(null, lQuad.getColor()));
	}
	
	
		
	/**
	 * Two quads are equal when they list the same points in the same cyclic order from any
	 * starting point; the reversed winding is not equal. Props and normal are ignored, and
	 * hashCode is not overridden.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Quad)) return false;
		Quad quad = (Quad)obj;
		
		Point3d p0 = getPoint(0);
		
		int q;
		// Only the first match of point 0 is tried, so quads that repeat a point may compare
		// unequal.
		for (q = 0; (q < 4) && (!p0.equals(quad.getPoint(q))); q++) {  /* noop */ }
		if (q >= 4) return false;  // No point found
		int startP = q;
		
		int qp;
		for (q = 1; q < 4; q++) {
			qp = (q + startP) % 4;
			if (!getPoint(q).equals(quad.getPoint(qp))) return false;
		}		
		return true;
	}
	
	
	/** Get the normal vector */
	public Vector3d getNormal() { return d_normal; }
	
	/** True if all 4 of the z values are equal */
	public boolean isParallelZ() {
		return		(getPoint(0).z == getPoint(1).z) &&
					(getPoint(0).z == getPoint(2).z) &&
					(getPoint(0).z == getPoint(3).z);
	}
	
	/** True if all 4 of the x values are equal */
	public boolean isParallelX() {
		return		(getPoint(0).x == getPoint(1).x) &&
					(getPoint(0).x == getPoint(2).x) &&
					(getPoint(0).x == getPoint(3).x);
	}
	
	/** True if all 4 of the y values are equal */
	public boolean isParallelY() {
		return		(getPoint(0).y == getPoint(1).y) &&
					(getPoint(0).y == getPoint(2).y) &&
					(getPoint(0).y == getPoint(3).y);
	}
	

	/** Return the specified point (0 indexed!) */
	public Point3d getPoint(int index) { return d_points[index]; }
	
	/**
	 * This returns the internal array itself, so writes through it skip the normal update done in
	 * setPoints().
	 */
	public Point3d[] getPoints() { return d_points; }

	
	public void setPoints(Point3d[] newPoints) { 
		d_points = newPoints;
		// newPoints must hold at least 3 points; its length is not checked here.
		d_normal = Geometry.calcNormal(d_points[0], d_points[1], d_points[2]);			
	}
	
	public PrimProps getProps() { return d_props; }

	public void setProps(PrimProps props) { this.d_props = props; }
	

	public void translate(double dX, double dY, double dZ) {
		for (int a = 0; a < d_points.length; a++) {
			d_points[a].x += dX;
			d_points[a].y += dY;
			d_points[a].z += dZ;
		}
	}
	
	
	/** Flip the orientation by swapping the points p1 and p3; this does not 
	 *  modify other properties, such as the Quad's color fill, etc. */
	public void flipNormal() {
		
		// Swapping points 1 and 3 reverses the winding order, so d_normal is reversed too.
		Point3d dummyPoint = d_points[1];
		d_points[1] = d_points[3];
		d_points[3] = dummyPoint;
		if (d_normal != null) {
			d_normal = new Vector3d(d_normal);
			d_normal.negate();
		}
	}	

	
	
	/**
	 * Points 0 and 2 are taken as the opposite corners of an axis-aligned rectangle, and the box
	 * grows by depth/2 on each side of its plane. For example, a quad at z=2 with depth 1 spans z
	 * from 1.5 to 2.5. If the quad is not parallel to an axis plane, nothing is grown.
	 */
	public Prism extrudeAlongNormal(double depth) {
		double depthOffset = depth * 0.5;
		double xMin, xMax, yMin, yMax, zMin, zMax;		
		xMin = d_points[0].x; xMax = d_points[2].x;		
		yMin = d_points[0].y; yMax = d_points[2].y;
		zMin = d_points[0].z; zMax = d_points[2].z;		
		
		if (isParallelX()) {
			xMin -= depthOffset;
			xMax += depthOffset;
		} else if (isParallelY()) {
			yMin -= depthOffset;
			yMax += depthOffset;
		} else if (isParallelZ()) {
			zMin -= depthOffset;
			zMax += depthOffset;
		}		
		return new Prism(xMin, xMax, yMin, yMax, zMin, zMax);
	}
	
	@Override
	public Object clone() {
		Quad clone;
		try {
			clone = (Quad) super.clone();
			// Deep-copy the points, the normal and the props.
			clone.d_points = new Point3d[] {
				new Point3d(d_points[0].x, d_points[0].y, d_points[0].z),
				new Point3d(d_points[1].x, d_points[1].y, d_points[1].z),
				new Point3d(d_points[2].x, d_points[2].y, d_points[2].z),
				new Point3d(d_points[3].x, d_points[3].y, d_points[3].z)
			};
			
			// This throws NullPointerException if d_normal is null, which can happen when
			// Geometry.calcNormal returns null.
			clone.d_normal = (Vector3d)d_normal.clone();
			clone.d_props = (d_props != null)? (PrimProps)d_props.clone() : null;  
			return clone;
		} catch (CloneNotSupportedException e) {
			assert false;
		}	
		return null;
	}
	

}
