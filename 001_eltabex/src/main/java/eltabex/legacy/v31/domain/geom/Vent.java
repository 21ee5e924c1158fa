/*
 * Flat vent held as a quad, an optional normal and a fire-spread setting. convert reduces the quad
 * to its axis-aligned bounding box and builds the domain rectangle from the box corners. It then
 * passes only the first face surface along with the normal and fire spread.
 */
package eltabex.legacy.v31.domain.geom;

import javax.vecmath.Vector3d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FireSpread;
import eltabex.legacy.v31.geom.Quad;

import melvotra.geometry.AABox;

public class Vent extends AbstractFDSObject {
	
  static final long serialVersionUID = 1L;
  
  public static class VentFace extends AbstractFace {

		static final long serialVersionUID = 1L;

		private Vent d_vent;
  }

	private Quad d_quad;

	private Vector3d d_normal = null;

	private FireSpread d_fireSpread;
  
  public eltabex.domain.geom.FDSObject convert() {
    AABox box = new AABox();
    // Only the bounding box of the quad survives, so any tilt or non-rectangular shape is lost.
    d_quad.getBoundingBox(box);
    melvotra.geometry.objs.AARectangle r = melvotra.geometry.objs.AARectangle.construct(box.getMin(),
      box.getMax());
    Surface[] surfs = convertSurfs();
    // Only surfs[0] is used; it is the single shared surface when convertSurfs found all faces
    // alike.
    eltabex.domain.geom.Vent vent = new eltabex.domain.geom.Vent(d_name, surfs[0], r);
    // d_normal defaults to null and is passed through unchanged.
    vent.setNormal(d_normal);
    vent.setFireSpread(d_fireSpread);
    convertProps(vent, 0);
    return vent;
  }

}
