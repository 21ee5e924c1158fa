/*
 * Snapshot of a camera's eye, reference, up vector, zoom and zoom location, clip distances and one
 * extra value; Camera.apply reads every field but extra. The constructor copies each vector so the
 * record does not share them with the caller. slerp builds an in-between record for moving from
 * this state to another, and equals and hashCode compare every field exactly.
 */
package melvotra.scene3d.nativebuffered;

import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

public class CameraRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public final Point3d loc;
	public final Point3d ref;
	public final Vector3d up;
	public final double zoom;
	public final Point2d zoomLoc;
	public final double near;
	public final double far;
	/**
	 * Interpolated like the other fields, though Camera.apply does not read it.
	 */
	public final double extra;
	
	public CameraRecord(Point3d in_loc, Point3d in_ref, Vector3d in_up, double in_zoom, Point2d in_zoomLoc, double in_near, double in_far,double in_extra) {
		loc = new Point3d(in_loc);
		ref = new Point3d(in_ref);
		up = new Vector3d(in_up);
		zoom = in_zoom;
		zoomLoc = new Point2d(in_zoomLoc);
		near = in_near;
		far = in_far;
		extra = in_extra;
	}

	
	public CameraRecord slerp(CameraRecord b, double alpha) {

		Point3d midRef, midLoc;

		// When both refs agree within 1e-9 per component, the eye moves on an arc: the
		// eye-reference offset direction is spherically interpolated and its length interpolated
		// separately, keeping b.ref. Otherwise eye and reference are each interpolated in a
		// straight line.
		if (ref.epsilonEquals(b.ref, 1e-9)) {
			Vector3d a0 = Util3D.vector(loc,ref), a1 = Util3D.vector(b.loc,b.ref);
			double l0 = a0.length(), l1 = a1.length();

			midRef = b.ref;

			Vector3d midLocVec = Util3D.slerp(a0,a1,alpha);
			midLocVec.normalize(); midLocVec.scale(theUtil.lerp(l0,l1,alpha));
			midLoc = Util3D.sub(midRef, midLocVec);
		} else {
			midLoc = Util3D.lerp(loc,b.loc,alpha);
			midRef = Util3D.lerp(ref, b.ref,alpha);
		}

		final Vector3d newUpVec = Util3D.slerp(up,b.up,alpha);	// I'm not sure this is valid to do

		Vector3d newView = Util3D.vectorN(midLoc, midRef);
		// Removes the part of the interpolated up that lies along the new view: view (0,1,0) and
		// up (0,1,1) give (1,0,0) and then (0,0,1), perpendicular to the view before normalizing.
		Vector3d newUp = Util3D.cross(Util3D.cross(newView, newUpVec),newView);
		newUp.normalize();

		return new CameraRecord(midLoc,
		                        midRef,
		                        newUp,
		                        theUtil.lerp(zoom,b.zoom,alpha),
		                        Util2D.lerp(zoomLoc, b.zoomLoc,alpha),
		                        theUtil.lerp(near,b.near,alpha),
		                        theUtil.lerp(far,b.far,alpha),
		                        theUtil.lerp(extra,b.extra,alpha)
		                        );
	}


	@Override
	public boolean equals(Object p_other) {
		if (p_other == this)	return true;
		if (!(p_other instanceof CameraRecord))	return false;
		CameraRecord oth = (CameraRecord) p_other;

		// Uses exact comparison on doubles, so interpolated records rarely compare equal. hashCode
		// follows the same comparison.
		return zoom == oth.zoom && near == oth.near && far == oth.far && extra == oth.extra && zoomLoc.equals(oth.zoomLoc) && loc.equals(oth.loc) && ref.equals(oth.ref) && up.equals(oth.up);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, each through h, so equal records give equal
		// hashes.
		int r = 17;
		r = h(r, zoom); r = h(r, near); r = h(r, far); r = h(r, extra);
		r = h(r, zoomLoc.x); r = h(r, zoomLoc.y);
		r = h(r, loc.x); r = h(r, loc.y); r = h(r, loc.z);
		r = h(r, ref.x); r = h(r, ref.y); r = h(r, ref.z);
		r = h(r, up.x); r = h(r, up.y); r = h(r, up.z);
		return r;
	}

	// Adding 0.0 maps -0.0 to 0.0, matching the == comparison used in equals.
	private static int h(int acc, double d) {
		return 31 * acc + Double.hashCode(d + 0.0);
	}
}
