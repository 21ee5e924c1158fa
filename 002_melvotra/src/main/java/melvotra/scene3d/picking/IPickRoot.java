/*
 * The scene side of picking: runs bounds searches, reports visibility and wireframe state, orders
 * objects to break ties, and says whether occlusion testing applies.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

public interface IPickRoot {
	public void find(ITest<AABox> tester, IResult<IPickable> result);
	
	public boolean isVisible(final Object obj);
	
	public boolean isVisible(final Object obj, final Point3d atPoint);

	public boolean isWireframe(final Object obj);
	
	public int compare(Object obj1, Object obj2);
	
	public boolean testOcclusion(final Object obj);
}
