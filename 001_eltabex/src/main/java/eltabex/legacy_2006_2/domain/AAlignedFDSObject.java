/*
 * Models a box whose edges run along the x, y and z axes, held as a minimum and a maximum corner
 * plus six faces, each with its own material. Scaling and rotation recompute the two corners.
 * Rotation also moves face materials through a quarter-turn lookup table so each material stays on
 * the same physical side. Corner and material setters fire domain events, and multi-step edits run
 * between pauseUpdates and resumeUpdates. For export, getInputRecords builds one input record with
 * the XB bounds, optional RGB colour, visibility flag and the shortest surface-ID form that fits,
 * then lets subclasses and the event records extend or replace it.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.PrimProps;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Base class for axis-aligned box objects with six faces.
 * Note: Should be cloneable.
 * 
 */
public abstract class AAlignedFDSObject extends AbstractFDSObject implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;

private UnitPoint3D d_minPoint, d_maxPoint;

/**
 * Face indices; they also serve as positions in d_faces, because the constructor adds faces in
 * this order, and as indices into FACE_NAMES and the rotation table.
 */
public static final byte
	MIN_X = 0,	
	MAX_X = 1,
	MIN_Y = 2,
	MAX_Y = 3,
	MIN_Z = 4,
	MAX_Z = 5;
public static final int NUM_FACES = 6;
	
private static final String FACE_NAMES[] = { "Min X", "Max X", "Min Y", "Max Y", "Min Z", "Max Z" };

/**
 * Axis indices for the first dimension of FACE_INDEX_ROT_LU; mirrorFaces and rotateFaces90 take
 * axis numbers in this same 0/1/2 scheme.
 */
private static final byte X = 0, Y = 1, Z = 2;
private static final int NUM_ROT_AXES = 3;
/**
 * For one 90° clockwise turn about an axis, maps each face index to the face that receives its
 * material. For example, about X the MIN_Y material moves to MIN_Z, and MIN_Z's moves to MAX_Y.
 * Each row cycles the four faces around that axis and leaves the axis's own two faces in place, so
 * four turns restore the original layout.
 */
private static final byte[][] FACE_INDEX_ROT_LU = new byte[NUM_ROT_AXES][NUM_FACES];

static {
	// support rotations in 90 degree increments
	FACE_INDEX_ROT_LU[X][MIN_X] = MIN_X;
	FACE_INDEX_ROT_LU[X][MAX_X] = MAX_X;
	FACE_INDEX_ROT_LU[X][MIN_Y] = MIN_Z;
	FACE_INDEX_ROT_LU[X][MAX_Y] = MAX_Z;
	FACE_INDEX_ROT_LU[X][MIN_Z] = MAX_Y;
	FACE_INDEX_ROT_LU[X][MAX_Z] = MIN_Y;
	FACE_INDEX_ROT_LU[Y][MIN_X] = MAX_Z;
	FACE_INDEX_ROT_LU[Y][MAX_X] = MIN_Z;
	FACE_INDEX_ROT_LU[Y][MIN_Y] = MIN_Y;
	FACE_INDEX_ROT_LU[Y][MAX_Y] = MAX_Y;
	FACE_INDEX_ROT_LU[Y][MIN_Z] = MIN_X;
	FACE_INDEX_ROT_LU[Y][MAX_Z] = MAX_X;
	FACE_INDEX_ROT_LU[Z][MIN_X] = MIN_Y;
	FACE_INDEX_ROT_LU[Z][MAX_X] = MAX_Y;
	FACE_INDEX_ROT_LU[Z][MIN_Y] = MAX_X;
	FACE_INDEX_ROT_LU[Z][MAX_Y] = MIN_X;
	FACE_INDEX_ROT_LU[Z][MIN_Z] = MIN_Z;
	FACE_INDEX_ROT_LU[Z][MAX_Z] = MAX_Z;
}

public AAlignedFDSObject(String name, Material facesMaterial) {
	this(new UnitPoint3D(0, 0, 0, SI.METER), 
		 new UnitPoint3D(0, 0, 0, SI.METER),
		 name,
		 facesMaterial);
}

public AAlignedFDSObject(
		UnitPoint3D minPoint,
		UnitPoint3D maxPoint,
		String name,
		Material facesMaterial) {
	this(minPoint, maxPoint, name, null, facesMaterial);
}

