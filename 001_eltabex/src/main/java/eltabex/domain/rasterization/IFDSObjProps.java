package eltabex.domain.rasterization;

/**
 * Properties an object hands to the rasterization: per-face properties and the generator that
 * builds fragments of the object.
 */
public interface IFDSObjProps
{
    /**
     * @param faceIx index of a face (primitive) of the object's geometry
     */
    public FaceProps getFace(int faceIx);

    /**
     * Objects whose generators are equal for the current options are rasterized together when
     * merging is on.
     */
    public IFragGenerator getFragGenerator(RasterizationOptions options);

    /**
     * True when thin parts of the object are thickened to at least one cell.
     */
    public boolean thickenEnabled();
}
