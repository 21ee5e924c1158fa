package eltabex.legacy_2006_2.geom;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Various geometry conversion utilities.
 */
public class Util {

	
	/**
	 * Get the plane through the first three points of the quad as a Vector4d
	 * of the plane coefficients.
	 */
	public static Vector4d planeFromQuad(Quad quad) {
			
		// The plane is a·x+b·y+c·z+d=0, and each of a, b, c is the determinant with that
		// coordinate's column replaced by ones (Cramer's rule). For example, the points
		// (0,0,1),(1,0,1),(0,1,1) give (0,0,1,-1), the plane z=1. The names zPlaneMatrix and the
		// others do not match the coefficient each one yields.
		Matrix3d zPlaneMatrix = new Matrix3d( 
			1.0, quad.getPoint(0).y, quad.getPoint(0).z,
			1.0, quad.getPoint(1).y, quad.getPoint(1).z,
			1.0, quad.getPoint(2).y, quad.getPoint(2).z
		);					
		
		Matrix3d xPlaneMatrix = new Matrix3d(
			quad.getPoint(0).x, 1.0, quad.getPoint(0).z,
			quad.getPoint(1).x, 1.0, quad.getPoint(1).z,
			quad.getPoint(2).x, 1.0, quad.getPoint(2).z
		);
		
		Matrix3d yPlaneMatrix = new Matrix3d(
			quad.getPoint(0).x, quad.getPoint(0).y, 1.0,				
			quad.getPoint(1).x, quad.getPoint(1).y, 1.0,				
			quad.getPoint(2).x, quad.getPoint(2).y, 1.0
		);				
		
		// Create a 'd' matrix for the plane's offset from the origin.
		Matrix3d dPlaneMatrix =	new Matrix3d(				
			quad.getPoint(0).x, quad.getPoint(0).y, quad.getPoint(0).z,				
			quad.getPoint(1).x, quad.getPoint(1).y, quad.getPoint(1).z,				
			quad.getPoint(2).x, quad.getPoint(2).y, quad.getPoint(2).z
		);

		// If the three points are collinear, a, b and c all come out zero.
		return new  Vector4d(
			zPlaneMatrix.determinant(),	xPlaneMatrix.determinant(),				
			yPlaneMatrix.determinant(), -dPlaneMatrix.determinant()
		);
	}
	
		
	/**
	 * Convert a Point3D to a Point3d.
	 */
	public static Point3d convertPoint(Point3D from) { return new Point3d(from.x, from.y, from.z); }
	
	
	/** 
	 * Convert UnitDouble array into just an array of primitives, in the specified unit.
	 */
	public static double[] convertArray(UnitDouble[] uDoubleArray, Unit unit) {
		double[] doubleArray = new double[uDoubleArray.length];
		// A null element throws NullPointerException; an empty array gives an empty result.
		for (int i = 0; i < doubleArray.length; i++) {	doubleArray[i] = uDoubleArray[i].getValue(unit); }
		return doubleArray;
	}
	
	/**
	 * Convert an array of UnitPoint3D to an array of Point3d in the specified unit.
	 */
	public static Point3d[] convertArray(Unit unit, UnitPoint3D... points) {
		Point3d[] doubleArray = new Point3d[points.length];		
		for (int i = 0; i < doubleArray.length; i++) {
			doubleArray[i] = points[i].getPoint3dValue(unit);
		}		
		return doubleArray;
	}
	
	public static UnitPoint3D[] convertArray(Unit unit, Point3d... points) {		
		UnitPoint3D[] unitPoints = new UnitPoint3D[points.length];
		for (int i = 0; i < unitPoints.length; i++) {
			unitPoints[i] = new UnitPoint3D(points[i], unit);
		}		
		return unitPoints;
	}
	
	
	

}
