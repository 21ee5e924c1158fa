package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.PrimProps;
import eltabex.legacy_2006_2.geom.Quad;
import eltabex.legacy_2006_2.geom.Util;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Abstract wall-like obstruction defined by a plan segment from start point a to end point b, a
 * bottom and top height, and a thickness offset perpendicular to AB. Its six faces are stored by
 * internal index, and the FDS face each one maps to depends on the wall's direction and the
 * thickness sign.
 */
public abstract class AUnalignedFDSObject extends AbstractFDSObject implements Serializable, Cloneable  {

    // Version UID for serialization.
    static final long serialVersionUID = 1L;

    public static final int NUM_FACES = 6;

    // Names to be displayed in the GUI.
    private static final String[] FDS_FACE_NAMES =
	{
	    "Min X", "Max X",
	    "Min Y", "Max Y",
	    "Min Z", "Max Z"
	};

    // The indices accepted/used by the methods inherited from IFDSObject
    // and the indices used by BlockFace.
    public static final byte FACE_XMIN = 0;
    public static final byte FACE_XMAX = 1;
    public static final byte FACE_YMIN = 2;
    public static final byte FACE_YMAX = 3;
    public static final byte FACE_ZMIN = 4;
    public static final byte FACE_ZMAX = 5;

    // These are the FDS named faces.
    public static final byte FACE_AB = 0;
    public static final byte FACE_ABP = 1;
    public static final byte FACE_A = 2;
    public static final byte FACE_B = 3;
    public static final byte FACE_BOTTOM = 4;
    public static final byte FACE_TOP = 5;

    // Start and end point 2D unit vectors for WALL.
    private UnitPoint2D d_a;
    private UnitPoint2D d_b;

    // Units specifying the wall top, bottom, thickness.
    private UnitDouble d_top, d_bottom, d_thickness;

    // Need a cached value for the thickness vector to deal with degenerate
    // thickness vectors (i.e., when the start and end point are coincident).
    private transient Vector2d d_lastThicknessVector = null;

    /**
     * Constructs a block with no dimension and no name.
     *
     * @param material The material of all six faces.
     */
    public AUnalignedFDSObject(Material material) {
	this(null, material);
    }

    public AUnalignedFDSObject(String name, Material material) {
	this(
	    new UnitPoint2D(0, 0, SI.METER),
	    new UnitPoint2D(0, 0, SI.METER),
		new UnitDouble(0,	SI.METER),
	    new UnitDouble(0,	SI.METER),
	    new UnitDouble(0,	SI.METER),
		name,
	    material
	);
    }

    /**
     * Constructs a block with the given start point, end point, bottom, top
     * and thickness. The name given to this obstruction is "Obstruction".
     *
     * @param material The material of all six faces.
     */
    public AUnalignedFDSObject(
	UnitPoint2D start,
	UnitPoint2D end,
	UnitDouble bottom,
	UnitDouble top,
	UnitDouble thickness,
	Material material) {

		this(start, end, bottom, top, thickness, "Obstruction", material);
    }

    /**
     * Constructs a block with the given start point, end point, bottom, top,
     * thickness and name.
     *
     * @param material The material of all six faces.
     */
    public AUnalignedFDSObject(
	UnitPoint2D startPoint,
	UnitPoint2D endPoint,
	UnitDouble bottom,
	UnitDouble top,
	UnitDouble thickness,
	String obName,
	Material material) {

	super(obName);
		assert(bottom == null || top == null ||
		bottom.compareTo(top) <= 0);
	this.d_a = startPoint;
	this.d_b = endPoint;
	this.d_bottom = bottom;
	this.d_top = top;
	this.d_thickness = thickness;

	// All block faces have the same material.
	initFaces(new Material[]{
	    material, material, material, // XMIN FACE, XMAX FACE, YMIN FACE
	    material, material, material} // YMAX FACE, ZMIN FACE, ZMAX FACE
	); 	// Creates faces via createFace.
    }