/**
 * Constructor for a Block. maxPoint must not be less (in terms of comparator)
 * than minPoint in any dimension.
 * @param minPoint
 * @param maxPoint
 * @param color
 * @param name
 * @param facesMaterial the <code>Material</code> that all 6 faces of this 
 * block will be set to.
 */
public AAlignedFDSObject(
		UnitPoint3D minPoint,
		UnitPoint3D maxPoint,
		String name,
		Color color,
		Material facesMaterial) {
	super(name);
	// Corners must be ordered on every axis; this is checked only when assertions are enabled.
	assert (
		(minPoint.xu().compareTo(maxPoint.xu()) <= 0) &&
		(minPoint.yu().compareTo(maxPoint.yu()) <= 0) &&
		(minPoint.zu().compareTo(maxPoint.zu()) <= 0));

	d_minPoint = minPoint;
	d_maxPoint = maxPoint;

	d_faces = new Vector(NUM_FACES);
	// Faces are created in index order, so d_faces.get(i) is the face whose constant is i, and all
	// six start with the same material.
	for (byte i = MIN_X; i <= MAX_Z; ++i) {
		d_faces.add(new AAlignedFDSObjectFace(this, i, facesMaterial));
	}

	setColor(color);
}

public static void fromLegacy(
		eltabex.legacy_2006_2.legacy.v16.AlignedBlock src, AAlignedFDSObject dest) {
	// Copies the common fields first, then the corners; each corner setter fires its own change
	// event.
	AbstractFDSObject.fromLegacy(src, dest);
	dest.setMinPoint(src.getMinPoint());
	dest.setMaxPoint(src.getMaxPoint());
}

/**
 * Copies the corners from another aligned object and ignores any other context. Face
 * back-references are reset to this object, so getGeometry and getAttachedObj on these faces use
 * this block. The source's corners are stored as clones, not as the same instances.
 */
protected void imprint(Object context) {
	if (!(context instanceof AAlignedFDSObject)) { return; }
	
	ADomainObject.pauseUpdates(this, false);

	super.imprint(context);

	AAlignedFDSObject that = (AAlignedFDSObject)context;

	Iterator i = getFaceIterator();
	while (i.hasNext()) {
		((AAlignedFDSObjectFace)i.next()).d_block = this;
	}

	d_minPoint = (UnitPoint3D)that.d_minPoint.clone();
	d_maxPoint = (UnitPoint3D)that.d_maxPoint.clone();
	
	ADomainObject.resumeUpdates(
		this, new FDSObjectDomainEvent(this, 5));
}

protected Task taskSaveGeometry() { return new SaveGeomTask(); }

/**
 * Undoable snapshot of the corners and all six face materials. run records them and undo writes
 * them back with updates paused, so run must come before undo.
 */
private class SaveGeomTask extends ATask {

	private final Material d_mats[] = new Material[6];
	private UnitPoint3D d_min, d_max;
	
	public SaveGeomTask() { super(0, true); }
	
	public void undo() {
		ADomainObject.pauseUpdates(AAlignedFDSObject.this);
		setMinPoint(d_min);
		setMaxPoint(d_max);
		for (int i = 0; i < NUM_FACES; ++i) {
			d_faces.get(i).setMaterial(d_mats[i]);
		}
		ADomainObject.resumeUpdates(AAlignedFDSObject.this);
	}
	
	public void run() {
		d_min = (UnitPoint3D)getMinPoint().clone();
		d_max = (UnitPoint3D)getMaxPoint().clone();
		
		for (int i = 0; i < NUM_FACES; ++i) {
			d_mats[i] = d_faces.get(i).getMaterial();
		}
	}
}

protected void translate(UnitPoint3D translation) {
}

/**
 * Scales both corners about scalePt in Geometry.GEOM_LENGTH_UNIT and stores them back. Factors are
 * asserted non-negative, and face materials stay where they are.
 */
protected void scale(UnitPoint3D scalePt, Tuple3d scale) {
	assert (scale.x >= 0 && scale.y >= 0 && scale.z >= 0);
	ADomainObject.pauseUpdates(this, false);

	Unit unit = Geometry.GEOM_LENGTH_UNIT;
	Point3d center  = scalePt.getPoint3dValue(unit);
	Point3d minPt   = getMinPoint().getPoint3dValue(unit);

	Point3d maxPt   = getMaxPoint().getPoint3dValue(unit);
	
	scalePoint(minPt, center, scale);
	scalePoint(maxPt, center, scale);

	setMinPoint(new UnitPoint3D(minPt, unit));
	setMaxPoint(new UnitPoint3D(maxPt, unit));

	ADomainObject.resumeUpdates(
		this, new FDSObjectDomainEvent(this, 5));
}

