/*
 * Converts a legacy wall into an Obstruction for the current domain model. It carries over the
 * name, geometry and converted surfaces, then applies the three option flags through
 * convertOptions and convertProps.
 */
package eltabex.legacy.v31.domain.geom;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

//=======================================================================
// CLASS: Wall
//=======================================================================
public class Wall extends AUnalignedFDSObject {
    static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    private boolean d_thicken = false;
    private boolean d_permitHole = true;
    private boolean d_sawtooth = true;
	
    //-------------------------------------------------------------------
    /** Converts to EltaBex Object
     */
    public eltabex.domain.geom.FDSObject convert() {
        Surface[] surfs = convertSurfs();
        Obstruction obstOut =
            new Obstruction(d_name, convertGeom(), surfs);
        // The flags go to convertOptions in a fixed order: hole permission, thickening, sawtooth.
        // convertProps applies the result only after the obstruction has been built with its name,
        // geometry and surfaces.
        convertProps(obstOut, convertOptions(d_permitHole, d_thicken, d_sawtooth));
        return obstOut;
    }
}
//=======================================================================
// End of Class: Wall
//=======================================================================
