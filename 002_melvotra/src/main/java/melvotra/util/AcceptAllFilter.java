package melvotra.util;

/**
 * Always returns false (everything should be accepted)
 */
public class AcceptAllFilter<T> implements IObjectFilter<T>
{
    /**
     * A raw shared instance, so one object can be used for any element type.
     */
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();
    
    /* (non-Javadoc)
     * @see melvotra.util.IObjectFilter#shouldFilter(java.lang.Object)
     */
    @Override
    public boolean shouldFilter(T obj) {
        return false;
    }
}
