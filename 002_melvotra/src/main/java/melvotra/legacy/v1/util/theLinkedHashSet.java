/*
 * Extends the hashed set only to change convert; the parent's readObject already builds a
 * theLinkedHashMap when the object is an instance of this class.
 */
package melvotra.legacy.v1.util;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.PtrHasher;

public class theLinkedHashSet<E> extends theHashSet<E> implements Set<E>, Cloneable, Serializable
{
	private static final long serialVersionUID = -2851667679971038690L;

	//----------------------------
	// Convert to a JVM Collection
	//----------------------------
	@Override
	@SuppressWarnings("unchecked")
	public Set<E> convert()
	{
		// A PtrHasher selects LinkedIdentityHashSet; any other hasher gives a standard
		// LinkedHashSet built from this set's elements.
		if (getHasher() instanceof PtrHasher)
			return new LinkedIdentityHashSet(this);
		else
			return new LinkedHashSet(this);
	}
	
}
