package melvotra.util;

/**
 * An object holding resources that must be given back: acquire() adds a reference, release()
 * drops one, and dispose() frees the resources once no reference is left.
 */
public interface Disposable
{
    /**
     * Each acquire() is paired with one release().
     */
    public void acquire();

    public void release();

    public void dispose();
}