    /**
     * Copies attributes from c.
     *
     * @param c Legacy object from which to extract property values.
     * @param block Object in which to set properties.
     */
    public static void fromLegacy(
	eltabex.legacy_2006_2.legacy.v16.Wall c,
	AUnalignedFDSObject block) {

	// Convert AbstractFDSObject properties.
	AbstractFDSObject.fromLegacy(c, block);

	// Read wall properties.
	block.d_a = c.getStartPoint();
	block.d_b = c.getEndPoint();
	block.d_thickness = c.getThickness();
	block.d_bottom = c.getBottom();
	block.d_top = c.getTop();
    }

    /**
     * Create and initialize six faces for this block.
     *
     * @param materials A six-element array of material values corresponding
     * to the sequence XMIN, XMAX, YMIN, YMAX, ZMIN, ZMAX.
     */
    private void initFaces(Material[] materials) {

	// The materials are looked up by FDS index, so materials[k] ends up on the face that maps to
	// FDS face k.
	d_faces = new Vector<IFace>(NUM_FACES);

	for (byte i=0; i < NUM_FACES; i++) {
	    int index = internalFaceIndexToFDSIndex(i);
	    d_faces.add(createFace(i, materials[index]));
	}
    }

    /**
     * Called by initFaces to create each face. Subclasses
     * should override this method if the BlockFace constructor takes additional
     * parameters.
     */
    protected IFace createFace(byte index, Material material) {
	return new BlockFace(this, index, material);
    }

    /**
     * {@inheritDoc}
     * This method also makes this the parent of the faces.
     */
    @Override
    protected void imprint(Object obj) {

	if (!(obj instanceof AUnalignedFDSObject))
	    return;

	// Prevent domain update events until all properties are set.
	ADomainObject.pauseUpdates(this, false);

	super.imprint(obj);

	AUnalignedFDSObject c = (AUnalignedFDSObject)obj;
	AUnalignedFDSObject.BlockFace blockFace;

	// Let the faces know that this is their parent.
	Iterator i = getFaceIterator();
	while (i.hasNext()) {
	    blockFace = (BlockFace)i.next();blockFace.d_block = this;
	}

	// Clone mutable property items.
	d_a = (UnitPoint2D)c.d_a.clone();
	d_b = (UnitPoint2D)c.d_b.clone();
	d_top = (UnitDouble)c.d_top.clone();
	d_bottom = (UnitDouble)c.d_bottom.clone();
	d_thickness = (UnitDouble)c.d_thickness.clone();

	// Send a state changed event to listeners.
	IDomainEvent uevent =
	    new FDSObjectDomainEvent(this, 5);
		resumeUpdates(uevent);
    }

    @Override
    public boolean equals(Object obj) {
	// Faces are compared by the superclass; here only the wall's geometry is compared.
	if (super.equals(obj) && obj instanceof AUnalignedFDSObject) {
		AUnalignedFDSObject walllike =
		(AUnalignedFDSObject)obj;
	    return d_a.equals(walllike.d_a) &&
		   d_b.equals(walllike.d_b) &&
			   d_top.equals(walllike.d_top) &&
			   d_bottom.equals(walllike.d_bottom) &&
			   d_thickness.equals(walllike.d_thickness);
	}
	return false;
    }

    /**
     * Returns the starting end vector.
     *
     * @return The start point vector.
     */
    public UnitPoint2D getStartPoint() {
	return d_a;
    }

    /**
     * Sets the starting point vector.
     *
     * @param startPoint The start point vector to set.
     */
    public void setStartPoint(UnitPoint2D startPoint) {
	this.d_a = startPoint;
	fireDomainEvent(new FDSObjectDomainEvent(
	    this, 5));
    }

    /**
     * Returns the ending end vector.
     *
     * @return The end point vector.
     */
    public UnitPoint2D getEndPoint() {
	return d_b;
    }

    /**
     * Sets the ending point vector.
     *
     * @param endPoint The end point vector to set.
     */
    public void setEndPoint(UnitPoint2D endPoint) {
	this.d_b = endPoint;
	fireDomainEvent(new FDSObjectDomainEvent(
	    this, 5));
    }

    public UnitDouble getBottom() {
	return d_bottom;
    }

    public void setBottom(UnitDouble bottom) {
	this.d_bottom = bottom;
	fireDomainEvent(new FDSObjectDomainEvent(
	    this, 5));
    }

    /**
     * @return Returns the top height.
     */
    public UnitDouble getTop() {
	return d_top;
    }

