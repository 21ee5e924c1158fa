package melvotra.util;

/**
 * An object identified by a unique integer key.
 */
public interface Keyable
{
    /**
     * An Integer, so the key can be used directly as a map key.
     */
    public Integer getKey();
}
