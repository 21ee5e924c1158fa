package melvotra.geometry.search;

/**
 * A test applied to the bounding volumes met while traversing a search structure.
 */
public interface ITest<T> {

    /**
     * Returns how vol stands against this test, as one of the three Containment values.
     */
    public Containment test(T vol);

}