    /**
     * @param top The top height to set.
     */
    public void setTop(UnitDouble top) {
	this.d_top = top;
	fireDomainEvent(new FDSObjectDomainEvent(
	    this, 5));
    }

    /**
     * Returns the thickness of the block.
     *
     * @return The thickness.
     */
    public UnitDouble getThickness() {
	return d_thickness;
    }

    /**
     * Sets the thickness of the block.
     *
     * @param thickness The thickness to set.
     */
    public void setThickness(UnitDouble thickness) {
	this.d_thickness = thickness;
	fireDomainEvent(new FDSObjectDomainEvent(
	    this, 5));
    }

    @Override
    protected Task taskSaveGeometry() {
	return new SaveGeomTask(0);
    }

    @Override
    protected void translate(UnitPoint3D offset) {

	// Translate the wall's shape.
	d_a.x = d_a.x.add(offset.xu());
	d_a.y = d_a.y.add(offset.yu());
	d_b.x = d_b.x.add(offset.xu());
	d_b.y = d_b.y.add(offset.yu());
	d_top = d_top.add(offset.zu());
	d_bottom = d_bottom.add(offset.zu());

	// Notify event listeners.
	IDomainEvent uevent =
	    new FDSObjectDomainEvent(this, 5);
	fireDomainEvent(uevent);
    }

    @Override
    protected void scale(UnitPoint3D origin, Tuple3d factors) {

	// @todo Look into scaling without having to transform coordinates.

	// Assume that scale values are non-negative.
	assert(factors.x >= 0 && factors.y >= 0 && factors.z >= 0);

	Unit scaleUnit = Geometry.GEOM_LENGTH_UNIT;
	Point3d scaleOrigin = origin.getPoint3dValue(scaleUnit);
	Point2D.Double start = getStartPoint().getValue(scaleUnit);
	Point2D.Double end = getEndPoint().getValue(scaleUnit);
	Point3d top = new Point3d(0, 0, getTop().getValue(scaleUnit));
	Point3d bottom = new Point3d(0, 0, getBottom().getValue(scaleUnit));

	// Scale the coordinates of this wall.
	scalePoint(start, scaleOrigin, factors);
	scalePoint(end, scaleOrigin, factors);
	scalePoint(top, scaleOrigin, factors);
	scalePoint(bottom, scaleOrigin, factors);

	// The thickness is not scaled.

	// Prevent multiple updates until all the scale operations are
	// complete.
	ADomainObject.pauseUpdates(this, false);

	// Update the geometry.
	setStartPoint(new UnitPoint2D(start, scaleUnit));
	setEndPoint(new UnitPoint2D(end, scaleUnit));
	setTop(new UnitDouble(top.z, scaleUnit));
	setBottom(new UnitDouble(bottom.z, scaleUnit));

	// Notify event listeners.
	IDomainEvent uevent =
	    new FDSObjectDomainEvent(this, 5);
	resumeUpdates(uevent);
    }

    // Scales the thickness by the length of the factors vector.
    private double scaleThickness(
	double thickness,
	UnitPoint3D origin,
	Tuple3d factors) {

	double scale;
	scale = Math.sqrt(
	    factors.x*factors.x + factors.y*factors.y + factors.z*factors.z);
	thickness *= scale;
	return thickness;
    }

    @Override
    protected void mirror(int axis, UnitDouble coord) {
	//@todo Implement block.mirror
    }

    @Override
    protected void rotate(
	UnitPoint3D origin,
	Vector3d axis,
	UnitDouble angle) {

	Unit rotateUnit = Geometry.GEOM_LENGTH_UNIT;
	Point3d rotateOrigin = origin.getPoint3dValue(rotateUnit);
	// Only the plan points are rotated; the top, bottom and thickness keep their values.
	Matrix3d mat = getRotateMat( axis, angle);
	Point2D.Double start = getStartPoint().getValue(rotateUnit);
	Point2D.Double end = getEndPoint().getValue(rotateUnit);

	// Rotate the coordinates of this wall.
	rotatePoint(start, rotateOrigin, mat);
	rotatePoint(end, rotateOrigin, mat);

	// Prevent multiple updates until all the rotate operations are
	// complete.
	ADomainObject.pauseUpdates(this, false);

	// Update the geometry.
	setStartPoint(new UnitPoint2D(start, rotateUnit));
	setEndPoint(new UnitPoint2D(end, rotateUnit));

	// Notify event listeners.
	IDomainEvent uevent =
	    new FDSObjectDomainEvent( this, 5);
	resumeUpdates(uevent);
    }

