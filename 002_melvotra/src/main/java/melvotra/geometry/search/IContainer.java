package melvotra.geometry.search;

/**
 * A searchable collection of T, each kept under a bounding volume of type U.
 */
public interface IContainer<T, U> {

    /**
     * Marks in result every object whose volume passes test.
     */
    public void find(ITest<U> test, IResult<? super T> result);

    /**
     * Marks every object in the container as INSIDE.
     */
    public void getAll(IResult<? super T> result);

}
