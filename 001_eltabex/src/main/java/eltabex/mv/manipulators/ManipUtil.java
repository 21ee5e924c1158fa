package eltabex.mv.manipulators;

import java.util.Collection;

import eltabex.domain.IGeomSrc;
import eltabex.domain.geom.Vent;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.geometry.objs.WallGeom;

/**
 * ManipUtil
 */
public class ManipUtil
{
    /**
     * Creates a new manipulator (e.g. AABoxManipulator) for a single object,
     * chosen by the type of its geometry (e.g. AABoxGeom).
     *
     * @param elems the set of elements; must hold exactly one element.
     * @param type the type of the elements.
     * @return null if no appropriate Manipulator can be created for the
     *          given objects.
     */
    public static <T extends IGeomSrc> IManipulator<T> createManipulator(
        final Collection<? extends T> elems, final Class<T> type)
    {
        // An empty selection or one of several objects gets no manipulator.
        if (elems.size() != 1) return null;
        
        T obj      = elems.iterator().next();
        IGeom geom = obj.getGeom();
        
        // Order matters when a geometry matches more than one type: the first match in this chain
        // wins. The double casts bridge the fixed IGeomSrc manipulators to the caller's type T.
        if (geom instanceof AABoxGeom)
            return (IManipulator<T>) (IManipulator) new AABoxManipulator((IGeomSrc) obj);
        else if (geom instanceof WallGeom)
            return (IManipulator<T>) (IManipulator) new WallManipulator((IGeomSrc) obj);
        else if (geom instanceof Vent.VentGeom)
            return (IManipulator<T>) (IManipulator) new VentManipulator((IGeomSrc) obj);
        else if (geom instanceof IPolygon)
            return (IManipulator<T>) (IManipulator) new PolygonManipulator((IGeomSrc) obj);
        else if (geom instanceof TransformedGeom)
            return (IManipulator<T>) (IManipulator) new TransformedGeomManip((IGeomSrc) obj);
        else
            return null;
    }    
}