/**
 * Rotates both corners about rotPt, then rotates the face materials to match.
 */
protected void rotate(UnitPoint3D rotPt, Vector3d axis, UnitDouble angle) {
	Unit unit = Geometry.GEOM_LENGTH_UNIT;
	Point3d rotPt3d = rotPt.getPoint3dValue(unit);
	
	Matrix3d rotMat = getRotateMat(axis, angle);

	Point3d min = getMinPoint().getPoint3dValue(unit);
	Point3d max = getMaxPoint().getPoint3dValue(unit);
	
	rotatePoint(min, rotPt3d, rotMat);
	rotatePoint(max, rotPt3d, rotMat);

	// A quarter turn about Z takes corner (2,1,0) to (-1,2,0) or (1,-2,0), depending on direction,
	// which leaves one axis inverted relative to (0,0,0). rectifyPoints is applied before the
	// results are stored as min and max.
	rectifyPoints(min, max);
	
	ADomainObject.pauseUpdates(this);

	// set the new values
	setMinPoint(new UnitPoint3D(min, unit));
	setMaxPoint(new UnitPoint3D(max, unit));

	// Face materials turn only in whole quarter turns, matching what the lookup table supports.
	rotateFaces(axis, angle);
	ADomainObject.resumeUpdates(this);
}

protected void rotateFaces(Vector3d axis, UnitDouble angle) {

	// Converts the angle to clockwise quarter turns. For example, 90° gives 1, -90° gives 4 - 1 =
	// 3, 45° rounds up to 1 (Math.round(0.5) is 1), and 450° gives 5 % 4 = 1.
	double deg = angle.getValue(NonSI.DEGREE_ANGLE);
	
	// number of quarter turns
	int turnsCW = (int)(
		Math.round(Math.abs(deg) / 90) % 4);

	if (deg < 0) { turnsCW = 4 - turnsCW; }

	// The axis is snapped to the nearest coordinate axis; anything not equal to +X or +Y is
	// treated as Z.
	axis = getClosestAxis(axis);

	int axisIndex;
	if (axis.equals(Geometry.VEC3D_XPOS)) { axisIndex = X; }
	else if (axis.equals(Geometry.VEC3D_YPOS)) { axisIndex = Y; }
	else { axisIndex = Z; }

	rotateFaces(axisIndex, turnsCW);
}

protected void rotateFaces(int axisIndex, int numTurnsCW) {
	for (int i = 0; i < numTurnsCW; ++i) {
		rotateFaces90(axisIndex);
	}
}

/**
 * Rotates the attributes of the faces in this block 90 CW about the specified
 * axis
 * @param axisIndex the index of the axis to rotate about, where x = 0 (see 
 * also the static <code>X, Y, Z</code> constants and <code>NUM_ROT_AXES</code>.
 */
protected void rotateFaces90(int axisIndex) {
	
	// Materials are copied out first so that writes during the permutation cannot overwrite
	// sources not yet read.
	final Material mats[] = new Material[NUM_FACES];

	for (int i = 0; i < NUM_FACES; ++i) {
		mats[i] = d_faces.get(i).getMaterial();
	}

	for (int i = 0; i < NUM_FACES; ++i) {
		// Face i's material goes to the face that the table gives for this axis.
		byte dest = FACE_INDEX_ROT_LU[axisIndex][i];
		d_faces.get(dest).setMaterial(mats[i]);
	}
}

protected void mirror(int axis, UnitDouble loc) {
}

/**
 * @param axis 0, 1 or 2 for <I>x</I>, <I>y</I> or <I>z</I> axis.
 */
protected void mirrorFaces(int axis, UnitDouble loc) {
	// Swaps the materials of the two faces perpendicular to the axis; any axis other than X or Y
	// is treated as Z.
	if (axis == X) {
		Material temp = getMaterial(MIN_X);
		setMaterial(MIN_X, getMaterial(MAX_X));
		setMaterial(MAX_X, temp);
	} else if (axis == Y) {
		Material temp = getMaterial(MIN_Y);
		setMaterial(MIN_Y, getMaterial(MAX_Y));
		setMaterial(MAX_Y, temp);
	} else {
		Material temp = getMaterial(MIN_Z);
		setMaterial(MIN_Z, getMaterial(MAX_Z));
		setMaterial(MAX_Z, temp);
	}
}

