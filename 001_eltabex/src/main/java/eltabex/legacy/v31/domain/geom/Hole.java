/*
 * Wall-shaped hole converted into a domain Hole from its WallGeom, with no surfaces and option
 * bits 0.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.Serializable;

public class Hole extends AUnalignedFDSObject {

		static final long serialVersionUID = 1L;

  /**
   * Adds nothing to the inherited face record.
   */
  public static class BlockFace extends AUnalignedFDSObject.BlockFace implements Serializable {
        static final long serialVersionUID = 1L;
  }
  
  public eltabex.domain.geom.Hole convert() {
    eltabex.domain.geom.Hole h = new eltabex.domain.geom.Hole(d_name, convertGeom());
    convertProps(h, 0);
    return h;
  }

}
