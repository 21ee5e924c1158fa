/*
 * One pick hit: its geometry kind, object, world point and proximity to the ray. The point is
 * copied, so later changes to the caller's Point3d do not alter it.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;

public class IsectInfo {
	public final GeomType searchType;
	public final Object obj;
	public final Point3d isectPoint;
	public final RayPointProx prox;

	public IsectInfo(GeomType searchType, Object obj, Point3d isectPt, RayPointProx prox) {
		this.searchType = searchType;
		this.obj = obj;
		this.isectPoint = new Point3d(isectPt);
		this.prox = prox;
	}

	public String toString() {
		return "Intersection: " + obj + " @ " + isectPoint;
	}
}
