package eltabex.legacy_2006_2.melvotra.util;

/**
 * Keeps every object of the given type; subclasses leave some out by overriding shouldFilter.
 */
public class TypeFilter<T> implements IObjectFilter<T>
{
    private final Class<T> d_type;

    public TypeFilter( Class<T> type )
    {
        d_type = type;
    }

    public Class<T> getType()
    {
        return d_type;
    }

    public boolean shouldFilter( Object obj )
    {
        // Never leaves anything out; subclasses override this to filter.
        return false;
    }
}
