package eltabex.legacy_2006_2.melvotra.util;

/**
 * Decides which objects of a type a filtered view leaves out.
 */
public interface IObjectFilter<T>
{
    /** The type the filtered objects must have. */
    public Class<T> getType();

    /** True if the object is to be left out. */
    public boolean shouldFilter( Object obj );
}
