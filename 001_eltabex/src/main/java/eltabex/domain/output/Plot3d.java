package eltabex.domain.output;

import eltabex.domain.measure.Measurements;

/**
 * Corresponds to a PL3D record.
 */
public class Plot3d extends AMeasurementSet
{
    static final long serialVersionUID = 1L;
    
    /** Maximum number of supported quantities. */
    public static final int MAX_QUANTITIES = 5;
    
    /**
     * Initializes with temperature, the velocity components and HRRPUV.
     */
    public Plot3d(Measurements measurements)
    {
        // Passes exactly five existing measurements, which equals MAX_QUANTITIES.
        super(measurements.getExisting(Measurements.TEMPERATURE),
            measurements.getExisting(Measurements.U_VELOCITY),
            measurements.getExisting(Measurements.V_VELOCITY),
            measurements.getExisting(Measurements.W_VELOCITY),
            measurements.getExisting(Measurements.HRRPUV));
    }

    /**
     * Output type code is 64.
     */
    public int getOutputType() { return 64; }
}
