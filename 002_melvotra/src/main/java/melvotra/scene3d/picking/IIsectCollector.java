/*
 * Receives each ray hit: the object, its world point and its geometry kind.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;

import melvotra.geometry.search.HaltException;

public interface IIsectCollector {
	public void add(final Object obj, final Point3d isectPoint, GeomType type) throws HaltException;
}
