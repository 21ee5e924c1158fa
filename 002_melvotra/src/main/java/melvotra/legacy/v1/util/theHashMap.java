package melvotra.legacy.v1.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.JavaHasher;
import melvotra.util.PtrHasher;

/**
 * Reads the old "melvotra.util.theHashMap" serial form: a map hashed by an IHasher. Written and
 * read like theHashSet: the hasher, capacity, load factor, size, then each key and value.
 */
public class theHashMap<T, U> extends AbstractMap<T, U> implements Map<T, U>, Cloneable, Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Transient because writeObject writes these fields by hand, after defaultWriteObject.
	 */
	private transient melvotra.util.theHashMap<T, U> map;
	private transient int d_capacity;
	private transient float d_loadFactor;

	public theHashMap()
	{
		// The defaults 16 and 0.75 are recorded and written out, and keys hash by JavaHasher.
		this(16, 0.75f, JavaHasher.INSTANCE);
	}

	public theHashMap(int capacity, float loadFactor, IHasher<Object> hasher)
	{
		// The capacity and load factor are only kept and written out. The load factor is never
		// given to the backing map.
		d_capacity = capacity;
		d_loadFactor = loadFactor;
		map = newMap(hasher, capacity);
	}

	/**
	 * The backing map; theLinkedHashMap keeps the same (insertion) order.
	 */
	private static <T, U> melvotra.util.theHashMap<T, U> newMap(IHasher<Object> hasher, int capacity)
	{
		return new melvotra.util.theHashMap<T, U>(hasher, capacity);
	}

	public int capacity()
	{
		return d_capacity;
	}

	public float loadFactor()
	{
		return d_loadFactor;
	}

	@SuppressWarnings("unchecked")
	public IHasher getHasher()
	{
		return map.getHasher();
	}

	@Override public Set<Map.Entry<T, U>> entrySet() { return map.entrySet(); }
	@Override public int size() { return map.size(); }
	@Override public boolean containsKey(Object k) { return map.containsKey(k); }
	@Override public U get(Object k) { return map.get(k); }
	@Override public U put(T k, U v) { return map.put(k, v); }
	@Override public U remove(Object k) { return map.remove(k); }
	@Override public void clear() { map.clear(); }

	@Override
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		try
		{
			theHashMap<T, U> clone = (theHashMap<T, U>) super.clone();
			// The clone gets its own backing map, so puts and removes on one do not show in the
			// other.
			clone.map = (melvotra.util.theHashMap<T, U>) map.clone();
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// Not reached, since this class implements Cloneable.
			throw new InternalError();
		}
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		s.defaultWriteObject();
		// readObject reads these in the same order: hasher, capacity, load factor, size, then key
		// and value pairs. Changing either method breaks reading existing streams.
		s.writeObject(map.getHasher());
		s.writeInt(d_capacity);
		s.writeFloat(d_loadFactor);
		s.writeInt(map.size());
		for (Map.Entry<T, U> e : map.entrySet())
		{
			s.writeObject(e.getKey());
			s.writeObject(e.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		s.defaultReadObject();
		IHasher<Object> hasher = (IHasher<Object>) s.readObject(); // the hasher written: keys are hashed by it on reading
		d_capacity = s.readInt();
		d_loadFactor = s.readFloat();
		// The map is rebuilt with the stream's hasher before any entry is put, so each key is
		// placed by the hasher it was written with.
		map = newMap(hasher, d_capacity);
		int size = s.readInt();
		for (int i = 0; i < size; i++)
		{
			T k = (T) s.readObject();
			U v = (U) s.readObject();
			map.put(k, v);
		}
	}

	//----------------------------
	// Convert to a JVM Map
	//----------------------------
	public Map<T, U> convert()
	{
		// A pointer-hashed map becomes an IdentityHashMap. Any other becomes a HashMap.
		if (getHasher() instanceof PtrHasher)
			return new IdentityHashMap<T, U>(this);
		else
			return new HashMap<T, U>(this);
	}
}