/**
 * Equal when the superclass reports equality and both corners match; two null corners count as
 * equal.
 */
public boolean equals(Object obj) {
	if (!(super.equals(obj) && obj instanceof AAlignedFDSObject)) {
		return false;
	}

	AAlignedFDSObject that = (AAlignedFDSObject)obj;

	return (d_minPoint == null ? that.d_minPoint == null :
		d_minPoint.equals(that.d_minPoint)) &&
		(d_maxPoint == null ? that.d_maxPoint == null :
		d_maxPoint.equals(that.d_maxPoint));
}

/**
 * Extends the superclass string with each non-null corner's coordinates in metres, written as
 * x,y,z followed by a semicolon.
 */
public String getPropertyHashString() {
	BaseUnit u = SI.METER;
	String res = super.getPropertyHashString();
	if (d_minPoint != null) {
		res = res + d_minPoint.x(u) + "," + d_minPoint.y(u) + "," + 
			d_minPoint.z(u) + ";";
	}
	if (d_maxPoint != null) {
		res = res + d_maxPoint.x(u) + "," + d_maxPoint.y(u) + "," + 
			d_maxPoint.z(u) + ";";
	}
	return res;
}

/**
 * Replaces the stored point and fires a change event; unlike the constructor, nothing here checks
 * min against max.
 */
public void setMinPoint(UnitPoint3D p) {
	d_minPoint = p;
	ADomainObject.fireDomainEvent(this, 
		new FDSObjectDomainEvent(this, 5));
}

public void setMaxPoint(UnitPoint3D p) {
	d_maxPoint = p;
	ADomainObject.fireDomainEvent(this, 
		new FDSObjectDomainEvent(this, 5));
}

public UnitPoint3D getMinPoint() {
	return d_minPoint;
}

public UnitPoint3D getMaxPoint() {
	return d_maxPoint;
}

/**
 * Yields " [name]" with a leading space, or an empty string when the name is null or empty.
 */
public String toString() {
	String s = "";

	String title = getName();
	if (title != null && !title.equals("")) {
		s = s + " [" + title + "]";
	}

	return s;
}

public int getNumFaces() {
	return NUM_FACES;
}

public Material getMaterial(int index) {
	return d_faces.get(index).getMaterial();
}

/**
 * Sets one face's material by index 0..5 (MIN_X..MAX_Z) and fires a change event.
 */
public void setMaterial(int index, Material mat) {

	d_faces.get(index).setMaterial(mat);
		
	ADomainObject.fireDomainEvent(
		this, new FDSObjectDomainEvent(this, 5));
}

/**
 * @return the material of this block's faces. If every face has the same material,
 * this returns that material. If any surfaces have different materials,
 * this returns <code>null</code>.
 */
public Material getMaterial() {
	// Compares by reference, so faces with equal but distinct Material instances count as mixed;
	// all-null faces also yield null.
	Material mat = getMaterial(0);
	for (int i = 0; i < NUM_FACES; ++i) {
		if (mat != getMaterial(i)) { return null; }
	}
	return mat;
}

public boolean isUniformMaterial() { return (getMaterial() != null); }

protected abstract void fillExtraRecords(FDSInputRecord inputRecord);
	
/**
 * Compares by reference. One SURF_ID is used when all six faces match. SURF_IDS is used when the
 * four side faces match. Otherwise SURF_ID6 lists every face in index order MIN_X, MAX_X, MIN_Y,
 * MAX_Y, MIN_Z, MAX_Z.
 */
protected void fillMaterialRecords(FDSInputRecord inputRecord) {
	// if all 6 faces have the same properties...
	if (isUniformMaterial()) {
		inputRecord.setValue("SURF_ID",
			d_faces.get(0).getMaterial().getName());
	} else
	// if the min and max x, y faces share properties...
	if (d_faces.get(MIN_X).getMaterial() ==
		d_faces.get(MAX_X).getMaterial() &&
		d_faces.get(MIN_X).getMaterial() ==
		d_faces.get(MIN_Y).getMaterial() &&
		d_faces.get(MIN_X).getMaterial() ==
		d_faces.get(MAX_Y).getMaterial()
		) {
			// Order is top, sides, bottom: top A, sides B and bottom C give [A, B, C].
			Vector v = new VectorFromArray(
				new String[] {
					d_faces.get(MAX_Z).getMaterial().getName(),
					d_faces.get(MIN_X).getMaterial().getName(),
					d_faces.get(MIN_Z).getMaterial().getName() });
			inputRecord.setValue("SURF_IDS", v);
	} else {
		Vector fDS = new Vector(NUM_FACES);
		for (int j = 0; j < NUM_FACES; ++j) {
			fDS.add(d_faces.get(j).getMaterial().getName());
		}
		inputRecord.setValue("SURF_ID6", fDS);
	}
}

