/*
 * Implemented by the scene members a search finds. They report ray hits through an
 * IIsectCollector, and objects for a box search through an IBoxCollector; getAll is used when the
 * member lies wholly inside the box.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;

public interface IPickable {
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d rayp1, Point3d rayp2, Vector3d rayDirN, ITest<AABox> tester) throws HaltException;
	public void pickBox(IBoxCollector collector, IIsectFilter filter, Box3d box) throws HaltException;
	public void getAll(IBoxCollector collector, IIsectFilter filter) throws HaltException;
}
