package melvotra.geometry.search;

/**
 * An interface for the return stage of collecting the results of a tree traversal.
 * <br>
 * The mark(...) method is called during traversal, and actions should be implemented
 * here. Clients are expected to either implement this for their own use, or make 
 * use of any helper classes available.<br>
 * 
 * The mark method may throw a HaltException if it is determined that traversal does not 
 * need to continue. It is the implementer's responsibility to decide under what 
 * conditions this will be thrown.
 */
public interface IResult<T> {
    
    /**
     * The relation describes how t stands relative to the search, and throwing HaltException ends
     * the traversal. Compare the caught exception with HaltException.INSTANCE.
     */
    public void mark(T t, Containment relation) throws HaltException;
    
}
