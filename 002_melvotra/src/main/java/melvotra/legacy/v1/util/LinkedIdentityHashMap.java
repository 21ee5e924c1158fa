package melvotra.legacy.v1.util;

/**
 * Reads the old "melvotra.util.LinkedIdentityHashMap" serial form, as a theLinkedHashMap hashed by
 * pointer; convert() gives the current linked identity Map.
 */
public class LinkedIdentityHashMap<T, U> extends theLinkedHashMap<T, U>
{
	static final long serialVersionUID = 1L;

	public LinkedIdentityHashMap(int capacity, float loadFactor, melvotra.util.IHasher<Object> hasher)
	{
		// The hasher is handed on unchanged. convert() tests it for PtrHasher to choose the linked
		// identity map.
		super(capacity, loadFactor, hasher);
	}
}
