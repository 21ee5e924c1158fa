package melvotra.scene3d.geom;

/**
 * Tolerances for turning geometry into display meshes.
 */
public interface IDisplayProps
{
    /** Largest distance allowed between a curved face and its mesh. */
    double getFaceError();

    /** Largest distance allowed between a curve and its line segments. */
    double getCurveError();
}
