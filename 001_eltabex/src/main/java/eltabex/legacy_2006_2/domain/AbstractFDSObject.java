/*
 * Base class for scene objects built from a list of faces, each of which can carry a material,
 * plus activation events kept as one list per event type. A helper holds the registered PyroMod
 * domains and is told of changes. Most setters change state and then fire an FDSObjectDomainEvent
 * through that helper, and edits are wrapped in Task objects that can run and undo. Geometry
 * transforms are empty hooks here: each transform task first runs the subclass's geometry-saving
 * task and then calls the hook, and undo is left to that saving task. clone and imprint deep-copy
 * faces and event lists, readObject rebuilds the transient helper, and the IDependent methods
 * report and rewrite links to materials and heat detectors.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Quad;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import eltabex.legacy_2006_2.melvotra.util.KeyableObject;
import melvotra.util.Task;

public abstract class AbstractFDSObject extends KeyableObject implements FDSObject, Activatable, Serializable,
		Cloneable, IDependent {

	static final long serialVersionUID = 1;

	/**
	 * Faces in order; a face index used by getFace, getMaterial(int) and setMaterial(int, ...) is
	 * a position in this vector.
	 */
	protected Vector<IFace> d_faces; // of IFace

	private String d_name;

	private Color d_color = null;

	private boolean d_visible = true;

	/**
	 * Transient, so it is false after deserialization; clone also resets it on the copy.
	 */
	private transient boolean d_selected;

	/**
	 * Transient, so it is rebuilt in readObject and in clone; otherwise a deserialized object
	 * would have no helper, and a clone would share the original's domains and listeners.
	 */
	private transient ADomainObject<PyroMod> d_domainHelper = new ADomainObject<PyroMod>();

	/**
	 * addEvent keeps at most one list per event type here, and removeEvent drops a list once it
	 * becomes empty.
	 */
	private Vector<ActivationEventList> d_vAllEvents = new Vector<ActivationEventList>(0);

	/**
	 * Activation (index 0) and deactivation (index 1) flags for "any heat detector". They are kept
	 * here as well as on the heat event list so that a heat list created later by addEvent can be
	 * given them.
	 */
	private boolean d_bCanBeActivatedByAnyHeatDetector = false;

	private boolean d_bCanBeDeactivatedByAnyHeatDetector = false;

	private FDSComposite d_parent = null;

	public AbstractFDSObject() {
		this(null);
	}

	public AbstractFDSObject(String name) {
		this(name, null);
	}

	public AbstractFDSObject(String name, Color color) {
		d_name = name;
		d_selected = false;
		d_visible = true;
		d_color = color;
	}

	/**
	 * Starts with capacity 1 and lets the overload with a collection argument fill it.
	 */
	public Collection<FDSInputRecord> getInputRecords() {
		ArrayList<FDSInputRecord> recs = new ArrayList<FDSInputRecord>(1);
		getInputRecords(recs);
		return recs;
	}

	/**
	 * Copies the name, colour, visibility, per-face materials, events and both heat-detector flags
	 * from src to tgt. The face loop runs over tgt's face count and reads src at the same index,
	 * so src needs at least as many faces as tgt. The name goes through a task that runs at once
	 * so that its event fires.
	 */
	public static void fromLegacy(AbstractFDSObject src, AbstractFDSObject tgt) {

		// make sure everything is taken care of in this method.

		tgt.taskSetName(src.getName()).run();
		tgt.setColor(src.getColor());
		tgt.setVisible(src.isVisible());

		for (int i = 0; i < tgt.getNumFaces(); ++i) {
			tgt.setMaterial(i, src.getMaterial(i));
		}

		// also, make sure to add all the events of the source.
		ActivationEvent[] events = src.getAllEvents();
		for (ActivationEvent event : events) {
			tgt.addEvent(event);
		}
		tgt.setCanBeTriggeredByAnyHeatDetector(src.getCanBeTriggeredByAnyHeatDetector(0), 0);
		tgt.setCanBeTriggeredByAnyHeatDetector(src.getCanBeTriggeredByAnyHeatDetector(1), 1);
	}

	// ------------------------- clone() -------------------------

	public Object clone() {
		// super.clone is shallow. The next lines replace the shared helper and the selection
		// state, and imprint replaces the shared face and event vectors with copies.
		AbstractFDSObject obj = (AbstractFDSObject) super.clone();
		obj.d_domainHelper = new ADomainObject<PyroMod>();
		obj.d_selected = false;
		obj.imprint(this);
		return obj;
	}

	/**
	 * Deep-copies faces and event lists from another AbstractFDSObject by cloning each element,
	 * and copies name, colour and both heat flags. Visibility and parent are not copied. Updates
	 * are paused around the copy and resumed with one event of code 5, so listeners get a single
	 * notification instead of one per field. Input of any other type is ignored.
	 */
	protected void imprint(Object e) {
		if (!(e instanceof AbstractFDSObject)) {
			return;
		}
		d_domainHelper.pauseUpdates(false);

		AbstractFDSObject temp = (AbstractFDSObject) e;

		// make sure everything is taken care of in this method.
		d_faces = new Vector<IFace>(temp.d_faces.size());
		for (int i = 0; i < temp.d_faces.size(); ++i) {
			IFace face = temp.d_faces.get(i);
			d_faces.add((IFace) face.clone());
		}
		d_color = temp.d_color;
		d_name = temp.d_name;
		d_vAllEvents = new Vector<ActivationEventList>(temp.d_vAllEvents.size());
		for (ActivationEventList events : temp.d_vAllEvents) {
			d_vAllEvents.add((ActivationEventList) events.clone());
		}
		d_bCanBeActivatedByAnyHeatDetector = temp.d_bCanBeActivatedByAnyHeatDetector;
		d_bCanBeDeactivatedByAnyHeatDetector = temp.d_bCanBeDeactivatedByAnyHeatDetector;

		d_domainHelper.resumeUpdates(new FDSObjectDomainEvent(this, 5));
	}

	/**
	 * Returns null for input of a different type, matching imprint, which ignores such input.
	 */
	public Task taskImprint(Object e) {
		if (!(e instanceof AbstractFDSObject)) {
			return null;
		}
		return new AImprintTask<AbstractFDSObject>(this, (AbstractFDSObject) e, AbstractFDSObject.class) {
			protected void imprint(AbstractFDSObject obj, AbstractFDSObject temp) {
				obj.imprint(temp);
			}
		};
	}

	// ------------------------- equals(Object) -------------------------

	public boolean equals(Object e) {
		// Two objects are equal when their faces, their per-type event lists, their names and
		// their colours match. Colours are compared null-safely, so two null colours count as
		// equal.
		if (!(e instanceof AbstractFDSObject)) {
			return false;
		}

		AbstractFDSObject temp = (AbstractFDSObject) e;

		// they must have the same geometry.
		if (!d_faces.equals(temp.d_faces)) {
			return false;
		}

		if (!getEventsSeparatedByType().equals(temp.getEventsSeparatedByType())) {
			return false;
		}

		// NOTE: the visible state doesn't have to equal.
		// NOTE: the selected state doesn't have to equal.

		if (!d_name.equals(temp.d_name)) {
			return false;
		}

		if (d_color == null ? temp.getColor() != null : !d_color.equals(temp.getColor())) {
			return false;
		}

		return true;
	}

	// ------------------------- Other Methods -------------------------

	public FDSComposite getParent() {
		return d_parent;
	}

	public void setParent(FDSComposite par) {
		d_parent = par;
	}

	public IFace getFace(int faceIndex) {
		return d_faces.get(faceIndex);
	}

	/**
	 * Builds a key from every quad corner of every face (as x,y,z;), each face's material name,
	 * and the colour as R,G,B,A. For example, an opaque red colour adds "255,0,0,255;". Objects
	 * that differ only in name give the same string.
	 */
	public String getPropertyHashString() {
		String propString = "";
		Geometry temp = new Geometry();
		for (int i = 0; i < d_faces.size(); ++i) {
			IFace face = d_faces.get(i);
			temp.clear();

			face.getGeometry(temp);

			for (Quad quad : temp.getQuads()) {
				propString += quad.getPoint(0).x + "," + quad.getPoint(0).y + "," + quad.getPoint(0).z + ";";
				propString += quad.getPoint(1).x + "," + quad.getPoint(1).y + "," + quad.getPoint(1).z + ";";
				propString += quad.getPoint(2).x + "," + quad.getPoint(2).y + "," + quad.getPoint(2).z + ";";
				propString += quad.getPoint(3).x + "," + quad.getPoint(3).y + "," + quad.getPoint(3).z + ";";
			}

			if (face.getMaterial() != null) {
				propString += face.getMaterial().getName() + ";";
			}
		}
		if (d_color != null) {
			propString += d_color.getRed() + "," + d_color.getGreen() + "," + d_color.getBlue() + "," + d_color.getAlpha() + ";";
		}

		// NOTE: Name isn't included.

		return propString;
	}

	/**
	 * The helper is rebuilt first because it is transient and would otherwise be null.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

		d_domainHelper = new ADomainObject<PyroMod>();

		if (stream instanceof EltaBexObjectInputStream) {
			int v = ((EltaBexObjectInputStream) stream).getVersion();
			// Streams older than version 15 are read by field name with explicit defaults. Fields
			// missing from old data therefore get a visible flag of true, an empty event vector
			// and false heat flags. ensureKeyed is called here to give old objects a key.
			if (v < 15) {
				// this is an old format. the fields are read one by one.
				ensureKeyed();

				// d_name
				// d_faces
				// d_color
				// d_vAllEvents
				// d_visible
				// d_bCanBeActivatedByAnyHeatDetector
				// d_bCanBeDeactivatedByAnyHeatDetector

				ObjectInputStream.GetField fields = stream.readFields();

				d_name = (String) fields.get("d_name", null);
				d_visible = fields.get("d_visible", true);
				d_faces = (Vector<IFace>) fields.get("d_faces", null);
				d_color = (Color) fields.get("d_color", null);
				d_vAllEvents = (Vector<ActivationEventList>) fields.get("d_vAllEvents", new Vector<ActivationEventList>());
				d_bCanBeActivatedByAnyHeatDetector = fields.get("d_bCanBeActivatedByAnyHeatDetector", false);
				d_bCanBeDeactivatedByAnyHeatDetector = fields.get("d_bCanBeDeactivatedByAnyHeatDetector", false);

			} else {
				stream.defaultReadObject();
			}
		} else {
			stream.defaultReadObject();
		}

		// Releases spare capacity in the event vector after reading it.
		d_vAllEvents.trimToSize();
	}

	// ------------------------- Geometry (Transformations) -------------------------

	// ---------------------------------------------------------------
	// scale

	// 2 dimensional scale
	protected static void scalePoint(Point2D p, Point3d base, Tuple3d C) {
		// Lifts the 2D point to z = 0, scales it in 3D, then keeps only x and y.
		Point3d temp = new Point3d(p.getX(), p.getY(), 0);
		scalePoint(temp, base, C);
		p.setLocation(temp.x, temp.y);
	}

	// 3 dimensional scale
	protected static void scalePoint(Point3d p, Point3d base, Tuple3d C) {
		// Scaling is relative to base. For example, p=(4,0,0), base=(2,0,0), C=(3,1,1) gives
		// (2,0,0)*C=(6,0,0), then +base gives (8,0,0).
		p.sub(base);
		p.x *= C.x;
		p.y *= C.y;
		p.z *= C.z;
		p.add(base);
	}

	/**
	 * A vector has no position, so base is not used and only the per-axis factors apply.
	 */
	protected static void scaleVector(Vector3d p, Point3d base, Tuple3d C) {
		p.x *= C.x;
		p.y *= C.y;
		p.z *= C.z;
	}

	// ---------------------------------------------------------------
	// rotate

	// 2 dimensional rotate (this assumes normal is in positive Z direction)
	protected static void rotatePoint(Point2D p, Point3d base, Matrix3d rotateMat) {
		Point3d temp = new Point3d(p.getX(), p.getY(), 0);
		rotatePoint(temp, base, rotateMat);
		p.setLocation(temp.x, temp.y);
	}

	// 3 dimensional rotate
	protected static void rotatePoint(Point3d p, Point3d base, Matrix3d rotateMat) {
		// Shifts p so that base is the origin, rotates it, then shifts it back, so the rotation is
		// about an axis through base.
		p.sub(base);
		rotateMat.transform(p);
		p.add(base);
	}

	protected static Matrix3d getRotateMat(Vector3d axis, UnitDouble amount) {
		Matrix3d rotateMat = new Matrix3d();
		// The amount is converted to radians because AxisAngle4d takes its angle in radians.
		double rad = amount.getValue(SI.RADIAN);
		rotateMat.set(new AxisAngle4d(axis.x, axis.y, axis.z, rad));
		return rotateMat;
	}

	// ---------------------------------------------------------------
	// mirror

	// plane 0, 1 and 2 are the planes normal to the X, Y and Z axis
	protected static Vector4d getExternalPlane(int plane, double offset) {
		// Returns the plane as (a,b,c,d) with ax+by+cz+d=0. For example, plane 0 with offset 2
		// gives (1,0,0,-2), which is the plane x=2. Any other plane index trips the assertion when
		// assertions are enabled and returns null otherwise.
		switch (plane) {
		case 0:
			return new Vector4d(1, 0, 0, -offset);
		case 1:
			return new Vector4d(0, 1, 0, -offset);
		case 2:
			return new Vector4d(0, 0, 1, -offset);
		default:
			assert false;
			return null;
		}
	}

	// 3 dimensional mirror
	protected static void mirrorPoint(Point3d p, Vector4d plane) {
		// Reflects p across the plane using its signed distance. The plane normal must have unit
		// length, which holds for the planes from getExternalPlane. For example, plane (1,0,0,-2)
		// and p.x=5 give lambda=-2*(5-2)=-6, so x becomes 5-6=-1, mirrored about x=2.
		double lambda = -2 * (plane.x * p.x + plane.y * p.y + plane.z * p.z + plane.w);
		Vector3d temp = new Vector3d(plane.x, plane.y, plane.z);
		temp.scale(lambda);
		p.add(temp);
	}

	// ---------------------------------------------------------------
	// transform

	protected void scale(UnitPoint3D base, Tuple3d C) {
		// default, do nothing.
	}

	/**
	 * Hook for subclasses. ATransformTask calls these four transform methods after running the
	 * geometry saver.
	 */
	protected void translate(UnitPoint3D offset) {
		// default, do nothing.
	}

	protected void rotate(UnitPoint3D base, Vector3d rotAxis, UnitDouble rotAmount) {
		// default, do nothing.
	}

	protected void mirror(int plane, UnitDouble location) {
		// default, do nothing.
	}

	// ---------------------------------------------------------------
	// task methods

	protected Task taskSaveGeometry() {
		// default, do nothing.
		return null;
	}

	/**
	 * Each of these four task methods pairs the subclass's geometry saver with a transform. With
	 * the default taskSaveGeometry the saver is null, so a subclass must override it before these
	 * tasks can run or undo.
	 */
	public Task taskScaleObject(UnitPoint3D base, Tuple3d C) {
		return new ScaleTask(taskSaveGeometry(), base, C);
	}

	public Task taskTranslateObject(UnitPoint3D offset) {
		return new TranslateTask(taskSaveGeometry(), offset);
	}

	public Task taskRotateObject(final UnitPoint3D base, final Vector3d rotAxis, final UnitDouble rotAmount) {
		return new RotateTask(taskSaveGeometry(), base, rotAxis, rotAmount);
	}

	public Task taskMirrorObject(int plane, UnitDouble location) {
		return new MirrorTask(taskSaveGeometry(), plane, location);
	}

	// ---------------------------------------------------------------

	protected Vector3d getClosestAxis(Vector3d v) {
		// Picks the signed coordinate axis whose dot product with v is closest to ±1. For example,
		// v=(0.1,-0.9,0.2) gives deltas 0.9, 0.1 and 0.8, so the result is the negative Y axis.
		// Because the comparisons are strict, a tie keeps the earlier axis, in the order X, Y, Z.
		Vector3d bestVec = Geometry.VEC3D_XNEG;
		double minDelta = Double.MAX_VALUE;
		double dotX = v.dot(Geometry.VEC3D_XPOS);
		double dotY = v.dot(Geometry.VEC3D_YPOS);
		double dotZ = v.dot(Geometry.VEC3D_ZPOS);

		double dx = Math.abs(Math.abs(dotX) - 1);
		double dy = Math.abs(Math.abs(dotY) - 1);
		double dz = Math.abs(Math.abs(dotZ) - 1);

		if (dx < minDelta) {
			minDelta = dx;
			bestVec = dotX < 0 ? Geometry.VEC3D_XNEG : Geometry.VEC3D_XPOS;
		}

		if (dy < minDelta) {
			minDelta = dy;
			bestVec = dotY < 0 ? Geometry.VEC3D_YNEG : Geometry.VEC3D_YPOS;
		}

		if (dz < minDelta) {
			minDelta = dz;
			bestVec = dotZ < 0 ? Geometry.VEC3D_ZNEG : Geometry.VEC3D_ZPOS;
		}

		return bestVec;
	}

	/**
	 * Rewrites the two corners into min/max form for each axis. For example, p1=(3,1,5) and
	 * p2=(0,4,2) become p1=(0,1,2) and p2=(3,4,5).
	 */
	protected void rectifyPoints(Point3d p1, Point3d p2) {
		double minX, maxX, minY, maxY, minZ, maxZ;

		if (p1.x <= p2.x) {
			minX = p1.x;
			maxX = p2.x;
		} else {
			minX = p2.x;
			maxX = p1.x;
		}

		if (p1.y <= p2.y) {
			minY = p1.y;
			maxY = p2.y;
		} else {
			minY = p2.y;
			maxY = p1.y;
		}

		if (p1.z <= p2.z) {
			minZ = p1.z;
			maxZ = p2.z;
		} else {
			minZ = p2.z;
			maxZ = p1.z;
		}

		p1.set(minX, minY, minZ);
		p2.set(maxX, maxY, maxZ);
	}

	// ------------------------- Faces -------------------------

	public Iterator<IFace> getFaceIterator() {
		return d_faces.iterator();
	}

	/**
	 * Adds the geometry of every face to geom without clearing it, so the caller passes an empty
	 * Geometry when it wants only this object.
	 */
	public void getGeometry(Geometry geom) {
		for (Iterator<IFace> itFace = getFaceIterator(); itFace.hasNext();) {
			itFace.next().getGeometry(geom);
		}
	}

	/**
	 * Works out the bounds from freshly built geometry on each call and returns them in
	 * Geometry.GEOM_LENGTH_UNIT.
	 */
	public UnitPoint3D getMinPoint() {
		Geometry temp = new Geometry();
		getGeometry(temp);

		Point3D p = temp.getMinPoint();
		return new UnitPoint3D(p.x, p.y, p.z, Geometry.GEOM_LENGTH_UNIT);
	}

	public UnitPoint3D getMaxPoint() {
		Geometry temp = new Geometry();
		getGeometry(temp);

		Point3D p = temp.getMaxPoint();
		return new UnitPoint3D(p.x, p.y, p.z, Geometry.GEOM_LENGTH_UNIT);
	}

	// ------------------------- setName(String) -------------------------

	public String getName() {
		return d_name;
	}

	/**
	 * Private, so outside callers rename through taskSetName and the change can be undone.
	 */
	private void setName(String name) {
		d_name = name;
		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	public Task taskSetName(String name) {
		return new ASetNameTask(name) {
			protected void setName(String name) {
				AbstractFDSObject.this.setName(name);
			}

			protected String getName() {
				return AbstractFDSObject.this.getName();
			}
		};
	}

	// ------------------------- setColor(Color) -------------------------

	public void setColor(Color color) {
		d_color = color;
		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	public Color getColor() {
		return d_color;
	}

	// ------------------------- setMaterial(Material) -------------------------

	public void setMaterial(Material material) {
		// Applies the same material to every face, then fires one event rather than one per face.
		for (Iterator<IFace> it = getFaceIterator(); it.hasNext();) {
			it.next().setMaterial(material);
		}

		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	/**
	 * Returns the shared material only when all faces agree. It returns null for mixed materials
	 * or for an object with no faces.
	 */
	public Material getMaterial() {
		Material material = null;

		Iterator<IFace> it = getFaceIterator();
		if (!isUniformMaterial() || !it.hasNext()) {
			return null;
		}

		material = it.next().getMaterial();

		return material;
	}

	/**
	 * Compares by reference with !=, not equals. An object with no faces counts as uniform.
	 */
	public boolean isUniformMaterial() {
		Material temp = null;

		Iterator<IFace> it = getFaceIterator();
		if (!it.hasNext()) {
			return true;
		}

		temp = it.next().getMaterial();

		while (it.hasNext()) {
			if (it.next().getMaterial() != temp) {
				return false;
			}
		}
		return true;
	}

	// ------------------------- DomainListener Methods -------------------------

	public void addDomain(PyroMod domain) {
		// Each event list is given the same domain, so events stay registered with the domains
		// this object belongs to; removeDomain mirrors this.
		d_domainHelper.addDomain(domain);
		for (ActivationEventList ll : d_vAllEvents) {
			ll.addDomain(domain);
		}
	}

	public Set<PyroMod> getDomains() {
		return d_domainHelper.getDomains();
	}

	public void removeDomain(PyroMod domain) {
		d_domainHelper.removeDomain(domain);
		for (ActivationEventList ll : d_vAllEvents) {
			ll.removeDomain(domain);
		}
	}

	public Icon getIcon() {
		return null;
	}

	// ------------------------- setSelected(boolean) -------------------------

	public void setSelected(boolean b) {
		// Selection fires event code 0 and visibility fires code 1, while most other changes fire
		// code 5.
		d_selected = b;
		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 0));
	}

	public boolean isSelected() {
		return d_selected;
	}

	// ------------------------- setVisible(boolean) -------------------------

	public void setVisible(boolean b) {
		d_visible = b;

		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 1));
	}

	public boolean isVisible() {
		return d_visible;
	}

	// ------------------------- addEvent(ActivationEvent) -------------------------

	public boolean addEvent(ActivationEvent event) {
		ActivationEventList list = null;

		for (int i = 0; i < d_vAllEvents.size(); ++i) {
			list = d_vAllEvents.get(i);

			if (list.getEventType() == event.getEventType()) {
				list.taskAddEvent(event).run();
				d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
				return true;
			}
		}

		// A new list is only added to the vector after the event is in it, so the vector never
		// gains an empty list here.
		list = AbstractActivationEventList.createNewList(event.getEventType(), getDomains());
		list.taskAddEvent(event).run();
		d_vAllEvents.add(list);

		// event type 1: heat detector events
		if (event.getEventType() == 1) {
			((HeatActivationEventList) list).setCanBeTriggeredByAny(d_bCanBeActivatedByAnyHeatDetector, 0);
			((HeatActivationEventList) list).setCanBeTriggeredByAny(d_bCanBeDeactivatedByAnyHeatDetector, 1);
		}

		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
		return true;
	}

	// ------------------------- removeEvent(ActivationEvent) -------------------------

	public boolean removeEvent(ActivationEvent event) {
		ActivationEventList list = null;

		for (int i = 0; i < d_vAllEvents.size(); ++i) {
			list = d_vAllEvents.get(i);

			if (list.getEventType() == event.getEventType()) {
				list.taskRemoveEvent(event).run();

				if (list.size() == 0) {
					d_vAllEvents.remove(i);
				}

				d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
				return true;
			}
		}
		return false;
	}

	// ------------------------- removeEvents(int) -------------------------

	public void removeEvents(int eventType) {
		ActivationEventList list = null;

		for (int i = 0; i < d_vAllEvents.size(); ++i) {
			list = d_vAllEvents.get(i);

			if (list.getEventType() == eventType) {
				d_vAllEvents.remove(i);
			}
		}

		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	// ------------------------- removeAllEvents() -------------------------

	public void removeAllEvents() {
		d_vAllEvents.clear();
		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	// ------------------------- getEventsOfType(int) -------------------------

	public ActivationEventList getEventsOfType(int eventType) {
		ActivationEventList list = null;

		for (int i = 0; i < d_vAllEvents.size(); ++i) {
			list = d_vAllEvents.get(i);

			if (list.getEventType() == eventType) {
				return list;
			}
		}

		return AbstractActivationEventList.createNewList(eventType, getDomains());
	}

	// ------------------------- getAllEvents() -------------------------

	public ActivationEvent[] getAllEvents() {
		Vector<ActivationEvent> all = new Vector<ActivationEvent>();
		ActivationEventList list = null;

		for (int i = 0; i < d_vAllEvents.size(); ++i) {
			list = d_vAllEvents.get(i);
			all.addAll(list.getAllEvents());
		}

		return all.toArray(new ActivationEvent[all.size()]);
	}

	// ------------------------- getEventsSeparatedByType() -------------------------

	public Vector getEventsSeparatedByType() {
		return d_vAllEvents;
	}

	// ------------------------- setCanBeTriggeredByAnyHeatDetector(boolean, int) -------------------------

	public void setCanBeTriggeredByAnyHeatDetector(boolean b, int eventType) {
		// The cast assumes the list for type 1 is a HeatActivationEventList. eventType here
		// selects activation (0) or deactivation (any other value), not an event type.
		HeatActivationEventList temp = (HeatActivationEventList) getEventsOfType(1);
		temp.setCanBeTriggeredByAny(b, eventType);

		if (eventType == 0) {
			d_bCanBeActivatedByAnyHeatDetector = b;
		} else {
			d_bCanBeDeactivatedByAnyHeatDetector = b;
		}
		d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(this, 5));
	}

	// ------------------------- getCanBeTriggeredByAnyHeatDetector(int) -------------------------

	public boolean getCanBeTriggeredByAnyHeatDetector(int eventType) {
		// Index 0 reads the activation flag; any other value reads the deactivation flag.
		if (eventType == 0) {
			return d_bCanBeActivatedByAnyHeatDetector;
		} else {
			return d_bCanBeDeactivatedByAnyHeatDetector;
		}
	}

	// ------------------------- initEvents() -------------------------

	protected void initEvents() {
		if (d_vAllEvents == null) {
			d_vAllEvents = new Vector<ActivationEventList>();
		}
	}

	// ------------------------- initDomainHelper() -------------------------

	protected void initDomainHelper() {
		d_domainHelper = new ADomainObject<PyroMod>();
	}

	// ------------------------- getEventInputRecords(FDSInputRecord) -------------------------

	public Collection getEventInputRecords(FDSInputRecord rec) {
		// rec is used as a template. For each "ALL" flag, the parameter is set on rec and rec is
		// added to the results. A clone with that parameter removed then becomes the template, so
		// later records do not carry it. Each event list then adds its own records, built from the
		// template and its type's parameter map.
		Vector<FDSInputRecord> recs = new Vector<FDSInputRecord>();
		String param = null;
		Map<Integer, String> paramMap = null;

		paramMap = getEventInputRecordMap(1);

		if (getCanBeTriggeredByAnyHeatDetector(0)) {
			param = paramMap.get(new Integer(0));

			rec.setValue(param, "ALL");
			recs.add(rec);
			rec = (FDSInputRecord) rec.clone();
			rec.removeValue(param);
		}
		if (getCanBeTriggeredByAnyHeatDetector(1)) {
			param = paramMap.get(new Integer(1));

			rec.setValue(param, "ALL");
			recs.add(rec);
			rec = (FDSInputRecord) rec.clone();
			rec.removeValue(param);
		}

		Vector vAllEvt = null;
		ActivationEventList evtList = null;

		vAllEvt = getEventsSeparatedByType();

		for (int i = 0; i < vAllEvt.size(); ++i) {
			evtList = (ActivationEventList) vAllEvt.get(i);
			recs.addAll(evtList.getInputRecords(rec, getEventInputRecordMap(evtList.getEventType())));
		}

		return recs;
	}

	// ------------------------- getEventInputRecordMap(int) -------------------------

	public Map getEventInputRecordMap(int eventType) {
		// Keys 0 and 1 are the activation and deactivation indices. Event type 0 maps to
		// T_CREATE/T_REMOVE and type 1 to HEAT_CREATE/HEAT_REMOVE; any other type gets an empty
		// map.
		TreeMap<Integer, String> paramMap = new TreeMap<Integer, String>();

		if (eventType == 0) {
			paramMap.put(new Integer(0), "T_CREATE");
			paramMap.put(new Integer(1), "T_REMOVE");
		} else if (eventType == 1) {
			paramMap.put(new Integer(0), "HEAT_CREATE");
			paramMap.put(new Integer(1), "HEAT_REMOVE");
		}

		return paramMap;
	}

	// ------------------------- IDependent Interface -------------------------

	public void getObjectsDependedOn(Set<IDependedOn> domSet, Class<IDependedOn> type) {
		// isAssignableFrom means a broader type, such as IDependedOn itself, collects both face
		// materials and heat detectors. Null materials are skipped.
		if (type.isAssignableFrom(Material.class)) {
			for (int i = 0; i < getNumFaces(); ++i) {
				Material mat = getMaterial(i);
				if (mat != null) {
					domSet.add(mat);
				}
			}
		}

		if (type.isAssignableFrom(HeatDetector.class)) {
			ActivationEventList evtList = null;
			for (int i = 0; i < d_vAllEvents.size(); ++i) {
				evtList = d_vAllEvents.get(i);
				if (evtList.getEventType() == 1) {
					// The double cast through raw Collection is needed because the list's declared
					// element type is not HeatActivationEvent.
					Collection<HeatActivationEvent> events = (Collection<HeatActivationEvent>) (Collection) evtList.getAllEvents();
					for (HeatActivationEvent evt : events) {
						HeatDetector det = (HeatDetector) evt.getCriteria();
						domSet.add(det);
					}
				}
			}
		}
	}

	/**
	 * Material matches use equals on each face's material. Heat detector matches look at the
	 * criteria of the events in the type-1 list.
	 */
	public boolean dependsOnObject(IDependedOn dom) {
		if (dom instanceof Material) {
			for (int i = 0; i < getNumFaces(); ++i) {
				if (getMaterial(i) != null && getMaterial(i).equals(dom)) {
					return true;
				}
			}
		} else if (dom instanceof HeatDetector) {
			ActivationEventList evtList = null;
			for (int i = 0; i < d_vAllEvents.size(); ++i) {
				evtList = d_vAllEvents.get(i);
				if (evtList.getEventType() == 1) {
					Collection<HeatActivationEvent> events = (Collection<HeatActivationEvent>) (Collection) evtList.getAllEvents();
					for (HeatActivationEvent evt : events) {
						if (evt.getCriteria().equals(dom)) {
							return true;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for dependency types this class does not track, meaning no update is needed.
	 */
	public Task taskUpdateAfterDependedOnReplaced(IDependedOn d, IDependedOn repBy) {
		if (d instanceof Material) {
			return new ReplaceMaterialTask((Material) d, (Material) repBy);
		} else if (d instanceof HeatDetector) {
			return new ReplaceHeatDetectorTask((HeatDetector) d, (HeatDetector) repBy);
		}
		return null;
	}

	public Task taskUpdateBeforeDependedOnRenamed(IDependedOn renamedObj, String newName) {
		return null;
	}

	/**
	 * A changed material only needs a repaint-style notification, so the task just fires event
	 * code 5 to the current domains.
	 */
	public Task taskUpdateAfterDependedOnChanged(IDependedOn changedObj, Object propObj) {
		if (changedObj instanceof Material) {
			return new FireEventTask(getDomains(), new FDSObjectDomainEvent(this, 5));
		}
		return null;
	}

	// ---------------------------------------------------------------
	// task methods.

	private class ReplaceHeatDetectorTask extends CompositeTask<PyroMod> {
		private final HeatDetector d_old;
		private final HeatDetector d_new;

		public ReplaceHeatDetectorTask(HeatDetector old, HeatDetector n) {
			super(AbstractFDSObject.this.getDomains());
			d_old = old;
			d_new = n;
		}

		/**
		 * Called when the composite task starts, so it looks for matching events in the lists as
		 * they are at run time, not as they were when the task was built.
		 */
		protected void queueBeginRuntimeTasks() {
			for (int i = 0; i < d_vAllEvents.size(); ++i) {
				ActivationEventList list = d_vAllEvents.get(i);

				if (list.getEventType() == 1) {
					queueReplaceTasks((HeatActivationEventList) list);
				}
			}
		}

		/**
		 * Each event whose criterion equals the old detector gets a remove task. When a
		 * replacement is given, a clone of the event pointing at the new detector is also added,
		 * so the original event object is left unchanged for undo.
		 */
		private void queueReplaceTasks(HeatActivationEventList list) {
			Collection<HeatActivationEvent> events = (Collection<HeatActivationEvent>) list.getAllEvents();
			for (HeatActivationEvent evt : events) {
				if (evt.getCriteria().equals(d_old)) {
					addTask(list.taskRemoveEvent(evt));
					if (d_new != null) { // might not be there
						evt = (HeatActivationEvent) evt.clone();
						evt.setCriteria(d_new);
						addTask(list.taskAddEvent(evt));
					}
				}
			}
		}

		/**
		 * Fires event code 5 after undo and after run, so listeners see the final state of all the
		 * queued subtasks at once.
		 */
		public void undo() {
			super.undo();
			d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(AbstractFDSObject.this, 5));
		}

		public void run() {
			super.run();
			d_domainHelper.fireDomainEvent(new FDSObjectDomainEvent(AbstractFDSObject.this, 5));
		}
	}

	private class ReplaceMaterialTask extends CompositeTask<PyroMod> {
		private final Material d_old;
		private final Material d_replacement;

		public ReplaceMaterialTask(Material d, Material repBy) {
			super(AbstractFDSObject.this.getDomains());
			d_old = d;
			d_replacement = repBy;
		}

		/**
		 * Queues one SetMaterialTask for each face whose material equals the old one, so undo
		 * restores exactly those faces.
		 */
		protected void queueBeginRuntimeTasks() {
			for (int i = 0; i < getNumFaces(); ++i) {
				if (getMaterial(i) != null && getMaterial(i).equals(d_old)) {
					addTask(new SetMaterialTask(i, d_replacement));
				}
			}
		}
	}

	private class SetMaterialTask extends ATask {
		private final Material d_mat;

		private final int d_face;

		private Material d_oldMat;

		public SetMaterialTask(int face, Material mat) {
			super(0, true);
			d_face = face;
			d_mat = mat;
		}

		public void undo() {
			setMaterial(d_face, d_oldMat);
		}

		/**
		 * Stores the face's current material before overwriting it; undo puts that stored value
		 * back.
		 */
		public void run() {
			d_oldMat = getMaterial(d_face);
			setMaterial(d_face, d_mat);
		}
	}

	// ---------------------------------------------------------------
	// task objects

	private abstract static class ATransformTask extends ATask {
		private final Task d_geomSaverTask;

		protected abstract void modify();

		/**
		 * t is the geometry-saving task from taskSaveGeometry. Whether the transform can be
		 * undone, and how, depends entirely on it.
		 */
		public ATransformTask(Task t) {
			super(0, true);
			d_geomSaverTask = t;
		}

		public boolean canUndo() {
			return d_geomSaverTask.canUndo();
		}

		public void undo() {
			d_geomSaverTask.undo();
		}

		/**
		 * The saver runs before modify so that it records the geometry as it was before the
		 * change.
		 */
		public void run() {
			d_geomSaverTask.run();
			modify();
		}
	}

	private class MirrorTask extends ATransformTask {

		private final int d_plane;

		private final UnitDouble d_value;

		public MirrorTask(Task geomSaver, int plane, UnitDouble value) {
			super(geomSaver);
			d_plane = plane;
			d_value = value;
		}

		public void modify() {
			mirror(d_plane, d_value);
		}
	}

	private class RotateTask extends ATransformTask {
		private final UnitPoint3D d_base;

		private final Vector3d d_rotAxis;

		private final UnitDouble d_amount;

		public RotateTask(Task geomSaver, UnitPoint3D base, Vector3d rotAxis, UnitDouble amount) {
			super(geomSaver);
			d_base = base;
			d_amount = amount;
			d_rotAxis = rotAxis;
		}

		public void modify() {
			rotate(d_base, d_rotAxis, d_amount);
		}
	}

	protected class TranslateTask extends ATransformTask {

		private final UnitPoint3D d_delta;

		public TranslateTask(Task geomSaver, UnitPoint3D delta) {
			super(geomSaver);
			d_delta = delta;
		}

		public void modify() {
			translate(d_delta);
		}
	}

	protected class ScaleTask extends ATransformTask {
		private final UnitPoint3D d_base;

		private final Tuple3d d_scale;

		public ScaleTask(Task geomSaver, UnitPoint3D base, Tuple3d scale) {
			super(geomSaver);
			d_base = base;
			d_scale = scale;
		}

		public void modify() {
			scale(d_base, d_scale);
		}
	}
}
