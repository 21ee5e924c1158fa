/*
 * Decides which geometry types, object classes, objects and intersections a pick keeps;
 * acceptIntersection may halt the search.
 */
package melvotra.scene3d.picking;

import melvotra.geometry.search.HaltException;

public interface IIsectFilter {
	
	public boolean acceptGeomType(GeomType geomType);
	
	public boolean acceptPickObjType(Class klass);
	
	public boolean acceptPickObject(Object obj);

	public boolean acceptIntersection(IsectInfo isect) throws HaltException;
}
