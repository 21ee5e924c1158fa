/*
 * Holds a triangulated mesh: vertex positions plus flat triangle indices into verts.
 */
package melvotra.geometry.nmt;

import javax.vecmath.Point3d;

public class Triangulation {
	public final Point3d[]	verts;
	public final int[]			tris;

	public Triangulation(Point3d[] verts, int[] tris) {
		this.verts = verts;
		this.tris = tris;
	}
}
