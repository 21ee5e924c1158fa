package melvotra.geometry.search;

/**
 * How a searched volume stands relative to a test: wholly inside, wholly outside, or crossing
 * its boundary.
 */
public enum Containment {
    /**
     * INSIDE and INTERSECTS both count as positive: at least part of the volume passes the test.
     */
    INSIDE(true), OUTSIDE(false), INTERSECTS(true);

    /**
     * Lets a caller reduce a result to pass or fail without comparing constants.
     */
    public final boolean positive;

    private Containment(boolean positive) {
        this.positive = positive;
    }
}
