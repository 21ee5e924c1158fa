package melvotra.util;

import java.io.Serializable;

/**
 * Pointer hasher of the old hashed collections: compares by identity (==) and hashes by
 * System.identityHashCode.
 */
public class PtrHasher extends IdentityHasher implements Serializable
{
    /**
     * Equality and hashing are inherited unchanged from IdentityHasher.
     */
    static final long serialVersionUID = 1L;
}
