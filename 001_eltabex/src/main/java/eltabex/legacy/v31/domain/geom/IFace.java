/*
 * Face contract that exposes only the surface assigned to a face, which convertSurfs reads.
 */
package eltabex.legacy.v31.domain.geom;

import eltabex.domain.boundcond.surf.Surface;

public interface IFace extends Cloneable {
  public Surface getSurface();
}
