/*
 * Supplies the render options for the 3D scene: a cut-holes flag, fixed curve and face errors of
 * 0.10, and native materials found by asking the surface display manager. It returns itself from
 * toDisplayProps, so one instance serves both display-property interfaces.
 */
package eltabex.mv;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.geom.IPyroDisplayProps;
import eltabex.mv.displays.SurfaceDisplayManager;

import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.Material;
import melvotra.scene3d.nativebuffered.SceneRenderOptions;

public class PyroDrawProps extends SceneRenderOptions implements IPyroDisplayProps, INativeDisplayProps {
    
    /**
     * Starts true; cutHoles and getCutHoles both read this one flag.
     */
    private boolean d_cutHoles = true;
    
    private final SurfaceDisplayManager d_surfDispMgr;
    
    public PyroDrawProps(SurfaceDisplayManager surfDispMgr) {
        d_surfDispMgr = surfDispMgr;
    }
 
    public void setCutHoles(boolean drawHoles) {
        if (d_cutHoles == drawHoles) { return; }
        d_cutHoles = drawHoles;
    }
    
    public boolean cutHoles() {
        return d_cutHoles;
    }
 
    /** {@inheritDoc} */
    @Override
    public boolean getCutHoles() { return d_cutHoles; }

    /** {@inheritDoc} */
    public double getCurveError() { return 0.10; }

    /** {@inheritDoc} */
    public double getFaceError() { return 0.10; }
    
    /** {@inheritDoc} */
    public Material getNativeMat(IMaterial material) { 
        // Each material passed here must be a Surface, or the cast throws ClassCastException.
        return d_surfDispMgr.getDisplay((Surface)material);
    }

    /** {@inheritDoc} */
    public INativeDisplayProps toDisplayProps() { return this; }
}
