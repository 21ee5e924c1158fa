package melvotra.util;

/**
 * A warning whose parts (message, action taken...) are read by index for display.
 */
public interface IWarning
{
    /**
     * ix selects the part. Parts are Comparable, so a display can order warnings by them.
     */
    public Comparable getWarningInfo(int ix);
}
