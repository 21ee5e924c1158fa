package melvotra.legacy.v1.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import melvotra.util.IHasher;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.PtrHasher;

/**
 * Reads the old "melvotra.util.theLinkedHashMap" serial form; keeps its entries in insertion order.
 */
public class theLinkedHashMap<T, U> extends theHashMap<T, U> implements Map<T, U>, Cloneable, Serializable
{
	/**
	 * Must stay 1L so streams already written with it still read.
	 */
	static final long serialVersionUID = 1L;

	public theLinkedHashMap(int capacity, float loadFactor, IHasher<Object> hasher)
	{
		// Entries live in the base class's backing map. convert() copies them in that map's
		// iteration order.
		super(capacity, loadFactor, hasher);
	}

	//----------------------------
	// Convert to a JVM Map
	//----------------------------
	@Override
	public Map<T, U> convert()
	{
		// Same hasher test as the base class, but the targets are the linked map types.
		if (getHasher() instanceof PtrHasher)
			return new LinkedIdentityHashMap<T, U>(this);
		else
			return new LinkedHashMap<T, U>(this);
	}
}