    /**
     * Returns the wall's normal vector scaled by the thickness value.
     * This is the vector from the start point to the thickness side,
     * and so, the vector from the end point to the other corner.
     *
     * @return Vector from start point to thickness side.
     */
    public UnitPoint2D getThicknessVector() {
	Unit unit = Geometry.GEOM_LENGTH_UNIT;
	double thickness = this.d_thickness.getValue(unit);
	Vector2d vec = getThicknessVector(thickness, unit);
	return new UnitPoint2D(vec.x, vec.y, unit);
    }

    // Returns the normal of the AB axis scaled by thickness. When the start
    // and end points are coincident, the last computed thickness vector is
    // returned if there is one; otherwise the vector points along +x.
    private Vector2d getThicknessVector(double thickness, Unit unit) {
	Vector2d vec;
	double dx = d_b.x.getValue(unit) - d_a.x.getValue(unit);
	double dy = d_b.y.getValue(unit) - d_a.y.getValue(unit);
	if (Math.abs(dx) < 1e-15 && Math.abs(dy) < 1e-15) {
	    // Degnerate hole so keep last thickness vector if available.
	    if (d_lastThicknessVector != null) {
		return d_lastThicknessVector;
	    }
	    // Create thickness vector pointing along +x
	    vec = new Vector2d(1.0, 0);
	} else {
	    vec = new Vector2d(-dy, dx);
	    vec.normalize();
	}
	vec.scale(thickness);
	// A copy is cached so callers that change the returned vector cannot alter the value reused
	// for a degenerate wall.
	d_lastThicknessVector = new Vector2d(vec);
	return vec;
    }

    /**
     * Returns true if the coordinates of the block, relative to tolerance, are
     * restricted to the X or Y axes of the scene coordinate system.
     *
     * @return True if faces and edges are forced to lie on the scene Cartesian
     *         axes.
     */
    public boolean isAligned() {

	// Get the alignment tolerance from the associated domain.
	// Use the first one as a proxy for all associated domains.
	UnitDouble tol;
	PyroMod pyroMod = null;
	Iterator i = getDomains().iterator();
	if (i.hasNext())
	    pyroMod = (PyroMod)i.next();

	// Without a domain, use the default tolerance comparison.
	if (pyroMod == null)
	    return d_a.x.tolEquals(d_b.x) || d_a.y.tolEquals(d_b.y);

	// Get the alignment tolerance.
	tol = pyroMod.getAlignTol();

	// Return false if the wall's extent exceeds tolerance along both axes.
	UnitDouble diffx = d_a.x.diff(d_b.x);
	UnitDouble diffy = d_a.y.diff(d_b.y);
	// The wall is aligned if its extent along either axis is within the tolerance.
	if (diffx.compareTo(tol) > 0 && diffy.compareTo(tol) > 0)
	    return false;

	// Assume block is properly aligned.
	return true;
    }

    /**
     * {@inheritDoc}
     *
     * This method returns the negated value returned by isAligned.
     */
    @Override
    public boolean isRasterizable() {
	return !isAligned();
    }

    /**
     * {@inheritDoc}
     *
     * This method returns the minimum extent of this block's geometry.
     */
    @Override
    public UnitPoint3D getMinPoint() {

	// The extent is derived from the face quads, so it includes the thickness offset.
	Geometry scratchGeom = new Geometry();
	super.getGeometry(scratchGeom);
	Point3D min3d = scratchGeom.getMinPoint();

	return new UnitPoint3D(
	    min3d.x, min3d.y, min3d.z, Geometry.GEOM_LENGTH_UNIT);
    }

    /**
     * {@inheritDoc}
     *
     * This method returns the maximum extent of this block's geometry.
     */
    @Override
    public UnitPoint3D getMaxPoint() {

	Geometry scratchGeom = new Geometry();
	super.getGeometry(scratchGeom);
	Point3D min3d = scratchGeom.getMaxPoint();

	return new UnitPoint3D(
	    min3d.x, min3d.y, min3d.z, Geometry.GEOM_LENGTH_UNIT);
    }

