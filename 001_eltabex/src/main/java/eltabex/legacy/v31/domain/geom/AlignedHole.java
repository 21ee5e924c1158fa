/*
 * Axis-aligned hole converted into a domain Hole from its box geometry, with no surfaces and
 * option bits 0.
 */
package eltabex.legacy.v31.domain.geom;

import java.awt.Color;

public final class AlignedHole extends AAlignedFDSObject {

  static final long serialVersionUID = 1L;
  
  private static final double ALPHA = 0.4; //transparency
  /**
   * Gray with alpha Math.round(0.4 * 255) = 102.
   */
  public static final Color DEF_COLOR = new Color(
    Color.GRAY.getRed(),
    Color.GRAY.getGreen(),
    Color.GRAY.getBlue(),
    (int) Math.round(ALPHA*255)); 
  
  public eltabex.domain.geom.Hole convert() {
    eltabex.domain.geom.Hole h = new eltabex.domain.geom.Hole(d_name, convertGeom());
    convertProps(h, 0);
    return h; //no surfaces for this class
  }
}
