package eltabex.legacy_2006_2.domain;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Represents an image placed in the model geometry space.
 */
public abstract class ModelImage implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    /**
     * The anchor point on the image, which together with the anchor point on the model is what defines the offset.
     */
    private Point2d d_anchorImage;
    /**
     * The anchor point on the model, which together with the anchor point on the image is what defines the offset.
     */
    private UnitPoint2D d_anchorModel;
    /**
     * The first measurement point on the image.
     */
    private Point2d d_aImage;
    /**
     * The second measurement point on the image.
     */
    private Point2d d_bImage;
    /**
     * The distance between the two measurement points in model space.
     */
    private UnitDouble d_distABModel;
    /**
     * The z location of the image on the model.
     */
    private UnitDouble d_zLocationModel;
    /**
     * The opacity level as a fraction of 1.
     */
    private float d_opacity = 1.0f;

    /**
     * @return an identifier for this image.
     */
    public abstract String getID();

    /**
     * A constructor.
     * @param anchorImage The anchor point on the image, which together with the anchor point on the model is what defines the
     * offset.
     * @param anchorModel The anchor point on the model, which together with the anchor point on the image is what defines the
     * offset.
     * @param aImage The first measurement point on the image.
     * @param bImage The second measurement point on the image.
     * @param distABModel The distance between the two measurement points in model space.
     * @param zLocationModel The z location of the image on the model.
     * @param opacity The opacity level as a fraction of 1.
     */
    public ModelImage(Point2d anchorImage, UnitPoint2D anchorModel, Point2d aImage, Point2d bImage, UnitDouble distABModel,
                     UnitDouble zLocationModel, float opacity) {
        // Every argument is copied defensively, so later changes to the caller's objects do not
        // move the image. Each argument must be non-null.
        d_anchorImage = new Point2d(anchorImage);
        d_anchorModel = (UnitPoint2D)anchorModel.clone();
        d_aImage = new Point2d(aImage);
        d_bImage = new Point2d(bImage);
        d_distABModel = (UnitDouble)distABModel.clone();
        d_zLocationModel = (UnitDouble)zLocationModel.clone();
        d_opacity = opacity;
    }

    /**
     * Returns a transform that maps from 'pixel space' to 'model space'.
     * @return The image transform.
     */
    public AffineTransform getTransform() {
        //
        // Since the background image is in pixel space, it's going to be scaled by the ratio between the
        // model distance and the pixel distance.
        //
        Unit modelLengthUnit = Geometry.GEOM_LENGTH_UNIT;
        AffineTransform updTrans = new AffineTransform();
        updTrans.translate(d_anchorModel.x.getValue(modelLengthUnit),
                           d_anchorModel.y.getValue(modelLengthUnit));
        double scale = getBackgroundImageScale().getValue(modelLengthUnit);
        updTrans.scale(scale, scale);
        updTrans.translate(-d_anchorImage.x, -d_anchorImage.y);
        return updTrans;
    }

    /**
     * Returns the scale of this image.
     * @return A UnitDouble representing the scale factor, in model units.
     */
    public UnitDouble getBackgroundImageScale() {
        double pixDist = d_aImage.distance(d_bImage);
        Unit modelLengthUnit = Geometry.GEOM_LENGTH_UNIT;
        return new UnitDouble(d_distABModel.getValue(modelLengthUnit) / pixDist, modelLengthUnit);
    }

    public String toString() {
        Point2D.Double anchorModelPoint = d_anchorModel.getValue(Geometry.GEOM_LENGTH_UNIT);
        double distAB = d_distABModel.getValue(Geometry.GEOM_LENGTH_UNIT);
        return getID() + ';' + d_anchorImage + ';' +
               anchorModelPoint.getX() + ',' + anchorModelPoint.getY() + ';' +
               d_aImage + ';' + d_bImage + ';' + d_zLocationModel + ';' + distAB + ';' + d_opacity;
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() {
        try {
            ModelImage u = (ModelImage)super.clone();
            u.d_anchorImage = new Point2d(d_anchorImage);
            u.d_anchorModel = (UnitPoint2D)d_anchorModel.clone();
            u.d_aImage = new Point2d(d_aImage);
            u.d_bImage = new Point2d(d_bImage);
            u.d_distABModel = (UnitDouble)d_distABModel.clone();
            u.d_zLocationModel = (UnitDouble)d_zLocationModel.clone();
            u.d_opacity = d_opacity;
            return u;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if ( !(o instanceof ModelImage) ) {
            return false;
        }
        ModelImage b = (ModelImage)o;
        return ( b.getID() != null ? b.getID().equals(this.getID()) : this.getID() == null ) &&
               ( b.d_anchorModel != null ? b.d_anchorModel.equals(d_anchorModel) : d_anchorModel == null ) &&
               ( b.d_distABModel != null ? b.d_distABModel.equals(d_distABModel) : d_distABModel == null ) &&
               b.d_anchorImage.equals(d_anchorImage) && b.d_aImage.equals(d_aImage) && b.d_bImage.equals(d_bImage) &&
               b.d_zLocationModel.equals(d_zLocationModel) && b.d_opacity == d_opacity;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Object o) {
        if ( !(o instanceof ModelImage) ) {
            return 1;
        } else {
            ModelImage bi = (ModelImage)o;
            return bi.getID().compareTo(getID());
        }
    }

    /**
     * Returns the anchor point on the model, which, together with the anchor point on the background image, defines
     * the displacement.
     * @return The anchor point on the model.
     */
    public UnitPoint2D getAnchorModel() {
        return d_anchorModel;
    }

    /**
     * Sets the anchor point on the model, which, together with the anchor point on the background image, defines
     * the displacement.
     * @param anchorModel The anchor point on the model.
     */
    public void setAnchorModel(UnitPoint2D anchorModel) {
        d_anchorModel = (UnitPoint2D)anchorModel.clone();
    }

    /**
     * Returns the anchor point on the background image, which, together with the anchor point on the model, defines
     * the displacement.
     * @return The anchor point on the background image, which, together with the anchor point on the model, defines
     * the displacement.
     */
    public Point2d getAnchorImage() {
        return d_anchorImage;
    }

    /**
     * Sets the anchor point on the background image, which, together with the anchor point on the model, defines
     * the displacement.
     * @param anchorImage The image anchor point.
     */
    public void setAnchorImage(Point2d anchorImage) {
        d_anchorImage = new Point2d(anchorImage);
    }

    /**
     * Returns the distance between the two measurement points on the background image.
     * @return The distance between the two measurement points on the background image, in model units.
     */
    public UnitDouble getDistABModel() {
        return d_distABModel;
    }

    /**
     * Sets the distance between the two measurement points on the background image.
     * @param distABModel The distance between the two measurement points on the background image.
     */
    public void setDistABModel(UnitDouble distABModel) {
        d_distABModel = (UnitDouble)distABModel.clone();
    }

    /**
     * Returns the first measurement point on the background image.
     * @return The first measurement point on the background image.
     */
    public Point2d getAImage() {
        return d_aImage;
    }

    /**
     * Sets the position of the first measurement point on the background image.
     * @param aImage The first measurement point on the background image.
     */
    public void setAImage(Point2d aImage) {
        d_aImage = new Point2d(aImage);
    }

    /**
     * Returns the second measurement point on the background image.
     * @return The second measurement point on the background image.
     */
    public Point2d getBImage() {
        return d_bImage;
    }

    /**
     * Sets the position of the second measurement point on the background image.
     * @param bImage The second measurement point on the background image.
     */
    public void setBImage(Point2d bImage) {
        d_bImage = new Point2d(bImage);
    }

    /**
     * Returns the Z location of the image on the model.
     * @return The Z location of the image on the model.
     */
    public UnitDouble getZLocationModel() {
        return d_zLocationModel;
    }

    /**
     * Sets the Z location of the image on the model.
     * @param zLocationModel The Z location of the image on the model.
     */
    public void setZLocationModel(UnitDouble zLocationModel) {
        d_zLocationModel = (UnitDouble)zLocationModel.clone();
    }

    /**
     * Returns the opacity level as a fraction of 1.
     * @return The opacity level as a fraction of 1.
     */
    public float getOpacity() {
        return d_opacity;
    }

    /**
     * Sets the opacity level as a fraction of 1.
     * @param opacity The opacity level as a fraction of 1.
     */
    public void setOpacity(float opacity) {
        d_opacity = opacity;
    }
}
