/*
 * Face base class that stores one Surface and returns it from getSurface, which convertSurfs reads
 * for each face.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.Serializable;

import eltabex.domain.boundcond.surf.Surface;

public abstract class AbstractFace implements IFace, Serializable {

  static final long serialVersionUID = 1L;

	public Surface getSurface() {
		return this.d_surface;
	}
  
  protected Surface d_surface;
}
