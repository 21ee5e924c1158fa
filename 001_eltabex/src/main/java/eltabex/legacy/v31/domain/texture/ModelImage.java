/*
 * Base for legacy serialized background images. A subclass supplies the raw picture through
 * convertImage. convert then places that picture in the model: it builds a BGImageXform from
 * image-space points and model-space anchor, elevation and A-to-B distance, and wraps image,
 * transform and opacity in the current ModelImage type.
 */
package eltabex.legacy.v31.domain.texture;

import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import melvotra.geometry.objs.BGImageXform;
import melvotra.image.Image;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

//=======================================================================
// CLASS: ModelImage
//=======================================================================
public abstract class ModelImage implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------
    /** Returns an unscaled, unrotated image
     */
    protected abstract Image convertImage();

    //-------------------------------------------------------------------
    /** Converts to a valid EltaBex image
     */
    public eltabex.domain.texture.ModelImage convert() {
        // The picture is fetched before the transform is built, so a subclass failure surfaces
        // before any unit conversion runs.
        Image img = convertImage();

        // Build xform
        BGImageXform xform = new BGImageXform(d_anchorImage,
            new Point3d(d_anchorModel.x.getValue(SI.METER),
                d_anchorModel.y.getValue(SI.METER),
                d_zLocationModel.getValue(SI.METER)),
            d_aImage, d_bImage, d_distABModel.getValue(SI.METER),
            Double.NaN
        );

        // Every length was converted to metres before reaching BGImageXform, so stored values in
        // any unit end up on one scale. The NaN last argument is passed through unchanged.
        return new eltabex.domain.texture.ModelImage(img, xform,
            d_opacity);
    }

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    private float d_opacity = 1.f;
    /**
     * The two image-space points A and B go to BGImageXform together with d_distABModel, the
     * model-space value paired with them.
     */
    private Point2d d_aImage;
    private Point2d d_anchorImage;
    private Point2d d_bImage;
    /**
     * Holds only x and y; convert combines them with d_zLocationModel to form the 3-D model anchor
     * in metres.
     */
    private UnitPoint2D d_anchorModel;
    private UnitDouble d_distABModel;
    private UnitDouble d_zLocationModel;
}
//=======================================================================
// End of Class: ModelImage
//=======================================================================
