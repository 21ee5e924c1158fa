package eltabex.legacy_2006_2.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.BoundingBox3D;

/**
 * A utility class to hold geometry data.
 */
public class Geometry implements Serializable {

	static final long serialVersionUID = 1L;
	/**
	 * the primtive reps of the eltabex model
	 */
	private Collection<Quad> d_quads = new ArrayList<Quad>();
	
	private Collection<Triangle> d_tris = new ArrayList<Triangle>();
	
	private Collection<Line> d_lines = new ArrayList<Line>();

	private Collection<Point> d_points = new ArrayList<Point>();

	/*2:::::::::::::::::::::::::::::::::::::::::::::::: units :::::::::::::::::::::::2*/
	//-----------------------------------------------------
	/**
	 * the length unit type
	 */
	public static final Unit GEOM_LENGTH_UNIT = SI.METER;

	/**
	 * The angle unit type
	 */
	public static final Unit GEOM_ANGLE_UNIT = NonSI.DEGREE_ANGLE;

	/*2:::::::::::::::::::::::::::::::::::::::::::::::: gui constants :::::::::::::::::::::::2*/
	//-----------------------------------------------------
	
	public static final Tuple3d TUP3D_ZERO = new Point3d(0.0, 0.0, 0.0); 

	/*1********************************************************************/
	/*1                        Base Directions                           */
	/*1********************************************************************/

	/**
	 * positive unit x vector
	 */
	public static final Vector3d VEC3D_XPOS = new Vector3d(1.0, 0.0, 0.0);

	/**
	 * negative unit x vector
	 */
	public static final Vector3d VEC3D_XNEG = new Vector3d(-1.0, 0.0, 0.0);

	/**
	 * positive unit y vector
	 */
	public static final Vector3d VEC3D_YPOS = new Vector3d(0.0, 1.0, 0.0);

	/**
	 * negative unit y vector
	 */
	public static final Vector3d VEC3D_YNEG = new Vector3d(0.0, -1.0, 0.0);

