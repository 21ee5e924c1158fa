package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * Utility methods for multi-loop polygons.
 */
public class PolyUtil {
	
	/**
	 * Creates a Triangle, Quad or NGon depending on the number of points.
	 */
	static public IPolygon newPoly(Point3d[] points) {
		if(points.length == 3) 
			return new Triangle(points[0], points[1], points[2]);
		if(points.length == 4)
			return new Quad(points[0], points[1], points[2], points[3]);
		return new NGon(points);
	}
	
	/**
	 * Creates a GeneralPoly when more than one loop offset is given, otherwise a simple polygon.
	 */
	static public IPolygon newPoly(Point3d[] points, int[] reuses) {
		if(reuses.length <= 1)
			return newPoly(points);
		return new GeneralPoly(points, reuses);
	}
	

	/**
	 * Creates the most appropriate Polygon for provided loops. 
	 * @param loops this array is not copied so do not change it.
	 */
	static public IPolygon newPoly(Point3d[][] loops) {
		if(loops.length == 0)
			return new NGon();
		if(loops.length == 1)
			return newPoly(loops[0]);
		return new GeneralPoly(loops);
	}
	
	/**
	 * Simplifies check for equality of two poygons.  Checks number of 
	 * loops and length of each loop.  Requires exactly same points in same order
	 * but can ignore starting index of points.  Checks first point of
	 * each loop, then works from there.
	 */
	static public boolean polysEqual(IPolygon A, IPolygon B) {
		
		final int numLoops = A.getNumLoops();
		if(numLoops != B.getNumLoops()) return false;
		
		for(int i = 0; i < numLoops; i++) {
			final int sz = A.getNumPoints(i);
			if(sz != B.getNumPoints(i)) return false;
			// This returns for the whole polygon, so loops after an empty loop are never compared.
			if(sz == 0) return true;
			
			//find first point in B
			int bi = -1;
			final Point3d p0 = A.getPoint(i, 0);
			for(int bii = 0; bii < sz; bii++)
				if(p0.equals(B.getPoint(i, bii))) {
					bi = bii;
					break;
				}
			// A's first point is absent from B, so no rotation of B can match this loop.
			if(bi == -1) return false;
			
			// Start comparing A's second point against the point after B's match, wrapping at sz
			// so a match near B's end still walks the whole loop.
			bi = (bi + 1) % sz;
			for(int k = 1; k < sz; k++) {
				if(!A.getPoint(i, k).equals(B.getPoint(i, bi)))
					return false;
				bi = (bi + 1) % sz;
			}
		}
		
		return true;
	} 
	
	/**
	 * Appends a closed polyline for each loop to list.  Does not 
	 * cap the open end of any loops.
	 */
	static public void getBoundary(List<ICurve> list, IPolygon poly) {
		//iterate all loops
		for(int i = 0; i < poly.getNumLoops(); i++) {
			// One extra slot repeats the first point, so a loop of n points becomes a polyline of
			// n + 1 points and n segments.
			Point3d[] points = new Point3d[poly.getNumPoints(i) + 1];
			//get all points in loop
			for(int pni = 0; pni < points.length - 1; pni++)
				points[pni] = poly.getPoint(i, pni); 
			//make sure loop is closed
			points[points.length - 1] = points[0];
			//construct polyline for loop
			list.add(new PolyLine(points));
		}
	}
	
	/**
	 * Provides array of all points in all loops.
	 */
	static public Point3d[] getAllVerts(IPolygon poly) {
		if(poly instanceof NGon)
			return ((NGon) poly).points;
		if(poly instanceof GeneralPoly)
			return ((GeneralPoly) poly).points;
		
		// Total point count over all loops, for example loops of 4 and 3 points give an array of
		// 7.
		int sz = 0;
		for(int i = 0; i < poly.getNumLoops(); i++)
			sz += poly.getNumPoints(i);
		
		int vi = 0;
		Point3d[] v = new Point3d[sz];
		for(int i = 0; i < poly.getNumLoops(); i++) {
			int numPoints = poly.getNumPoints(i);
			for(int k = 0; k < numPoints; k++)
				v[vi++] = poly.getPoint(i, k);
		}
		return v;
	}
	
	/**
	 * Helper method for converting points to more general list of lists version.
	 * Do not modify returned value - may not have copied points.
	 */
	static public Point3d[][] getLoops(IPolygon poly) {
		//shortcut
		if(poly instanceof NGon)
			return new Point3d[][] {((NGon) poly).points};
		
		Point3d[][] loops = new Point3d[poly.getNumLoops()][];
		
		//copy each loop into array if necessary
		for(int loopi = 0; loopi < loops.length; loopi++) {
			Point3d[] loopp = new Point3d[poly.getNumPoints(loopi)];
			for(int i = 0; i < loopp.length; i++)
				loopp[i] = poly.getPoint(loopi, i);
			loops[loopi] = loopp;
		}
		
		return loops;
	}
	
	/**
	 * Returns start index of each loop in concatenated list of points. 
	 */
	static public int[] getLoopOffsets(IPolygon poly) {
		int[] offsets = new int[poly.getNumLoops()];
		int o = 0;
		for(int i = 0; i < offsets.length; i++) {
			// Each offset is the running total before adding this loop, for example loop sizes 4,
			// 3, 5 give offsets 0, 4, 7.
			offsets[i] = o;
			o += poly.getNumPoints(i);
		}
		return offsets;
	}
	
