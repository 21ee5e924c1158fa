/*
 * Axis-aligned solid block converted into an Obstruction built from its box geometry and face
 * surfaces, then given the shared properties and option bits taken from its flags.
 */
package eltabex.legacy.v31.domain.geom;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

public final class AlignedBlock extends AAlignedFDSObject {

  static final long serialVersionUID = 1L;
  
  private boolean d_thicken = false;
  private boolean d_permitHole = true;
  private boolean d_sawtooth = true;
  
  public Obstruction convert() {
    Surface[] surfs = convertSurfs();
    Obstruction obj = new Obstruction(d_name, convertGeom(), surfs);
    // d_sawtooth is passed as the tetra flag, so the defaults (hole true, thicken false, sawtooth
    // true) give options 4.
    convertProps(obj, convertOptions(d_permitHole, d_thicken, d_sawtooth));
    return obj;
  }
  
}