    /**
     * Returns the fragment generator for the given face of this block.
     */
    protected abstract IFDSFragGenerator getFaceFragGenerator(IFace face);

    /**
     * {@inheritDoc}
     *
     * This method calls the superclass implementation.
     */
    @Override
    public void getGeometry(Geometry geom) {
	super.getGeometry(geom);
    }

    /**
     * Adds no records.
     *
     * @param records Collection where generated records would be placed.
     */
    @Override
    public void getInputRecords(Collection<FDSInputRecord> records) {
    }

    /**
     * Fill in the subclass specific properties of record.
     *
     * @param record FDSInputRecord to add properties.
     */
    protected abstract void fillExtraRecords( FDSInputRecord record);

    /**
     * Fill in the material properties of record as follows:
     * <ul>
     *   <li> If a single material is used over all faces, SURF_ID names it.
     *   <li> If the four side faces share one material, SURF_IDS lists
     *        the top, side and bottom materials.
     *   <li> Otherwise SURF_ID6 lists the materials of all six faces in
     *        FDS face order.
     * </ul>
     *
     * @param record The record describing this.
     */
    protected void fillMaterialRecords(FDSInputRecord record) {

	// Convert FDS face indices to internal face indices.
	final int index0 = fdsFaceIndexToInternalIndex(FACE_XMIN);
	final int index1 = fdsFaceIndexToInternalIndex(FACE_XMAX);
	final int index2 = fdsFaceIndexToInternalIndex(FACE_YMIN);
	final int index3 = fdsFaceIndexToInternalIndex(FACE_YMAX);
	final int index4 = fdsFaceIndexToInternalIndex(FACE_ZMIN);
	final int index5 = fdsFaceIndexToInternalIndex(FACE_ZMAX);

	// In the uniform case any face can be used, so stored face 0 is read directly.
	if (isUniformMaterial()) {
	    // All sides have the same material. Make a reference to the
	    // one shared material.
	    record.setValue("SURF_ID", d_faces.get(FACE_XMIN).getMaterial().getName());
	} else if (d_faces.get(index0).getMaterial() ==
		       d_faces.get(index1).getMaterial() &&
		   d_faces.get(index0).getMaterial() ==
		       d_faces.get(index2).getMaterial() &&
		   d_faces.get(index0).getMaterial() ==
		       d_faces.get(index3).getMaterial()) {
	    // Only three different materials are used: top, sides, bottom.
	    String[] ids =
	    {
		d_faces.get(index5).getMaterial().getName(),
		d_faces.get(index0).getMaterial().getName(),
		d_faces.get(index4).getMaterial().getName()
	    };
	    record.setValue("SURF_IDS", new VectorFromArray<String>(ids));
	} else {
	    // Use separate surface ids for each face, in FDS face order.
	    final int[] indices = {index0, index1, index2, index3, index4, index5};
	    Vector v = new Vector(6);
	    for (int i=0; i < 6; i++)
		v.add(((BlockFace)d_faces.get(indices[i])).getMaterial().getName());
	    record.setValue("SURF_ID6", v);
	}
    }

    // The six faces correspond to the names in FDS_FACE_NAMES.
    @Override
    public int getNumFaces() {
	return NUM_FACES;
    }

    // Return the objects index after rotations have been taken into account.
    protected int fdsFaceIndexToInternalIndex( int fdsIndex) {

	for (int i=0; i<d_faces.size(); i++) {
	    if (fdsIndex == internalFaceIndexToFDSIndex(i))
		return i;
	}
	return -1;	// no matching face
    }