/**
 * Builds one record for this box and appends it, or its event records instead, to the given
 * collection. Both corners must be set, since XB reads them.
 */
public void getInputRecords(Collection<FDSInputRecord> fdsInputRecords) {
	FDSInputRecord rec = new FDSInputRecord();

	rec.setType(getFDSType());

	{
		// XB holds xmin, xmax, ymin, ymax, zmin, zmax in the FDS length unit; corners (0,0,0) and
		// (1,2,3) give 0, 1, 0, 2, 0, 3.
		Vector xb = new Vector(6);
		Unit metric = FdsSISystem.getInstance().getLengthUnit();
		xb.add(new Double(d_minPoint.x(metric)));
		xb.add(new Double(d_maxPoint.x(metric)));
		xb.add(new Double(d_minPoint.y(metric)));
		xb.add(new Double(d_maxPoint.y(metric)));
		xb.add(new Double(d_minPoint.z(metric)));
		xb.add(new Double(d_maxPoint.z(metric)));
	
		rec.setValue("XB", xb);
	}

	{
		Color color = getColor();
		if (color != null) {
			// Components are floats from 0 to 1; alpha is dropped.
			float[] rgb = color.getRGBComponents(null);
			Vector v = new Vector(3);
			v.add(new Double(rgb[0]));
			v.add(new Double(rgb[1]));
			v.add(new Double(rgb[2]));
			
			rec.setValue("RGB", v);
		}
	}

	// Hidden obstructions are still written, with COLOR set to INVISIBLE.
	if (getFDSType().equals("OBST") && !isVisible()) {
		rec.setValue("COLOR", "INVISIBLE");
	}

	rec.setComment(getName());

	// Surface IDs are filled before the subclass adds its own fields.
	fillMaterialRecords(rec);
	fillExtraRecords(rec);

	// If this object has events, the event records are added
	// in place of the plain record.

	Collection denouements = getEventInputRecords(rec);
	// getEventInputRecords receives the finished record; if it returns any records, they replace
	// the plain one.
	if (denouements.size() != 0) {
		fdsInputRecords.addAll(denouements); 
	} else {
		fdsInputRecords.add(rec);
	}
}

/**
 * One side of the box, identified by its face index; its geometry and colour come from the owning
 * block.
 */
static class AAlignedFDSObjectFace extends AbstractFace implements Serializable {

	static final long serialVersionUID = 1L;

private AAlignedFDSObject d_block;
/**
 * Face constant 0..5; it selects the display name and which side of the box getFaceForBox builds.
 */
private byte d_index;

public AAlignedFDSObjectFace() { super(); }

public AAlignedFDSObjectFace(AAlignedFDSObject block, byte index, Material mat) {
	super(mat);
	d_block = block;
	d_index = index;
}

public Object clone() {
	return super.clone();
}

/**
 * Beyond the superclass check, only the face index is compared, not the owning block.
 */
public boolean equals(Object obj) {
	if (!super.equals(obj)) { return false; }
	if (!(obj instanceof AAlignedFDSObjectFace)) { return false; }

	AAlignedFDSObjectFace that = (AAlignedFDSObjectFace)obj;

	if (d_index != that.d_index) { return false; }

	return true;
}

public void setMaterial(Material mat) {
	super.setMaterial(mat);
}

public String getName() { return FACE_NAMES[d_index]; }

/**
 * Builds the quad from the block's corners at call time, so the quad follows later corner changes.
 */
public void getGeometry(Geometry dest) {

	dest.addQuad(
		Prism.getFaceForBox(d_block.getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
			d_block.getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT), d_index,
			// props
			new PrimProps(getMaterial(), getGeometryColor())));
}

protected Color getGeometryColor() { return d_block.getColor(); }

public UnitPoint3D[] getVerts() {
	return null;
}

public FDSObject getAttachedObj() {
	return d_block;
}

public IFDSFragGenerator getFDSFragGenerator() {
	return null;
}

}

}
