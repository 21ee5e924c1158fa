/*
 * Accepts pick candidates by object class and geometry type, and lets every intersection through;
 * every constructor ends in the two-array one.
 */
package melvotra.scene3d.picking;

import melvotra.geometry.search.HaltException;

public class DefaultFilter implements IIsectFilter {

	public final Class[] d_acceptPickTypes;
	public final GeomType[] d_acceptGeomTypes;
	
	public DefaultFilter() {
		// Object.class resolves to the Class varargs constructor, so objects of any type are
		// accepted.
		this(Object.class);
	}

	public DefaultFilter(final Class... objTypes) {
		// A null geometry array makes acceptGeomType accept every type.
		this(objTypes, null);
	}
	
	public DefaultFilter(final GeomType... geomTypes) {
		this(new Class[] { Object.class }, geomTypes);
	}
	
	public DefaultFilter(final Class objTypes, final GeomType geomTypes) {
		this(new Class[] { objTypes }, new GeomType[] { geomTypes });
	}
	
	public DefaultFilter(final Class[] objTypes, final GeomType[] geomTypes) {
		d_acceptPickTypes = objTypes;
		d_acceptGeomTypes = geomTypes;
	}

	@Override
	public boolean acceptGeomType(final GeomType geomType) {
		if (d_acceptGeomTypes == null) {
			return true;
		}
		
		for (GeomType t : d_acceptGeomTypes) {
			if (t == geomType) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean acceptPickObjType(final Class klass) {
		for (Class type : d_acceptPickTypes) {
			// Subclasses match too, so a filter holding Object.class accepts any class.
			if (type.isAssignableFrom(klass)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean acceptPickObject(Object obj) {
		// obj must be non-null, since its class is read.
		return acceptPickObjType(obj.getClass());
	}
	
	@Override
	public boolean acceptIntersection(IsectInfo isect) throws HaltException {
		// Subclasses such as OccludedPointIsectFilter override this.
		return true;
	}

}
