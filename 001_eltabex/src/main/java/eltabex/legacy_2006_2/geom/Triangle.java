package eltabex.legacy_2006_2.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A 3D Triangle.
 */
public class Triangle implements Primitive {
	
	/** Points are in order, with a righthand rule defining the normal vector. */
	private Point3d[] points;
	
	/** Normal vector. */
	private Vector3d normal;
	
	/** The surface's properties */
	private PrimProps props;
	
	
	
	public Triangle(Point3d[] points, Vector3d normal, PrimProps props) {
		// The length is checked only with assertions enabled, and the array is kept, not copied.
		assert points.length == 3;
		this.points = points;
		this.props = props;
		
		// Calculate the normal vector if it's null.
		if (normal == null) {
			this.normal = Geometry.calcNormal(points[0], points[1], points[2]);
		} else {
			this.normal = normal;
		}		
	}
	
	/** Construct a triangle without a normal vector.  This will be calculated internally. */
	public Triangle(Point3d[] points, PrimProps props) {	
		this(points, null, props);		
	}

	
	/** 
	 * Construct a triangle without a normal vector.  This will be calculated internally.
	 */
	public Triangle(Point3d p0, Point3d p1, Point3d p2, PrimProps props) {
		this(p0, p1, p2, null, props);		
	}
		
	/** 
	 * As above, with the ability to pass in a pre-calculated normal vector.
	 */
	public Triangle(Point3d p0, Point3d p1, Point3d p2, Vector3d normal, PrimProps props) {
		this(new Point3d[] {p0, p1, p2}, normal, props);
	}

	
	
	
	/** Get number of points */
	public int getNumPoints() { return 3; }

	/** Get a point of the triangle, either 0, 1, or 2 */
	public Point3d getPoint(int idx) {
		assert (idx < 3) && (idx >= 0);
		return points[idx];
	}
	
	
	/**
	 * This returns the internal array, not a copy.
	 */
	public Point3d[] getPoints() { return points; }
	
	/** Get the props. */
	public PrimProps getProps() { return props; }
	
	/** Set the props */
	public void setProps(PrimProps newProps) { props = newProps; }	
	
	
	/** Get the normal vector. */
	public Vector3d getNormal() { return normal; }
	

}
