/*
 * Models a view camera whose eye position, reference point, up vector and optional custom
 * transform live in Java fields, while zoom, clipping and the screen, view and camera-space
 * conversions are computed by a native peer reached through Native.manager.execMethod with a
 * per-operation id. Local mutators change the fields and call markDirty, which flags the native
 * mirror for a fresh writeNativeData and notifies registered observers. Queries that need an
 * answer follow one fixed sequence: lock the write buffer, issue the method, flush, read the
 * doubles in the order the peer returns them, then unlock. Subclasses supply the
 * projection-specific parts such as capture, getSubjectSize and createCopyCam.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Observer;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.util.ObservableMediator;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public abstract class Camera extends ANativelyMirrored {

	/**
	 * Selectors for vecToPointAlongLocalAxis: the view direction, the right direction (view × up)
	 * and the up vector.
	 */
	public static final int LOCALAXIS_FORWARD = 0, LOCALAXIS_RIGHT = 1, LOCALAXIS_UP = 2;

	static {
		// Runs once when the class loads, registering CameraPeer::of with Native as the peer
		// factory for Camera.class.
		Native.registerPeer(Camera.class, CameraPeer::of);
	}

	/**
	 * Holds the observers reached by markDirty; addObserver and removeObserver edit the same
	 * instance.
	 */
	private final ObservableMediator d_observable = new ObservableMediator();

	/**
	 * Eye position; orbit moves it around d_ref and the translate methods shift it.
	 */
	private Point3d d_pos;
	/**
	 * Point the camera looks at; rotate swings it around d_pos, and the view vector is d_ref minus
	 * d_pos.
	 */
	private Point3d d_ref;
	/**
	 * Up direction as last set or rotated; it is not kept unit length or perpendicular to the
	 * view, so readers normalize it themselves.
	 */
	private Vector3d d_up;
	/**
	 * Optional world-to-view matrix; null means no transform, and the toView methods then return
	 * their input unchanged.
	 */
	private Matrix4d d_customXform;

	// ----------------------------------------------------------------
	// 1st param pos, 2nd ref, 3rd up, 4th near, 5th far

	// ----------------------------------------------------------------
	protected Camera() {
	}


	/**
	 * Copies the three inputs so later changes to the caller's objects do not move the camera.
	 * nativeConstructed is called before setClip, which is the first execMethod issued for this
	 * camera.
	 */
	public Camera(Point3d p_pos, Point3d p_ref, Vector3d p_up, double p_near, double p_far) {
		d_pos = new Point3d(p_pos);
		d_ref = new Point3d(p_ref);
		d_up = new Vector3d(p_up);

		nativeConstructed(Camera.class);
		setClip(p_near, p_far);
	}


	@Override
	public Class<?> resolveNativeClass() {
		// Subclasses also resolve to Camera.class, matching the Camera.class every execMethod call
		// here passes.
		return Camera.class;
	}


	// ----------------------------------------------------------------
	public void setCustomTransform(Matrix4d p_xform) {
		// Stores the caller's matrix itself, not a copy, so later edits to it reach the native
		// side only at the next write. Only the native mirror is marked dirty; observers are not
		// notified here.
		d_customXform = p_xform;

		markNativeDirty();
	}


	public Matrix4d getCustomTransform() {
		return d_customXform;
	}


	public Matrix4d getInverseCustomTransform() {
		if (d_customXform == null)
			return null;
		else {
			// Builds a fresh inverse on each call; javax.vecmath throws SingularMatrixException if
			// the transform cannot be inverted.
			Matrix4d inv = new Matrix4d(d_customXform);
			inv.invert();
			return inv;
		}
	}


	protected AABox toView(AABox worldBox) {
		if (d_customXform == null)
			return worldBox;
		else {
			// Transforms a copy so the caller's box is left unchanged; with no transform the same
			// box instance is returned.
			AABox result = new AABox(worldBox);
			result.transformEq(d_customXform);
			return result;
		}
	} // end toView(AABox)


	protected Vector3d toView(Vector3d worldVector) {
		Matrix4d xform = getCustomTransform();
		// With no transform the argument itself is returned, so callers must not assume they got a
		// fresh vector.
		if (xform != null) {
			return Util3D.xform(xform, worldVector);
		} else {
			return worldVector;
		}
	}


	protected Point3d toView(Point3d worldPoint) {
		Matrix4d xform = getCustomTransform();
		// As with the vector form, the argument itself comes back when there is no transform.
		if (xform != null) {
			return Util3D.xform(xform, worldPoint);
		} else {
			return worldPoint;
		}
	}


	// ----------------------------------------------------------------
	@Override
	public void writeNativeData(INativeStream nOut) {

		// pos, ref, up, then a flag and (if set) the custom transform and its inverse
		nOut.writeDoubles(d_pos.x, d_pos.y, d_pos.z);
		nOut.writeDoubles(d_ref.x, d_ref.y, d_ref.z);
		nOut.writeDoubles(d_up.x, d_up.y, d_up.z);

		if (d_customXform != null) {
			nOut.writeBoolean(true);

			// The inverse is recomputed on every write so it matches the current transform; 32
			// doubles follow the true flag, 16 for each matrix.
			Matrix4d inv = new Matrix4d(d_customXform);
			inv.invert();

			write(nOut, d_customXform);
			write(nOut, inv);
		} else {
			nOut.writeBoolean(false);
		}
	}


	private static void write(INativeStream nOut, Matrix4d p_mat) {
        // Sends the matrix row by row, m00 to m03 first, 16 doubles in all.
        nOut.writeDoubles( p_mat.m00, p_mat.m01, p_mat.m02, p_mat.m03 ,
                           p_mat.m10, p_mat.m11, p_mat.m12, p_mat.m13 ,
                           p_mat.m20, p_mat.m21, p_mat.m22, p_mat.m23 ,
                           p_mat.m30, p_mat.m31, p_mat.m32, p_mat.m33  );
	}


	// --------------------------------------------------------------------
	public void setCopyCam(Camera p_camera) {
		// Only the native peer is told; pos, ref, up and the observers are untouched here.
		Native.manager.execMethod(Camera.class, this, method_setCopyCam, p_camera);
	}


	public abstract Camera createCopyCam();

	// --------------------------------------------------------------------


	public void addObserver(Observer p_observer) {
		d_observable.addObserver(p_observer);
	}


	public void removeObserver(Observer p_observer) {
		d_observable.deleteObserver(p_observer);
	}


	public void resetRotation() {
		// Keeps the eye where it is but aims it along +Y with +Z up, using the old position as the
		// offset: pos (5,2,3) gives ref (5,3,3) and up (0,0,1). The old view distance is not kept;
		// ref ends exactly one unit from pos.
		Vector3d offset = new Vector3d(d_pos);
		d_up.set(0, 0, 1);
		d_ref.set(0, 1, 0);
		d_pos.set(0, 0, 0);
		d_ref.add(offset);
		d_pos.add(offset);

		markDirty();
	}


	public AABox ensureValidForReset(AABox p_box, double p_xySize) {
		// Passes the same size for both x and y to AABox.ensureValidSize.
		return p_box.ensureValidSize(p_xySize, p_xySize);
	}


	public void reset(AABox p_box, int p_screenWidth, int p_screenHeight) {
		// Default view looks down -Z with +Y up.
		Vector3d dir = new Vector3d(0, 0, -1);
		Vector3d up = new Vector3d(0, 1, 0);

		reset(dir, up, p_box, p_screenWidth, p_screenHeight);
	}


	public void reset(Vector3d p_direction, Vector3d p_up, AABox p_box, int p_screenWidth, int p_screenHeight) {

		// In this class the direction, up, box and screen sizes are not read; the only effect is a
		// native setZoom of 1 about screen location (0,0).
		setZoom(new Point2d(0, 0), 1);
	}


	// --------------------------------------------------------------------
	public void orbit(double p_angle, double p_xRate, double p_yRate, double p_zRate) {

		// Orbits the eye around d_ref with p_angle in degrees. The camera frame is built first: z
		// points from ref back to the eye, y is the up vector, x = up × z is the right direction.
		// Each is normalized and scaled by its rate, so the rates give the axis in camera terms;
		// rates (0,1,0) spin the eye about the up direction through ref. pos equal to ref, or up
		// parallel to the view, leaves a zero vector that normalize turns into NaN.
		Vector3d xVec = new Vector3d();
		Vector3d yVec = new Vector3d();
		Vector3d zVec = new Vector3d();

		zVec.sub(d_pos, d_ref);
		yVec.set(d_up);
		xVec.cross(yVec, zVec);

		xVec.normalize();
		yVec.normalize();
		zVec.normalize();

		xVec.scale(p_xRate);
		yVec.scale(p_yRate);
		zVec.scale(p_zRate);

		Vector3d axis = new Vector3d(xVec);
		axis.add(yVec);
		axis.add(zVec);
		double radians = p_angle * Math.PI / 180.0; // degrees to radians
		AxisAngle4d rot = new AxisAngle4d(axis, radians);

		Matrix3d rotMat = new Matrix3d();
		rotMat.set(rot);

		Vector3d diff = new Vector3d();

		// The eye's offset from ref is rotated and re-added, so its distance to ref is unchanged.
		diff.sub(d_pos, d_ref);
		rotMat.transform(diff);
		d_pos.add(d_ref, diff);

		// Up turns with the same matrix so it keeps its angle to the view.
		rotMat.transform(d_up);
		markDirty();
	} // end orbit


	public void orbit(double p_angle, Vector3d p_axis) {
		// The axis components are taken as rates along the camera's right, up and backward
		// directions, not world axes.
		orbit(p_angle, p_axis.x, p_axis.y, p_axis.z);
	}


	// --------------------------------------------------------------------
	public void rotate(double p_angle, Vector3d p_axis) {

		// Turns the view in place: unlike orbit, the axis is in world coordinates and the
		// reference point swings around the fixed eye, keeping its distance; the angle is in
		// degrees.
		AxisAngle4d rot = new AxisAngle4d(p_axis, p_angle * Math.PI / 180.0);
		Matrix3d rotMat = new Matrix3d();
		rotMat.set(rot);

		Vector3d diff = new Vector3d();
		diff.sub(d_ref, d_pos);
		rotMat.transform(diff);
		d_ref.add(d_pos, diff);

		rotMat.transform(d_up);

		markDirty();
	}


	public void rotate(double p_angle, double p_xRate, double p_yRate, double p_zRate) {
		rotate(p_angle, new Vector3d(p_xRate, p_yRate, p_zRate));
	}


	// --------------------------------------------------------------------
	public void translateWorld(Vector3d p_vector, boolean p_include) {
		// Without p_include the reference stays fixed, so the camera turns to keep looking at it
		// and the view distance changes; with it both points move and the direction is kept.
		d_pos.add(p_vector);
		if (p_include)
			d_ref.add(p_vector);

		markDirty();
	} // end translateWorld


	public void translateWorld(double p_xVec, double p_yVec, double p_zVec, boolean p_incl) {
		translateWorld(new Vector3d(p_xVec, p_yVec, p_zVec), p_incl);
	}


	// --------------------------------------------------------------------
	public void translateEye(Point3d p_pos, Vector3d p_vec) {
		// Moves the given point, not the camera: p_vec is read in the camera frame (x right, y up,
		// z from ref toward the eye) and added to p_pos in place. No camera field changes and
		// markDirty is not called.
		Vector3d xVec = new Vector3d();
		Vector3d yVec = new Vector3d();
		Vector3d zVec = new Vector3d();

		zVec.sub(d_pos, d_ref);
		yVec.set(d_up);
		xVec.cross(yVec, zVec);

		xVec.normalize();
		yVec.normalize();
		zVec.normalize();

		xVec.scale(p_vec.x);
		yVec.scale(p_vec.y);
		zVec.scale(p_vec.z);

		Vector3d newVec = new Vector3d(0, 0, 0);
		newVec.add(xVec);
		newVec.add(yVec);
		newVec.add(zVec);
		p_pos.add(newVec);
	}


	public void translateEye(Vector3d p_vec, boolean p_include) {
		// Same frame as orbit, so p_vec (0,0,-1) moves the eye one unit toward the reference. y is
		// the stored up vector normalized, so if up is not perpendicular to the view the y and z
		// moves overlap.
		Vector3d xVec = new Vector3d();
		Vector3d yVec = new Vector3d();
		Vector3d zVec = new Vector3d();

		zVec.sub(d_pos, d_ref);
		yVec.set(d_up);
		xVec.cross(yVec, zVec);

		xVec.normalize();
		yVec.normalize();
		zVec.normalize();

		xVec.scale(p_vec.x);
		yVec.scale(p_vec.y);
		zVec.scale(p_vec.z);

		Vector3d newVec = new Vector3d(0, 0, 0);
		newVec.add(xVec);
		newVec.add(yVec);
		newVec.add(zVec);
		d_pos.add(newVec);

		// Moving the reference too keeps the view direction and distance; otherwise the eye slides
		// while still aiming at the old reference.
		if (p_include)
			d_ref.add(newVec);

		markDirty();
	} // end translateEye


	public void translateEye(double p_xVec, double p_yVec, double p_zVec, boolean p_incl) {
		translateEye(new Vector3d(p_xVec, p_yVec, p_zVec), p_incl);
	}


	// --------------------------------------------------------------------
	public void zoomAboutPoint(double p_zoomAmt, Point2d p_clickLoc) {

		// Zoom amount and click location go to the native peer; no Java field changes.
		Native.manager.execMethod(Camera.class, this, method_zoomAboutPoint, p_zoomAmt, p_clickLoc.x, p_clickLoc.y);
	} // end zoomAboutPoint


	// --------------------------------------------------------------------
	// ids of the native methods invoked through Native.manager.execMethod

	static final int method_worldToView = 0;
	static final int method_viewToWorld = 1;
	static final int method_worldToScreen = 2;
	static final int method_screenToWorld = 3;
	static final int method_viewToScreen = 4;
	static final int method_screenToView = 5;
	static final int method_worldToCamera = 6;
	static final int method_screenToCamera = 7;
	static final int method_reset = 8;
	static final int method_getMatrix = 9;
	static final int method_setCopyCam = 10;
	static final int method_setClip = 11;
	static final int method_getClip = 12;
	static final int method_zoom = 13;
	static final int method_zoomAboutPoint = 14;
	static final int method_setZoom = 15;
	static final int method_getZoom = 16;
	static final int method_fitClipping = 17;


	public void zoom(double p_zoomAmt, Point2d p_clickLoc) {
		Native.manager.execMethod(Camera.class, this, method_zoom, p_zoomAmt, p_clickLoc.x, p_clickLoc.y);
	}


	public void setZoom(Point2d p_clickLoc, double p_zoom) {
		// Sends the zoom before the location, the reverse of this method's own parameter order.
		Native.manager.execMethod(Camera.class, this, method_setZoom, p_zoom, p_clickLoc.x, p_clickLoc.y);
	}


	protected Pair<Double, Point2d> getFullZoom() {

		// The lock is held from the request through the last read; the three doubles come back as
		// zoom, then location x and y.
		Native.manager.lockWriteBuffer();

		Native.manager.execMethod(Camera.class, this, method_getZoom);
		Native.manager.flush();

		double zoom = Native.manager.readDouble();
		Point2d zoomLoc = new Point2d(Native.manager.readDouble(), Native.manager.readDouble());

		Native.manager.unlockWriteBuffer();

		return new Pair<Double, Point2d>(zoom, zoomLoc);
	}


	public double getZoom() {
		// getZoom and getZoomLoc each make their own native round trip; getFullZoom returns both
		// from one.
		return getFullZoom().v1;
	}


	public Point2d getZoomLoc() {
		return getFullZoom().v2;
	}

	// --------------------------------------------------------------------


	public void setPosition(Point3d p_pos) {
		// Copies the values into the existing point, so the caller's object is not kept.
		d_pos.set(p_pos);

		markDirty();
	}


	public void setPosition(double p_x, double p_y, double p_z) {
		d_pos.set(p_x, p_y, p_z);

		markDirty();
	}


	public Point3d getPosition() {
		// Returns a copy, so editing the result does not move the camera or skip markDirty.
		return new Point3d(d_pos);
	}


	// --------------------------------------------------------------------
	public void setReference(Point3d p_ref) {
		d_ref.set(p_ref);

		markDirty();
	}


	public void setReference(double p_x, double p_y, double p_z) {
		d_ref.set(p_x, p_y, p_z);

		markDirty();
	}


	public Point3d getReference() {
		return new Point3d(d_ref);
	}


	// --------------------------------------------------------------------
	public void setUpVector(Vector3d p_up) {

		// Any vector is accepted, including ones that are not unit length or not perpendicular to
		// the view.
		d_up.set(p_up);

		markDirty();
	}


	public void setUpVector(double p_x, double p_y, double p_z) {

		d_up.set(p_x, p_y, p_z);

		markDirty();
	} // end setUpVector


	public Vector3d getUpVector() {
		return new Vector3d(d_up);
	}


	// --------------------------------------------------------------------
	public void setClip(double p_near, double p_far) {

		// Clip distances are held only by the native peer; nothing local is marked dirty and
		// observers are not notified.
		Native.manager.execMethod(Camera.class, this, method_setClip, p_near, p_far);
	}


	public double[] getClip() {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_getClip);
		Native.manager.flush();

		// The peer returns near then far, matching the indices 0 and 1 read by getNearClip and
		// getFarClip.
		double[] result = new double[]{Native.manager.readDouble(), Native.manager.readDouble()};
		Native.manager.unlockWriteBuffer();

		return result;
	}


	// --------------------------------------------------------------------
	public double getNearClip() {
		// Each of getNearClip and getFarClip is a full native round trip; getClip gives both from
		// one.
		double[] clip = getClip();
		return clip[0];
	}


	public double getFarClip() {
		double[] clip = getClip();
		return clip[1];
	}


	public void fitClipping(AABox p_box) {
		// Uses a fraction of 0.005.
		fitClipping(p_box,.005);
	}
	
	public void fitClipping(AABox p_box,double fraction) {
		
		// The box goes over as min x, y, z then max x, y, z, followed by the fraction.
		Native.manager.execMethod(Camera.class, this, method_fitClipping, p_box.getMinX(), p_box.getMinY(), p_box.getMinZ(), p_box.getMaxX(), p_box.getMaxY(), p_box.getMaxZ(),fraction);
	}


	public abstract double getSubjectSize();


	// --------------------------------------------------------------------
	public Vector3d getViewVector() {
		Vector3d temp = new Vector3d();
		// Not normalized: its length is the eye-to-reference distance that getDistance returns.
		temp.sub(d_ref, d_pos);
		return temp;
	} // end getViewVector


	public Vector3d getRightVector() {
		Vector3d up = getUpVector();
		Vector3d view = getViewVector();
		Vector3d result = new Vector3d();
		// view × up points right: view (0,1,0) and up (0,0,1) give (1,0,0). Its length is one only
		// when view and up are unit and perpendicular.
		result.cross(view, up);
		return result;
	} // end getRightVector


	// --------------------------------------------------------------------


	public double getDistance() {
		Vector3d temp = getViewVector();
		return temp.length();
	}


	// --------------------------------------------------------------------
	public Plane3d getViewPlane() {
		Vector3d v = getViewVector();
		v.normalize();
		Point3d loc = getPosition();
		// Plane through the eye with the unit view direction as normal, d = -n·pos: an eye at
		// (0,0,5) looking at the origin gives n (0,0,-1) and d 5, the plane z = 5.
		double d = -loc.x * v.x - loc.y * v.y - loc.z * v.z;
		return new Plane3d(v.x, v.y, v.z, d);
	} // end getViewPlane


	public Plane3d getRefPlane() {
		// Same unit normal as getViewPlane, built with the reference point instead of the eye.
		Vector3d view = getViewVector();
		view.normalize();
		Point3d ref = getReference();
		return new Plane3d(view, ref);
	} // end getRefPlane


	public Vector3d vecToPointAlongLocalAxis(Point3d p_pos, int p_whichAxis) {
		Vector3d temp = new Vector3d();

		switch (p_whichAxis) {
			case LOCALAXIS_FORWARD:
				temp.normalize(getViewVector());
				break;

			case LOCALAXIS_RIGHT:
				temp.normalize(getRightVector());
				break;

			case LOCALAXIS_UP:
				temp.normalize(getUpVector());
				break;

			default:
				// With assertions disabled an unknown axis leaves temp zero, so the result is the
				// zero vector.
				assert false;
		}

		// project the offset from the eye to p_pos onto the chosen axis
		Vector3d offset = new Vector3d();
		offset.sub(p_pos, getPosition());
		// Example: forward axis (0,1,0) and p_pos 4 along x and 3 along y from the eye give
		// (0,3,0).
		temp.scale(offset.dot(temp));

		return temp;
	}

	public Matrix3d getLocalTransformLHR() {
		// Rows are unit right, up and view, so multiplying a world vector gives its components
		// along those directions, in left-handed order. Up is normalized but not made
		// perpendicular to the view, so the rows are orthonormal only when the stored up already
		// is.
		Vector3d up = getUpVector();
		up.normalize();

		Vector3d right = getRightVector();
		right.normalize();

		Vector3d view = getViewVector();
		view.normalize();

		return new Matrix3d(
				right.x, right.y, right.z,
				up.x, up.y, up.z,
				view.x, view.y, view.z);

	} // end getLocalTransformLHR


	public Matrix3d getLocalTransformRHR() {
		Matrix3d m = getLocalTransformLHR();
		// Negating the view row makes the third axis point from the reference back toward the eye;
		// since right = view × up, right × up equals that negated view in an orthonormal frame,
		// giving a right-handed basis like the one orbit and translateEye build.
		m.m20 = -m.m20;
		m.m21 = -m.m21;
		m.m22 = -m.m22;
		return m;
	}

	// --------------------------------------------------------------------
	protected void markDirty() {
		// Every local change of pos, ref or up comes through here; setCustomTransform does only
		// the native step.
		markNativeDirty();
		d_observable.setChanged();
		d_observable.notifyObservers();
	}

	// --------------------------------------------------------------------


	private static Point3d readP3d() {
		// Callers hold the write buffer lock; flush sends the pending command before its result is
		// read.
		Native.manager.flush();
		double[] data = new double[3];
		Native.manager.readDoubles(data);
		return new Point3d(data);
	}


	private static Point4d readP4d() {
		Native.manager.flush();
		double[] data = new double[4];
		Native.manager.readDoubles(data);
		return new Point4d(data);
	}


	private static Matrix4d readMatrix4d() {
		Native.manager.flush();
		// 16 doubles in row-major order, the same order write() sends.
		double[] data = new double[4*4];
		Native.manager.readDoubles(data);
		return new Matrix4d(data);
	}


	protected Point3d worldToLocal(Point3d globalPoint) {
		// Applies only the rotation from getLocalTransformRHR; the eye position is not subtracted,
		// so the result is measured from the world origin, not from the camera.
		Matrix3d mat = getLocalTransformRHR();
		Point3d result = new Point3d(globalPoint);
		mat.transform(result);
		return result;
	} // end worldToLocal


	protected Point3d worldToView(Point3d worldPoint) {
		// w = 1 marks a position, so any translation in the native transform applies.
		Point4d view = worldToView(new Point4d(worldPoint.x, worldPoint.y, worldPoint.z, 1.0));
		return theUtil.p4dTo3d(view);
	} // end worldToView


	protected Point4d worldToView(Point4d worldPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_worldToView, worldPoint.x, worldPoint.y, worldPoint.z, worldPoint.w);
		Point4d viewPoint = readP4d();
		Native.manager.unlockWriteBuffer();

		return viewPoint;
	}


	protected Point3d viewToWorld(Point3d viewPoint) {
		Point4d world = viewToWorld(new Point4d(viewPoint.x, viewPoint.y, viewPoint.z, 1.0));
		return theUtil.p4dTo3d(world);
	} // end viewToWorld


	protected Point4d viewToWorld(Point4d viewPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_viewToWorld, viewPoint.x, viewPoint.y, viewPoint.z, viewPoint.w);
		Point4d worldPoint = readP4d();
		Native.manager.unlockWriteBuffer();

		return worldPoint;
	}


	protected Point3d worldToScreen(Point3d worldPoint) {
		return worldToScreen(new Point4d(worldPoint.x, worldPoint.y, worldPoint.z, 1.0));
	}


	protected Point3d worldToScreen(Point4d worldPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_worldToScreen, worldPoint.x, worldPoint.y, worldPoint.z, worldPoint.w);
		Point3d screenPoint = readP3d();
		Native.manager.unlockWriteBuffer();

		return screenPoint;
	}


	protected Point3d screenToWorld(Point3d screenPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_screenToWorld, screenPoint.x, screenPoint.y, screenPoint.z);
		Point3d worldPoint = readP3d();
		Native.manager.unlockWriteBuffer();

		return worldPoint;
	}


	protected double screenToWorld(double screenDelta, Point3d nearWorldPoint) {
		// Uses the near point's screen depth so the length is measured where that point appears on
		// screen.
		double z = worldToScreen(nearWorldPoint).z;
		return screenToWorld(screenDelta, z);
	} // end screenToWorld


	protected double screenToWorld(double p_screenLen, double p_screenZ) {
		// Maps a span along screen x at depth p_screenZ back to the world and returns its world
		// length: a length of 10 gives the distance between the world images of (10,0,z) and
		// (0,0,z).
		Point3d a = screenToWorld(new Point3d(p_screenLen, 0, p_screenZ));
		Point3d b = screenToWorld(new Point3d(0, 0, p_screenZ));

		return a.distance(b);
	} // end screenToWorld


	protected Point3d viewToScreen(Point4d viewPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_viewToScreen, viewPoint.x, viewPoint.y, viewPoint.z, viewPoint.w);
		Point3d screenPoint = readP3d();
		Native.manager.unlockWriteBuffer();

		return screenPoint;
	}


	protected Point3d viewToScreen(Point3d viewPoint) {
		return viewToScreen(new Point4d(viewPoint.x, viewPoint.y, viewPoint.z, 1.0)); // treated as a point (w = 1)
	}


	protected Point3d screenToView(Point3d screenPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_screenToView, screenPoint.x, screenPoint.y, screenPoint.z);
		Point3d viewPoint = readP3d();
		Native.manager.unlockWriteBuffer();

		return viewPoint;
	}


	protected double screenToView(double length) {
		// Measures a span along screen x at screen depth 0.
		Point3d farEnd = screenToView(new Point3d(length, 0, 0));
		Point3d origin = screenToView(new Point3d(0, 0, 0));

		return farEnd.distance(origin);
	} // end screenToView


	protected Point3d worldToCamera(Point3d worldPoint) {
		Point4d camera = worldToCamera(new Point4d(worldPoint.x, worldPoint.y, worldPoint.z, 1.0));
		return theUtil.p4dTo3d(camera);
	} // end worldToCamera


	protected Point4d worldToCamera(Point4d worldPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_worldToCamera, worldPoint.x, worldPoint.y, worldPoint.z, worldPoint.w);
		Point4d worldPoint4 = readP4d();
		Native.manager.unlockWriteBuffer();

		return worldPoint4;
	}


	protected Point3d screenToCamera(Point3d screenPoint) {

		Native.manager.lockWriteBuffer();
		Native.manager.execMethod(Camera.class, this, method_screenToCamera, screenPoint.x, screenPoint.y, screenPoint.z);
		Point3d cameraPoint = readP3d();
		Native.manager.unlockWriteBuffer();

		return cameraPoint;
	}


	public static final int //
			MAT_TRANSFORM = 0, //
			MAT_INV_TRANSFORM = 1, //
			MAT_VIEW = 2, //
			MAT_INV_VIEW = 3, //
			MAT_PROJECTION = 4, //
			MAT_INV_PROJECTION = 5;


	public Matrix4d getMatrix(int matrixCode) {
		Native.manager.lockWriteBuffer();
		// matrixCode is expected to be one of the MAT_ constants; the 16 doubles are read while
		// the lock is still held.
		Native.manager.execMethod(Camera.class, this, method_getMatrix, matrixCode);
		Matrix4d matrix = readMatrix4d();
		Native.manager.unlockWriteBuffer();

		return matrix;
	}


	public abstract Vector3d getViewVector(Point3d point);


	// --------------------------------------------------------------------
	protected abstract Point3d constrainPointToView(Point3d p_global, Point3d p_screen);

	// --------------------------------------------------------------------

	protected abstract double calcScreenZValue(double p_aspectRatio);

	// --------------------------------------------------------------------


	public abstract CameraRecord capture();


	public void apply(CameraRecord o) {
		// Pos, ref and up are set locally, each through markDirty, while zoom and clip go straight
		// to the native peer; the five setters run between pauseUpdates and resumeUpdates.
		pauseUpdates();

		setPosition(o.loc);
		setReference(o.ref);
		setUpVector(o.up);
		setZoom(o.zoomLoc, o.zoom);
		setClip(o.near, o.far);

		resumeUpdates();
	}

}//end class.
