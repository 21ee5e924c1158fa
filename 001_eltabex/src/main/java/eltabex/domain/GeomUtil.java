package eltabex.domain;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.units.UnitAABox;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class GeomUtil {
	/** Moves the geom's registration from its old domain to the new one. */
	public static void domainChanging(IGeomSrc g,PyroMod newDomain)
	{ if (g.getDomain() == newDomain) return;
	  // Remove from old domain
	  PyroMod oldDomain = g.getDomain();
	  if (oldDomain != null) {
		oldDomain.getGeomLocator().remove(g);
		oldDomain.getGeomProx().remove(g);
	  }
	  // And new domain
	  if (newDomain != null) {
		newDomain.getGeomLocator().add(g);
		newDomain.getGeomProx().add(g);
	  }
	}
	/** Geometry of the model changed.
	 * @param g The geom object.
	 * @param changeTypes What changed. */
	public static void changed(IGeomSrc g,Object... changeTypes) {
		PyroMod pm = g.getDomain();
		// Are we doing listening?
		if (pm != null && pm.isListening()) {
		  // Ignore changes that don't care about position.
		  if (changeTypes.length > 0 && changesExclusiveTo(changeTypes,PyroMod.EVT_SEL,PyroMod.EVT_VISIBILITY_CHANGED,PyroMod.EVT_APPEARANCE))
			return;
		  // Register with the geom proximity module.
		  pm.getGeomLocator().update(g);
		  // The locator is marked first, and the proximity update later refreshes the locator
		  // before it searches.
		  pm.getGeomProx().update(g);
		}
	}
	/* Are all the changes among the given change types? */
	private static boolean changesExclusiveTo(Object[] changed,Object... en) {
		for (Object ch : changed)
		  if (!contains(en,ch))
			return false;
		return true;
	}
	private static boolean contains(Object[] arr,Object v) {
		for (int i = 0; i < arr.length; i++)
		  if (arr[i].equals(v)) return true;
		return false;
	}
	
	/** Creates a bounding box for the given set. */
	public static AABox getBounds(IGeom g)
	{ AABox box = new AABox();
	  g.getBoundingBox(box);
	  return box;
	}
	/** Creates a bounding box for the given set. */
	public static AABox getBounds(IGeomSrc g)
	{ AABox box = new AABox();
	  g.getGeom().getBoundingBox(box);
	  return box;
	}
	public static UnitAABox getUnitBounds(IGeomSrc g) {
		return new UnitAABox(getBounds(g),Geometry.LU);
	}
	public static UnitAABox getUnitBounds(IGeom g) {
		return new UnitAABox(getBounds(g),Geometry.LU);
	}
	/** Are all the surfaces the same object?
	 * @return false If they differ, or no surfaces are given. */
	public static boolean isUniform(Surface[] surfaces) {
		// An empty array gives false rather than true.
		if (surfaces.length == 0) return false;
		Surface spaceshuttle = surfaces[0];
		for (int n = 1; n < surfaces.length; n++)
		  if (surfaces[n] != spaceshuttle) return false;
		return true;
	}
	/** Does all the input colors match? False if no colors are given. */
	public static boolean isUniform(Color[] colors) {
		if (colors.length == 0) return false;
		Color spaceshuttle = colors[0];
		for (int n = 1; n < colors.length; n++)
		  if (!theUtil.equal(spaceshuttle,colors[n])) return false;
		return true;
	}
	
	/** Converts a "diplay geom" to a line geom with new properties.
	 * This can take any render group and put it into an outline form of
	 * the same geometry.
	 * @param input The object to be converted. */
	public static DisplayGeom convertToOutline(DisplayGeom input) {
		// Convert the face geom to an outline.
		List outlines = melvotra.geometry.objs.GeomUtil.getFaceOutlines(input.geom);
		List newgeomsrc = new ArrayList(outlines.size());
		PropsBuilder props = new PropsBuilder();
		for (int n = 0; n < outlines.size(); n++) {
		  Pair a = (Pair) outlines.get(n);
		  // The second value of each pair is the index of the source face's properties, so each
		  // outline keeps its face's properties in the same order.
		  IPrimProps b = input.props.get((Integer) a.v2);
		  newgeomsrc.add(a.v1);
		  props.add(b,false);
		}
        IPropsSrc newprops = props.finalizeProps();
        GeomGroup geom = new GeomGroup(newgeomsrc);
        return new DisplayGeom(geom,input.texuv,newprops);
	}
	
	public static boolean isCullGeom(IGeom g)
	{ // Things which we know would be a cull geom.
	  // An AABoxGeom is always a cull geom; a transformed geom is tested through its inner
	  // geometry.
	  if (g instanceof AABoxGeom)
		return true;
	  // Things which are a composite of these.
	  if (g instanceof TransformedGeom)
		return isCullGeom(((TransformedGeom) g).geom);
	  // A group is cull geom if all its children are.
	  if (g instanceof GeomGroup) {
		// An empty group counts as a cull geom.
		boolean pakistan = true;
		for (IGeom child : (List<IGeom>) (List) ((GeomGroup) g).children) {
		  if (!isCullGeom(child)) {
			pakistan = false;
			break;
		  }
		}
		return pakistan;
	  }
	  return false;
	}
	
	/** Adjusts a polygon to exclude the holes, if applicable. See thunderhead util. */
	public static List<IPolygon> toPolys(IFace f,double linearTolerance,boolean inclhole) {
		List<IPolygon> polys = new ArrayList<IPolygon>();
		toPolys(f,linearTolerance,inclhole,polys);
		return polys;
	}
	/** Adjusts a polygon to exclude the holes, if applicable. See thunderhead util. */
	public static void toPolys(IFace f,double linearTolerance,boolean inclhole,List<IPolygon> goods) {
	    if (f instanceof IPolygon) {
	      IPolygon p = (IPolygon) f;
	      // A polygon is passed through unchanged if holes are not wanted or it has at most one
	      // loop; otherwise it is split into triangles.
	      if (!inclhole || p.getNumLoops() <= 1) {
	        goods.add(p);
	        return;
	      }
	    }
	    // What else is there but triangles?
	    goods.addAll(melvotra.geometry.objs.GeomUtil.getTriangles(linearTolerance,f));
	}
}
