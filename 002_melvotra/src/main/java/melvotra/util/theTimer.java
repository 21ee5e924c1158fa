package melvotra.util;

/**
 * Measures the time elapsed since it was made.
 */
public class theTimer
{
    private final long d_start = System.nanoTime();

    /**
     * Seconds elapsed since construction.
     */
    public double curr()
    {
        // nanoTime counts from an arbitrary origin, so only the difference means anything; 1e-9
        // turns nanoseconds into seconds.
        return (System.nanoTime() - d_start) * 1e-9;
    }
}
