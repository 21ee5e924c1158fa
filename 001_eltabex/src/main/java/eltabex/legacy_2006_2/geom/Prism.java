package eltabex.legacy_2006_2.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.BoundingBox3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A Prism represents a 6-sided box.  The Prism is represented internally by an
 * array of 8 corner points.
 */
public class Prism implements Serializable, Cloneable {
	
	static final long serialVersionUID = 1L;
	
	/** True if the faces of the prism are parallel to the coordinate planes */
	boolean d_axisAligned;
	
	/** The 8 corners of the prism */
	private Point3d[] d_points;
	
	
	/** 
	 * The materials of the prism, one per face, indexed as the faces in getFace().
	 */
	private Material[] d_materials;
	
	
	/** The color of prim.  Can be accessed from PrimProps instead */
	private Color d_color;
	
	
	
	/**
	 * Only clone() uses this; it leaves all 8 slots null, for the caller to fill, and
	 * d_axisAligned false.
	 */
	private Prism() {
		d_points = new Point3d[8];
	}
	
	
	
	/**
	 * Construct an axis-aligned prism.  Just use the x,y,z min and max values.
	 */
	public Prism(double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
		
		d_points = new Point3d[8];
		
		// Pull all values from the axis-aligned bounding-box.
		d_points[0] = new Point3d(xMin, yMin, zMin);
		d_points[1] = new Point3d(xMax, yMin, zMin);
		d_points[2] = new Point3d(xMax, yMax, zMin);
		d_points[3] = new Point3d(xMin, yMax, zMin);
		d_points[4] = new Point3d(xMin, yMin, zMax);				
		d_points[5] = new Point3d(xMax, yMin, zMax);
		d_points[6] = new Point3d(xMax, yMax, zMax);
		d_points[7] = new Point3d(xMin, yMax, zMax);
		
		// We know this box is axis-aligned.
		d_axisAligned = true;
	}
	
	
	/**
	 * Construct an arbitrarily oriented prism from its 8 corners.
	 * 
	 * @param points The 8 corners of the prism
	 */
	public Prism(Point3d[] points) {
		if(points.length != 8) throw new IllegalArgumentException("Array must have 8 points.");		
		// The array is kept, not copied, so later changes to the caller's points move this prism.
		// Corner order must match the axis-aligned constructor for getFace() to return the faces
		// its comments name.
		this.d_points = points;		
		// This isn't necessarily axis-aligned.
		d_axisAligned = false;
	}
	
	/**
	 * Construct an axis-aligned prism.  Just use the x,y,z min and max values.
	 */
	public Prism(Point3D min, Point3D max) {
		this(min.x, max.x, min.y, max.y, min.z, max.z);
	}
	
	

	
	
	/**
	 * Construct from a legacy Prism.  Gets the points, and creates a min-to-max range of values that
	 * then passes into the constructor
	 */
	public static Prism fromLegacy(eltabex.legacy_2006_2.legacy.v17.Prism lPrism) {
		// Only the bounding box of the 8 legacy corners is kept, so a rotated legacy prism becomes
		// the larger axis-aligned box that encloses it.
		BoundingBox3D box = new BoundingBox3D();	  // Easy way to get axis-aligned stats
		Point3D point;
		for (int a = 0; a < 8; a++) {
			point = lPrism.getPoint(a);
			box.add(new Point3d(point.x, point.y, point.z));				
		}		
		return new Prism(box.getMin().x, box.getMax().x, box.getMin().y, box.getMax().y, box.getMin().z, box.getMax().z);
	}
	
	
	
	@Override public Object clone() {
		// The copy is made with the private constructor, so d_axisAligned is never carried over
		// and is false on every clone; getFace() on a clone then has the Quad compute each normal.
		// Color is not copied either.
		Prism newPrism = new Prism();
		for (int a = 0; a < 8; a++) { newPrism.d_points[a] = new Point3d(d_points[a].x, d_points[a].y, d_points[a].z); }		
		if (d_materials != null) {
			newPrism.d_materials = new Material[d_materials.length]; 
			// The array is new, but the Material objects in it are shared with the original.
			System.arraycopy(d_materials, 0, newPrism.d_materials, 0, d_materials.length); }

		return newPrism; 
	}
	
	
	@Override public boolean equals(Object other) {
		if (!(other instanceof Prism)) return false;
		// Corners are compared by coordinates in index order, so two equal boxes whose corners are
		// numbered differently are not equal. Color and d_axisAligned are ignored. hashCode is not
		// overridden.
		return 		(Arrays.equals(d_points, ((Prism)other).d_points)) &&
					(Arrays.equals(d_materials, ((Prism)other).d_materials));				
	}
	
	
	public void translate(double dX, double dY, double dZ) {
		for (int a = 0; a < d_points.length; a++) {
			d_points[a].x += dX;
			d_points[a].y += dY;
			d_points[a].z += dZ;
		}
	}
	
	public void mirror(int axisIdx, UnitDouble axisOrigin) {	
	
	}
	
	
	
	public Point3d getPoint(int index) { return d_points[index]; }
	
	/**
	 * Throws NullPointerException until setMaterial or setMaterials has been called.
	 */
	public Material getMaterial(int index) { return d_materials[index]; }	
	
	
	/** Set a Material for all sides */
	public void setMaterial(Material mat) {
		setMaterials(new Material[] {mat, mat, mat, mat, mat, mat});		
	}
	
