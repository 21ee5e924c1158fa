/*
 * Represents an axis-aligned box as eight corner points, with an optional colour for each face.
 * Corners 0–3 lie on the min-z plane in the order (minX,minY), (maxX,minY), (maxX,maxY),
 * (minX,maxY), and corners 4–7 repeat that order on the max-z plane. getFace and the static
 * getFaceForBox map face numbers 0–5 (min x, max x, min y, max y, min z, max z) to quads over
 * those corners in the same vertex order. Colours are set as one or six, and getFace copies them
 * onto the quads it builds.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class Prism implements Serializable, Cloneable {
	
	static final long serialVersionUID = 1L;

	/**
	 * Each constructor leaves exactly eight entries; the faces and translate read them by index.
	 */
	private Point3D[] d_points;
	/**
	 * Null until setColor or setColors is called; after that it holds six entries indexed by face
	 * number.
	 */
	private Color[]   d_colors;
	
	/**
	 * Used only by clone, which then fills the eight empty slots itself.
	 */
	private Prism() {
		d_points = new Point3D[8];
	}
	
	public Prism(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
		d_points = new Point3D[8];
		d_points[0] = new Point3D( minX, minY, minZ );
		d_points[1] = new Point3D( maxX, minY, minZ );
		d_points[2] = new Point3D( maxX, maxY, minZ );
		d_points[3] = new Point3D( minX, maxY, minZ );
		d_points[4] = new Point3D( minX, minY, maxZ );
		d_points[5] = new Point3D( maxX, minY, maxZ );
		d_points[6] = new Point3D( maxX, maxY, maxZ );
		d_points[7] = new Point3D( minX, maxY, maxZ );
	}
	
	public Prism( Point3D min, Point3D max ) {
		this( min.x, max.x,
			  min.y, max.y,
			  min.z, max.z );
	}
	
	/**
	 * Keeps the caller's array, not a copy, so later changes to the array or its points move this
	 * prism's corners.
	 */
	public Prism( Point3D[] points ) {
		if( points.length != 8 )
			throw new IllegalArgumentException( "Array must have 8 points." );
		d_points = points;
	}
	
	public Object clone() {
		Prism that = new Prism();
		for( int i = 0; i < 8; i++ ) {
			// New Point3D objects let the copy be translated without moving the original; Color is
			// immutable, so copying the array's references is enough.
			that.d_points[i] = new Point3D( d_points[i].x, d_points[i].y, d_points[i].z );
		}
		if( d_colors != null ) {
			that.d_colors = new Color[d_colors.length];
			System.arraycopy( d_colors, 0, that.d_colors, 0, d_colors.length );
		}
		return( that );
	}
	
	public boolean equals(Object oThat) {
		if( !(oThat instanceof Prism )) return( false );
		// Compares corners element by element with Point3D.equals, and colours likewise; two
		// uncoloured prisms both hold null, which Arrays.equals treats as equal.
		return( Arrays.equals( d_points, ((Prism)oThat).d_points ) &&
				Arrays.equals( d_colors, ((Prism)oThat).d_colors ));
	}
	
	/**
	 * Moves the Point3D objects in place, so quads returned by getFace move with them.
	 */
	public void translate(double xInc, double yInc, double zInc) {
		for (int index = 0; index < d_points.length; index++) {
			d_points[index].x += xInc;
			d_points[index].y += yInc;
			d_points[index].z += zInc;
		}
	}
	
	public void mirror(int dim, UnitDouble pos) {
		// TODO: Implement
	}
	
	public Point3D getPoint(int pt) {
		return( d_points[pt] );
	}
	
	/**
	 * Throws if no colours were set, because d_colors is still null.
	 */
	public Color getColor(int face) {
		return( d_colors[face] );
	}
	
	public void setColor(Color color) {
		setColors( new Color[]{color, color, color, color, color, color} );
	}
	
	public void setColors(Color[] colors) {
		if (colors.length != 6)
			throw new IllegalArgumentException();
		d_colors = colors;
	}
	
	/**
	 * The returned quads hold this prism's own Point3D objects, so translating a face also moves
	 * the prism. Each face is wound so its normal points outward when min < max: face 5 of the
	 * unit cube is (0,0,1),(1,0,1),(1,1,1),(0,1,1), and Quad.getNormal gives (0,0,1). Numbers
	 * outside 0–5 give null.
	 */
	public Quad getFace(int face) {
		Quad ret;
		
		switch (face) {
		case 0:
			ret = new Quad(getPoint(3),getPoint(0),getPoint(4),getPoint(7));
			break;
		case 1:
			ret = new Quad(getPoint(1),getPoint(2),getPoint(6),getPoint(5));
			break;
		case 2:
			ret = new Quad(getPoint(0),getPoint(1),getPoint(5),getPoint(4));
			break;
		case 3:
			ret = new Quad(getPoint(2),getPoint(3),getPoint(7),getPoint(6));
			break;
		case 4:
			ret = new Quad(getPoint(3),getPoint(2),getPoint(1),getPoint(0));
			break;
		case 5:
			ret = new Quad(getPoint(4),getPoint(5),getPoint(6),getPoint(7));
			break;
		default:
			return null;
		}
		
		if (d_colors != null) {
			ret.setColor(d_colors[face]);
		}
		
		return ret;
	}
	
	/**
	 * Uses the same face numbers and vertex order as getFace, with corner0 as the min corner, but
	 * builds new points and sets no colour.
	 */
	public static Quad getFaceForBox(Point3D corner0, Point3D corner1, 
			int face) {
		
		Quad ret;
		
		switch (face) {
		case 0:
			ret = new Quad(
					new Point3D(corner0.x, corner1.y, corner0.z),
					new Point3D(corner0.x, corner0.y, corner0.z),
					new Point3D(corner0.x, corner0.y, corner1.z),
					new Point3D(corner0.x, corner1.y, corner1.z));
			break;
		case 1:
			ret = new Quad(
					new Point3D(corner1.x, corner0.y, corner0.z),
					new Point3D(corner1.x, corner1.y, corner0.z),
					new Point3D(corner1.x, corner1.y, corner1.z),
					new Point3D(corner1.x, corner0.y, corner1.z));
			break;
		case 2:
			ret = new Quad(
					new Point3D(corner0.x, corner0.y, corner0.z),
					new Point3D(corner1.x, corner0.y, corner0.z),
					new Point3D(corner1.x, corner0.y, corner1.z),
					new Point3D(corner0.x, corner0.y, corner1.z));
			break;
		case 3:
			ret = new Quad(
					new Point3D(corner1.x, corner1.y, corner0.z),
					new Point3D(corner0.x, corner1.y, corner0.z),
					new Point3D(corner0.x, corner1.y, corner1.z),
					new Point3D(corner1.x, corner1.y, corner1.z));
			break;
		case 4:
			ret = new Quad(
					new Point3D(corner0.x, corner1.y, corner0.z),
					new Point3D(corner1.x, corner1.y, corner0.z),
					new Point3D(corner1.x, corner0.y, corner0.z),
					new Point3D(corner0.x, corner0.y, corner0.z));
			break;
		case 5:
			ret = new Quad(
					new Point3D(corner0.x, corner0.y, corner1.z),
					new Point3D(corner1.x, corner0.y, corner1.z),
					new Point3D(corner1.x, corner1.y, corner1.z),
					new Point3D(corner0.x, corner1.y, corner1.z));
			break;
		default:
			return null;
		}
		
		return ret;
		
	}
	
}