    /**
     * Returns the world coordinate x, y, or z axes that is the closest
     * to being parallel to this block's AB-axis. If two axes are equally
     * far from the AB-axis, then one is picked in a consistent way.
     *
     * @return The closest coordinate axis to the block's AB-axis.
     */
    private Vector3d getClosestAlignedAxisAB() {

	// Get the AB axis.
	Unit unit = Geometry.GEOM_LENGTH_UNIT;
	Point2D.Double a2 = d_a.getValue(unit);
	Point2D.Double b2 = d_b.getValue(unit);
	Point3d a = new Point3d(a2.getX(), a2.getY(), 0);
	Point3d b = new Point3d(b2.getX(), b2.getY(), 0);
	Vector3d ab = new Vector3d();
	ab.sub(b, a);
	ab.normalize();

	// Find the absolute proximity of the ab axis and the cartesian axes.
	Vector3d axes[] =
	{
	    Geometry.VEC3D_XNEG,
	    Geometry.VEC3D_XPOS,
	    Geometry.VEC3D_YNEG,
	    Geometry.VEC3D_YPOS,
	    Geometry.VEC3D_ZNEG,
	    Geometry.VEC3D_ZPOS,
	};

	// The closest axis minimizes the distance of the dot product from 1.
	Vector3d closest = Geometry.VEC3D_XPOS;
	double eps = Double.MAX_VALUE;
	for (Vector3d v : axes) {
	    // Example: AB=(0.6,0.8) gives a distance of 0.4 for +x and 0.2 for +y, so +y is chosen.
	    double dp = Math.abs(ab.dot(v) - 1);
	    if (dp < eps) {
		eps = dp;
		closest = v;
	    }
	}

	return closest;
    }

    // Return the objects index after rotations have been taken into account.
    protected int internalFaceIndexToFDSIndex(int objectIndex) {

	// Specify which index will be returned based upon the axis closest
	// to AB and the sign of the thickness.
	int cases;

	Unit unit = Geometry.GEOM_LENGTH_UNIT;
	// A NaN thickness fails z >= 0 and so takes the odd, negative-thickness cases.
	double z = getThickness().getValue(unit);

	// Get variables for a case decision tree.
	Vector3d v = getClosestAlignedAxisAB();
	if (v == Geometry.VEC3D_XPOS)
	    cases = (z >= 0) ? 0 : 1;
	else if (v == Geometry.VEC3D_XNEG)
	    cases = (z >= 0) ? 2 : 3;
	else if (v == Geometry.VEC3D_YPOS)
	    cases = (z >= 0) ? 4 : 5;
	else
	    cases = (z >= 0) ? 6 : 7;

	// Face index returned depends on which axis the AB vector aligns to.
	switch (cases) {

	case 0:
	    // (2,3,0,1).
	    switch (objectIndex) {
	    case 0: return 2;
	    case 1: return 3;
	    case 2: return 0;
	    case 3: return 1;
	    }
	    break;
	case 1:
	    // (3,2,0,1).
	    switch (objectIndex) {
	    case 0: return 3;
	    case 1: return 2;
	    case 2: return 0;
	    case 3: return 1;
	    }
	    break;
	case 2:
	    // (3,2,1,0).
	    switch (objectIndex) {
	    case 0: return 3;
	    case 1: return 2;
	    case 2: return 1;
	    case 3: return 0;
	    }
	    break;
	case 3:
	    // (2,3,1,0).
	    switch (objectIndex) {
	    case 0: return 2;
	    case 1: return 3;
	    case 2: return 1;
	    case 3: return 0;
	    }
	    break;
	case 4:
	    // (1,0,2,3).
	    switch (objectIndex) {
	    case 0: return 1;
	    case 1: return 0;
	    case 2: return 2;
	    case 3: return 3;
	    }
	    break;
	case 5:
	    // (0,1,2,3).
	    switch (objectIndex) {
	    case 0: return 0;
	    case 1: return 1;
	    case 2: return 2;
	    case 3: return 3;
	    }
	    break;
	case 6:
	    // (0,1,3,2).
	    switch (objectIndex) {
	    case 0: return 0;
	    case 1: return 1;
	    case 2: return 3;
	    case 3: return 2;
	    }
	    break;
	case 7:
	    // (1,0,3,2).
	    switch (objectIndex) {
	    case 0: return 1;
	    case 1: return 0;
	    case 2: return 3;
	    case 3: return 2;
	    }
	    break;
	}

	// Bottom and top faces keep their index.
	return objectIndex;
    }

    @Override
    public void setMaterial(int index, Material material) {
	index = fdsFaceIndexToInternalIndex(index);
	d_faces.get(index).setMaterial(material);
	this.fireDomainEvent(
	    new FDSObjectDomainEvent(this, 5));
    }