	/**
	 * positive unit z vector
	 */
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0.0, 0.0, 1.0);

	/**
	 * negative unit z vector
	 */
	public static final Vector3d VEC3D_ZNEG = new Vector3d(0.0, 0.0, -1.0);
	
	/**
	 * positive unit x Point
	 */
	public static final Point3d PNT3D_XPOS = new Point3d(1.0, 0.0, 0.0);

	/**
	 * negative unit x Point
	 */
	public static final Point3d PNT3D_XNEG = new Point3d(-1.0, 0.0, 0.0);

	/**
	 * positive unit y Point
	 */
	public static final Point3d PNT3D_YPOS = new Point3d(0.0, 1.0, 0.0);

	/**
	 * negative unit y Point
	 */
	public static final Point3d PNT3D_YNEG = new Point3d(0.0, -1.0, 0.0);

	/**
	 * positive unit z Point
	 */
	public static final Point3d PNT3D_ZPOS = new Point3d(0.0, 0.0, 1.0);

	/**
	 * negative unit z Point
	 */
	public static final Point3d PNT3D_ZNEG = new Point3d(0.0, 0.0, -1.0);

	
	/**
	 * Adds the specified Prism.
	 */
	public void addPrism(final Prism prism) {
		// A prism is stored only as its six faces, as quads, so prism identity is lost.
		addQuadsFromPrism(prism);
	}

	/**
	 * Adds the specified Prisms.
	 */
	public void addPrisms(final Collection<Prism> prisms) {
		for (Prism prism : prisms) {
			addPrism(prism);
		}
	}
	
	/**
	 * Adds all the quads from the specified Prism.
	 */
	private void addQuadsFromPrism(final Prism prism) {
		// Assumes getFace accepts face indices 0 to 5.
		for (int i = 0; i < 6; i++) {
			addQuad(prism.getFace(i));
		}
	}
	
	/**
	 * Adds the specified Quad. 
	 */
	public void addQuad(final Quad quad) {
		d_quads.add(quad);
	}
	
	/**
	 * Adds the specified Quads. 
	 */
	public void addQuads(final Collection<Quad> quads) {
		for (Quad q : quads) {
			addQuad(q);
		}
	}
	
	/**
	 * Adds the specified Triangle. 
	 */
	public void addTriangle(final Triangle tri) {
		d_tris.add(tri);
	}
	
	/**
	 * Adds the specified Triangles. 
	 */
	public void addTriangles(final Collection<Triangle> tris) {
		for (Triangle tri : tris) {
			addTriangle(tri);
		}
	}
	
	/**
	 * Adds the specified Line. 
	 */
	public void addLine(final Line g) {
		d_lines.add(g);
	}
	
	/**
	 * Adds the specified Lines. 
	 */
	public void addLines(final Collection<Line> lines) {
		for (Line g : lines) {
			addLine(g);
		}
	}
	
	/**
	 * Adds the specified Point. 
	 */
	public void addPoint(final Point pt) {
		d_points.add(pt);
	}

	/**
	 * Adds the specified Points. 
	 */
	public void addPoints(final Collection<Point> pts) {
		// Adds in bulk with addAll, unlike the other bulk adders, which go through the single add
		// methods.
		d_points.addAll(pts);
	}

	/**
	 * Adds the specified Geometry. 
	 */
	public void addGeometry(final Geometry geo) {
		// Copies the element references, so primitives are shared with geo and not duplicated.
		d_quads.addAll(geo.getQuads());
		d_tris.addAll(geo.getTriangles());
		d_lines.addAll(geo.getLines());
		d_points.addAll(geo.getPoints());
	}

	/**
	 * Clears the geometry contained in this convertor.
	 */
	public void clear() {
		d_quads.clear();
		d_lines.clear();
		d_tris.clear();
		d_points.clear();
	}
	
	/**
	 * Gets the {@link Quad}s contained in this convertor.
	 */
	public Collection<Quad> getQuads() {
		return d_quads;
	}
	
	/**
	 * Gets the {@link Triangle}s contained in this convertor.
	 */
	public Collection<Triangle> getTriangles() {
		return d_tris;
	}
	
	/**
	 * Gets the {@link Line}s contained in this convertor.
	 */
	public Collection<Line> getLines() {
		return d_lines;
	}
	
	/**
	 * Gets the {@link Point}s contained in this convertor.
	 */
	public Collection<Point> getPoints() {
		return d_points;
	}
	
	/**
	 * @return the {@link BoundingBox3D} surrounding all the points
	 */
	public BoundingBox3D getBounds() {
		// With no primitives, the result is whatever an empty BoundingBox3D holds.
		BoundingBox3D bounds = new BoundingBox3D();
		
		addPoints(bounds, d_quads);
		addPoints(bounds, d_tris);
		addPoints(bounds, d_lines);
		addPoints(bounds, d_points);
		
		return bounds;
	}
	
	private void addPoints(BoundingBox3D bounds, final Collection<? extends Primitive> coll) {
		for (Primitive p : coll) {
			Point3d[] pnts = p.getPoints();
			
			for (Point3d pnt : pnts) bounds.add(pnt);
		}
	}
	
	/**
	 * @return the minimum point encapsulating all the points in the collection
	 */
	public Point3D getMinPoint() {
		BoundingBox3D bounds = new BoundingBox3D();
		
		addPointsForMin(bounds, d_quads);
		addPointsForMin(bounds, d_tris);
		addPointsForMin(bounds, d_lines);
		addPointsForMin(bounds, d_points);
		
		// Uses addForMin, so only the minimum corner is meaningful.
		return new Point3D(bounds.getMin());
	}
	
	/**
	 * @return the maximum point encapsulating all the points in the collection
	 */
	public Point3D getMaxPoint() {
		BoundingBox3D bounds = new BoundingBox3D();
		
		addPointsForMax(bounds, d_quads);
		addPointsForMax(bounds, d_tris);
		addPointsForMax(bounds, d_lines);
		addPointsForMax(bounds, d_points);
		
		return new Point3D(bounds.getMax());
	}
	
	private void addPointsForMin(BoundingBox3D bounds, final Collection<? extends Primitive> pnts) {
		for (Primitive p : pnts) {
			Point3d[] ps = p.getPoints();
			
			for (Point3d pnt : ps) bounds.addForMin(pnt);
		}
	}
	
	private void addPointsForMax(BoundingBox3D bounds, final Collection<? extends Primitive> pnts) {
		for (Primitive p : pnts) {
			Point3d[] ps = p.getPoints();
			
			for (Point3d pnt : ps) bounds.addForMax(pnt);
		}
	}
	
	/**
	 * Calculates the normal to the triangle made up of the points supplied
	 * 
	 * @param p1 point 1
	 * @param p2 point 2
	 * @param p3 point 3
	 * @return the normal of the planar shape of the points
	 */
	public static Vector3d calcNormal(Point3d p1, Point3d p2, Point3d p3) {
		// The normal is (p1-p2) x (p1-p3). For example, p1=(0,0,0), p2=(1,0,0), p3=(0,1,0) gives
		// (-1,0,0)x(0,-1,0) = (0,0,1).
		Vector3d vec1 = new Vector3d();
		vec1.sub(p1, p2);

		Vector3d vec2 = new Vector3d();
		vec2.sub(p1, p3);

		Vector3d normal = new Vector3d();
		normal.cross(vec1, vec2);
		// Collinear or repeated points give a zero cross product, and normalizing that yields NaN
		// components.
		normal.normalize();
		return normal;
	}
}