	/** 
	 * Set the materials of the prism.  
	 * @param mats Material array of length 6, one per face, indexed as the faces in getFace().
	 */
	public void setMaterials(Material[] mats) { 
		if (mats.length != 6) throw new IllegalArgumentException();
		// The array is kept, not copied.
		d_materials = mats; 
	}
	
	
	public void setColor(Color color) { this.d_color = color; }
	public Color getColor() { return d_color; }
	
	
	
	
	
	/**
	 * Get a Quad representing a face of this prism.  For an axis-aligned
	 * prism, faces 0 to 5 have the normals -x,+x,-y,+y,-z,+z; otherwise the
	 * normal is calculated by the Quad.  Returns null for any other index.
	 */
	public Quad getFace(int index) { 
		
		PrimProps primProps = new PrimProps();
		// d_materials[index] is read before the switch, so an index outside 0-5 throws here once
		// materials are set, instead of reaching the null default.
		if (d_materials != null) primProps.setMaterial(d_materials[index]);
		primProps.setColor(getColor());
		
		// Null unless axis-aligned; Quad then works out the normal from its first three points.
		Vector3d normal = Prism.getNormal(d_axisAligned, index);
		
		Quad quad = null;
		switch(index) {
		
		// Face pointing in -x direction.
		case 0: 
			// Each face lists its corners counter-clockwise as seen from outside, so the first
			// three points give an outward normal. For example, face 5 uses 4,5,6, which gives +z.
			quad = new Quad(this.getPoint(3), this.getPoint(0), this.getPoint(4), this.getPoint(7), normal,	primProps);
			break;
			
		// Face pointing in +x direction.
		case 1:
			quad = new Quad(this.getPoint(1),this.getPoint(2),this.getPoint(6),this.getPoint(5), normal, 		primProps);			
			break;
					
		// Face pointing in -y direction.
		case 2:
			quad = new Quad(this.getPoint(0),this.getPoint(1),this.getPoint(5),this.getPoint(4), normal,		primProps);			
			break;
			
		// Face pointing in +y direction.
		case 3:
			quad = new Quad(this.getPoint(2),this.getPoint(3),this.getPoint(7),this.getPoint(6), normal, 		primProps);			
			break;
			
		// Face pointing in -z direction.
		case 4:
			quad = new Quad(this.getPoint(3),this.getPoint(2),this.getPoint(1),this.getPoint(0), normal, 		primProps);
			break;
			
			
		// Face pointing in +z direction.
		case 5:		
			quad = new Quad(this.getPoint(4),this.getPoint(5),this.getPoint(6),this.getPoint(7), normal, 		primProps);
			break;
		
		default:
			return null;
		}
		
		return quad;
	}
	
	
	/**
	 * Get the face of an axis-aligned prism.
	 */
	public static Quad getFaceForBox(Point3D min, Point3D max, int index, PrimProps pProps) { 
		
		Vector3d normal = Prism.getNormal(true, index);				
		Quad quad = null;
		switch (index) {
		
		// Face pointing in -x direction.
		case 0: 
			// Corner order matches getFace() on a box built from the same min and max, so both
			// give equal Quads.
			quad = new Quad(new Point3d(min.x, max.y, min.z),	new Point3d(min.x, min.y, min.z), new Point3d(min.x, min.y, max.z), new Point3d(min.x, max.y, max.z), normal, pProps);			
			break;
			
		// Face pointing in +x direction.
		case 1:
			quad = new Quad(new Point3d(max.x, min.y, min.z), new Point3d(max.x, max.y, min.z), new Point3d(max.x, max.y, max.z), new Point3d(max.x, min.y, max.z), normal, pProps);			
			break;
					
		// Face pointing in -y direction.
		case 2:
			quad = new Quad(new Point3d(min.x, min.y, min.z),	new Point3d(max.x, min.y, min.z), new Point3d(max.x, min.y, max.z), new Point3d(min.x, min.y, max.z), normal, pProps);						
			break;
			
		// Face pointing in +y direction.
		case 3:
			quad = new Quad(new Point3d(max.x, max.y, min.z),	new Point3d(min.x, max.y, min.z), new Point3d(min.x, max.y, max.z), new Point3d(max.x, max.y, max.z), normal, pProps);						
			break;
			
		// Face pointing in -z direction.
		case 4:
			quad = new Quad(new Point3d(min.x, max.y, min.z),	new Point3d(max.x, max.y, min.z), new Point3d(max.x, min.y, min.z), new Point3d(min.x, min.y, min.z), normal, pProps);						
			break;			
			
		// Face pointing in +z direction.
		case 5:		
			quad = new Quad(new Point3d(min.x, min.y, max.z), new Point3d(max.x, min.y, max.z), new Point3d(max.x, max.y, max.z), new Point3d(min.x, max.y, max.z), normal, pProps);			
			break;	
		
		default:
			return null;
		}				
		return quad;
	}
	
	
	
	/** Get the normal of a particular face
	 *  @param isAxisAligned Whether or not the prism is aligned with the coordinate axes;
	 *  if not, null is returned. */
	private static Vector3d getNormal(boolean isAxisAligned, int index) {
		if (!isAxisAligned) return null;
		switch (index) {			
			case 0: return Geometry.VEC3D_XNEG;
			case 1: return Geometry.VEC3D_XPOS;
			case 2: return Geometry.VEC3D_YNEG;
			case 3: return Geometry.VEC3D_YPOS;
			case 4: return Geometry.VEC3D_ZNEG;
			case 5: return Geometry.VEC3D_ZPOS; 
		}				
		return null;
	}

}