    public void fireDomainEvent(IDomainEvent event) {
	ADomainObject.fireDomainEvent(this, event);
    }

    public void resumeUpdates(IDomainEvent event) {
	ADomainObject.resumeUpdates(this, event);
    }

    @Override
    public Material getMaterial(int index) {
	index = fdsFaceIndexToInternalIndex(index);
	return d_faces.get(index).getMaterial();
    }

    /**
     * BlockFace.
     */
    public static class BlockFace
    extends AbstractFace
    implements Serializable {

    // Version UID for serialization.
    static final long serialVersionUID = 1L;

	// The block owning this face and the face's index in it.
	private AUnalignedFDSObject d_block;
	private byte d_index;

	/**
	 * Create a face of the given block.
	 *
	 * @param block The block associated with this face.
	 * @param index The index of this face.
	 * @param material The material of the face.
	 */
	public BlockFace(AUnalignedFDSObject block, byte index, Material material) {

	super(material);

	this.d_block = block;
	this.d_index = index;
	}

	@Override
	public String getName() {
	// The name is chosen by the FDS index this face currently maps to.
	return FDS_FACE_NAMES[d_block.internalFaceIndexToFDSIndex(d_index)];
	}

	// Returns vertices for the block face geometry.
	private Point3d[] getGeomVerts() {

	    Unit unit = Geometry.GEOM_LENGTH_UNIT;
	    Point2D.Double start = d_block.d_a.getValue(unit);
	    Point2D.Double end = d_block.d_b.getValue(unit);
	    // The thickness is read in the same unit as the points, because the offset vector cr is
	    // added directly to them.
	    double thickness = d_block.d_thickness.getValue(unit);
	    Vector2d cr = d_block.getThicknessVector(thickness, unit);
	    Point3d v[];

	    // Calculate the vertices of the face defined by index.
	    switch(d_index) {
	    case FACE_XMIN:	// Face containing points a and b
		v = new Point3d[]{
		    new Point3d(start.getX(), start.getY(),
			d_block.d_top.getValue(unit)),
		    new Point3d(start.getX(), start.getY(),
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX(), end.getY(),
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX(), end.getY(),
			d_block.d_top.getValue(unit))
		};
		break;
	    case FACE_XMAX:	// Face offset from a and b by the thickness
		v = new Point3d[]{
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_bottom.getValue(unit)),
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_top.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_top.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_bottom.getValue(unit))
		};
		break;
	    case FACE_YMIN:	// Face containing a and a plus thickness
		v = new Point3d[]{
		    new Point3d(start.getX(), start.getY(),
			d_block.d_bottom.getValue(unit)),
		    new Point3d(start.getX(), start.getY(),
			d_block.d_top.getValue(unit)),
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_top.getValue(unit)),
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_bottom.getValue(unit))
		};
		break;
	    case FACE_YMAX:	// Face containing b and b plus thickness
		v = new Point3d[]{
		    new Point3d(end.getX(), end.getY(),
			d_block.d_top.getValue(unit)),
		    new Point3d(end.getX(), end.getY(),
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_top.getValue(unit))
		};
		break;
	    case FACE_ZMIN:
		v = new Point3d[]{
		    new Point3d(start.getX(), start.getY(),
			d_block.d_bottom.getValue(unit)),
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_bottom.getValue(unit)),
		    new Point3d(end.getX(), end.getY(),
			d_block.d_bottom.getValue(unit))
		};
		break;
	    case FACE_ZMAX:
		v = new Point3d[]{
		    new Point3d(start.getX(), start.getY(),
			d_block.d_top.getValue(unit)),
		    new Point3d(end.getX(), end.getY(),
			d_block.d_top.getValue(unit)),
		    new Point3d(end.getX() + cr.x, end.getY() + cr.y,
			d_block.d_top.getValue(unit)),
		    new Point3d(start.getX() + cr.x, start.getY() + cr.y,
			d_block.d_top.getValue(unit))
		};
		break;
	    default:
		// A non-existent face was indexed.
		assert(false);
	    v = new Point3d[4];
	    break;
	    }

	    // Reverse the vertex order when the thickness is negative.
	    if (!(thickness >= 0)) {

		Point3d u[] = new Point3d[v.length];
		for (int i=0; i < u.length; i++)
		    u[i] = v[v.length-1-i];
		v = u;
	    }

	    return v;
	}

	@Override
	public void getGeometry(Geometry geom) {

	    Point3d v[] = getGeomVerts();

	    // If this is one of the flat side faces, normal is along global Z.
	    Vector3d n = null;
	    switch (d_index) {
	    case FACE_ZMIN:
		n = Geometry.VEC3D_ZNEG;
		break;
	    case FACE_ZMAX:
		n = Geometry.VEC3D_ZPOS;
		break;
	    default:
		break;
	    }

	    // Create the primitive properties for the face.
	    PrimProps props = new PrimProps(
		    getMaterial(), getGeometryColor());

	    // Store the vertices in a quad.
	    geom.addQuad(new Quad(v, n, props));
	}

	// This method can be overriden to specifiy a geometry color override.
	protected Color getGeometryColor() {
	    return d_block.getColor();
	}

	protected AUnalignedFDSObject getBlock() {
	    return d_block;
	}

	@Override
	public boolean equals(Object obj) {
	    if (super.equals(obj) && obj instanceof BlockFace) {
		BlockFace face = (BlockFace)obj;
		// Faces of equal superclass state are still different if they sit at different positions
		// in the block.
		if (d_index != face.d_index)
		    return false;
		return true;
	    }
	    return false;
	}

	@Override
	public UnitPoint3D[] getVerts() {
	    return Util.convertArray(
	    Geometry.GEOM_LENGTH_UNIT, getGeomVerts());
	}

	@Override
	public FDSObject getAttachedObj() { return d_block; }

	@Override
	public IFDSFragGenerator getFDSFragGenerator() {
	    return d_block.getFaceFragGenerator(this);
	}
    }

    /**
     * Task for saving the state of a block's geometry.
     */
    private class SaveGeomTask
    extends ATask {

	// These are used to restore previous state.
	private UnitPoint2D	savedStart;
	private UnitPoint2D savedEnd;
	private UnitDouble savedTop, savedBottom, savedThickness;
	private Material savedTopMat, savedBottomMat;

	/**
	 * The task is created with the given priority and true passed to ATask.
	 */
	public SaveGeomTask(int priority) {
	    super(priority, true);
	}

	@Override
	public void undo() {

	    // Prevent multiple domain updates until all restores are complete.
	    ADomainObject.pauseUpdates(AUnalignedFDSObject.this, false);

	    // Restore geometry variables.
	    AUnalignedFDSObject.this.setTop(savedTop);
	    AUnalignedFDSObject.this.setBottom(savedBottom);
	    AUnalignedFDSObject.this.setStartPoint(savedStart);
	    AUnalignedFDSObject.this.setEndPoint(savedEnd);
	    AUnalignedFDSObject.this.setThickness(savedThickness);

	    // Restore TOP and BOTTOM face materials.
	    AUnalignedFDSObject.this.setMaterial(FACE_TOP, savedTopMat);
	    AUnalignedFDSObject.this.setMaterial(FACE_BOTTOM, savedBottomMat);

	    // Cause domain update events to fire.
	    AUnalignedFDSObject.this.resumeUpdates(
		new FDSObjectDomainEvent(AUnalignedFDSObject.this,
		5));
	}

	@Override
	public void run() {

	    // Save copies of this block's geometric structure.
	    savedStart = (UnitPoint2D)AUnalignedFDSObject.this.
		getStartPoint().clone();
	    savedEnd = (UnitPoint2D)AUnalignedFDSObject.this.
		getEndPoint().clone();
	    savedTop = (UnitDouble)AUnalignedFDSObject.this.getTop().clone();
	    savedBottom = (UnitDouble)AUnalignedFDSObject.this.
		getBottom().clone();
	    savedThickness = (UnitDouble)AUnalignedFDSObject.this.
		getThickness().clone();

	    // Save the top and bottom materials.
	    savedTopMat = AUnalignedFDSObject.this.getMaterial(FACE_TOP);
	    savedBottomMat = AUnalignedFDSObject.this.getMaterial(FACE_BOTTOM);
	}
    }
}