	/**
	 * Dummy method - always returns true. 
	 */
	static public boolean intersectsBox(IPolygon p, IIsectFilter filter, Box3d box){
		return true;
	}
	/**
	 * Picks intersections and nearby points on faces.
	 */
	static public void pickPoints(IPolygon p, IIsectCollector result, 
			IIsectFilter filter, Object owner, Point3d linePoint0, Point3d linePoint1, 
			Vector3d rayUnitVector, ITest<AABox> localSpaceSubTest) throws HaltException {

		if(filter.acceptGeomType(GeomType.FACE)) {
			Point3d faceIsect = getFaceIsect(p, owner, linePoint0, linePoint1, rayUnitVector);
			if( faceIsect != null)
				result.add(owner, faceIsect, GeomType.FACE);
		}
		
		if(filter.acceptGeomType(GeomType.FACE_VERTEX))
			getFaceVertices(p, owner, result);

		if(filter.acceptGeomType(GeomType.FACE_EDGE))
			getClosestToEdges(p, owner, result, linePoint0, linePoint1, rayUnitVector);
	}
	
	static private void getFaceVertices(IPolygon p, Object owner, IIsectCollector result) throws HaltException {
		final int numLoops = p.getNumLoops();
		for(int li = 0; li < numLoops; li++) {
			final int numPoints = p.getNumPoints(li);
			for(int pi = 0; pi < numPoints; pi++)
				result.add(owner, p.getPoint(li, pi), GeomType.FACE_VERTEX);
		}
	}
	
	static private void getClosestToEdges(IPolygon p, Object owner, IIsectCollector result, 
			Point3d linePoint0, Point3d linePoint1, Vector3d rayUnitVector) throws HaltException {
		Point3d nearestPoint = new Point3d();
		
		final int numLoops = p.getNumLoops();
		for(int li = 0; li < numLoops; li++) {
			final int numPoints = p.getNumPoints(li);
			if(numPoints == 0) continue;
			Point3d lastPoint = p.getPoint(li, 0);
			// Running pi up to numPoints and taking it modulo numPoints also tests the closing
			// edge from the last point back to the first.
			for(int pi = 1; pi <= numPoints; pi++) {
				Point3d nextPoint = p.getPoint(li, pi % numPoints);
				
				if(Inter3D.lineLineSegProximity(null, nearestPoint, linePoint0, rayUnitVector, lastPoint, nextPoint))
					result.add(owner, new Point3d(nearestPoint), GeomType.FACE_EDGE);
		
				lastPoint = nextPoint;
			}
		}
	}
	
	static private Point3d getFaceIsect(IPolygon p, Object owner, Point3d linePoint0, Point3d linePoint1, Vector3d rayUnitVector) {
		Plane3d plane = getPlane(p);
		// An invalid plane, such as one built from a zero normal, gives no face hit.
		if(!plane.isValid())
			return null;
		
		Point3d planeIsect = Inter3D.lineSegPlaneIntersection(linePoint0, linePoint1, plane, 1.0E-6);
		if(planeIsect == null)
			return null;
		// Only points classified with a positive result count as a hit on the face.
		return p.classify(planeIsect, 1.0E-6).positive ? planeIsect : null;
	}
	
	/**
	 * @return  plane through the first point with the polygon normal, or the z=0 plane for an empty polygon.
	 */
	static public Plane3d getPlane(IPolygon poly) {
		// Both a loop and a first point are needed before a point can be read to anchor the plane.
		if(poly.getNumLoops() != 0 && poly.getNumPoints(0) != 0)
			return new Plane3d(poly.getNormal(), poly.getPoint(0, 0));
		return new Plane3d(0.0D, 0.0D, 1.0D, 0.0D);
	}

	/**
	 * Default implementation for multi-loop, tries to use duplicate simple-no-hole logic. 
	 */
	protected static IFace.PointClassify classify(IPolygon p, Point3d point, double tol) {
		if(p.getNumLoops() == 0 || p.getNumPoints(0) == 0) return IFace.PointClassify.OUTSIDE;
		//fast-path triangle
		if(p.getNumLoops() == 1 && p.getNumPoints(0) == 3) {
			return convert(Inter3D.classifyConvexPolyPoint(tol, point, 
					p.getPoint(0, 0), p.getPoint(0, 1), p.getPoint(0, 2)));
		}
		
		// The general test uses a fixed 1.0E-6 tolerance, not tol.
		return convert(Inter3D.classifySimplePolyPoint(1.0E-6, point, 
				new Plane3d(p.getNormal(), p.getPoint(0, 0)), PolyUtil.getLoops(p)));

	}
	
	private static IFace.PointClassify convert(Inter3D.PointClassify pc) {
		switch(pc) {
		case INSIDE:
			return IFace.PointClassify.INSIDE;
		case ON_BOUNDARY:
			return IFace.PointClassify.ON_BOUNDARY;
		// Any classification other than INSIDE or ON_BOUNDARY maps to OUTSIDE.
		default:
			return IFace.PointClassify.OUTSIDE;
		}
	}
}
