package melvotra.legacy.v1.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.IdentityHashSet;
import melvotra.util.PtrHasher;

//-----------------------------------------------
//
//               theHashSet Object
//
//-----------------------------------------------
public class theHashSet<E> extends AbstractSet<E> implements Set<E>, Cloneable, Serializable
{
	/**
	 * Keep this value fixed so streams written earlier still deserialize into this class.
	 */
	static final long serialVersionUID = -5024744406713321676L;
	/**
	 * Transient because writeObject and readObject save and rebuild it by hand. Keys are the
	 * elements and every value is PRESENT.
	 */
	private transient theHashMap<E,Object> map;
    
    // Dummy value to associate with an Object in the map
    private static final Object PRESENT = new Object();

    //------------------------------------
    // iterator
    //------------------------------------
    public Iterator<E> iterator()
    {
    	return map.keySet().iterator();
    }
    
    //------------------------------------
    // size
    //------------------------------------
    public int size()
    {
    	return map.size();
    }
    
    //------------------------------------
    // isEmpty
    //------------------------------------
    public boolean isEmpty()
    {
    	return map.isEmpty();
    }
	
    //------------------------------------
    // contains
    //------------------------------------
    public boolean contains(Object o)
    {
    	return map.containsKey(o);
    }
    
    //------------------------------------
    // add
    //------------------------------------
    public boolean add(E o)
    {
    	// put returns the previous value, which is null only for a new key, so this is true only
    	// on first insertion.
    	return map.put(o, PRESENT)==null;
    }
    
    //------------------------------------
    // remove
    //------------------------------------
    public boolean remove(Object o)
    {
    	// True only if the element was present, since every stored value is PRESENT.
    	return map.remove(o)==PRESENT;
    }
    
    //------------------------------------
    // clear
    //------------------------------------
    public void clear()
    {
    	map.clear();
    }
    
    //------------------------------------
    // clone
    //------------------------------------
    public Object clone()
    {		
		try
		{
		    // super.clone is shallow. Without the next line, the copy and the original would share
		    // one map.
		    theHashSet set = (theHashSet)super.clone();
		    set.map = (theHashMap)map.clone();
		    return set;
		}
		catch (CloneNotSupportedException e)
		{
		}
		// Reached only if super.clone throws, which this Cloneable class does not expect.
		throw new InternalError();
    }
    
    //------------------------------------
    // writeObject
    //------------------------------------
    private void writeObject(ObjectOutputStream s) throws IOException
    {
		// Write out any hidden serialization magic
		s.defaultWriteObject();
		
		// Write out the hasher
		s.writeObject(map.getHasher());
		
		// Write out size of hashtable
		s.writeInt(map.capacity());
		
		// Write out loadFactor
		s.writeFloat(map.loadFactor());
		
    	// Write out size (number of Elements)
    	s.writeInt(map.size());
    	
    	// Write out all elements in the proper order.
    	for(Object o : map.keySet() )
    		s.writeObject(o);
    }
    
    //------------------------------------
    // readObject
    //------------------------------------
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
		// Read in any hidden serialization magic
		s.defaultReadObject();
	
		// Read in the hasher
		IHasher hasher = (IHasher)s.readObject();
		
		// Read in size of hashtable
		int capacity = s.readInt();
		
		// Read in loadFactor
		float loadFactor = s.readFloat();
		
		// Create new map
		map = (this instanceof theLinkedHashSet) ?
				new theLinkedHashMap<E,Object>(capacity, loadFactor, hasher) :
				new theHashMap<E,Object>(capacity, loadFactor, hasher);
		
    	// Read in size (number of Elements)
    	int size = s.readInt();
    	
    	// Read in all elements in the proper order.
    	for (int i=0; i<size; i++)
    	{
			// Elements are put back in stream order, so a linked map gets them back in the order
			// writeObject wrote them.
			Object e = s.readObject();
			map.put((E)e, PRESENT);
    	}
    }    
    
    //------------------------------------
    // removeAll
    //------------------------------------
    // Remove all elements from the collection
    //-------------------------------------
    public boolean removeAll(Collection<?> collection) 
    {
        // Walks the argument, not this set. Duplicates in it are harmless because a second remove
        // returns false. An empty argument returns false.
        boolean changed = false;
    	for (Object o : collection) 
        {
            changed |= this.remove(o);
        }
    	return changed;
    }
    
    //------------------------------------
    // hashcode
    //------------------------------------
    // Calculate hashcode for set
    //------------------------------------
    public int hashCode()
    {
    	int code = 0;
    	
    	// Hashing goes through the map's own hasher, so a set built on a pointer hasher hashes its
    	// elements the same way the map does.
    	IHasher hasher = map.getHasher();
    	for (Object o : this)
    	{
    		// Null elements add 0. The plain int sum wraps on overflow and ignores order, so the
    		// same elements give the same code in any order.
    		if (o!=null)
    			code += hasher.hash(o);
    	}
    	
    	return code;
    }
    
	//------------------------------------------------------------
	// getHasher
	//-------------------------------------------------------------
	protected IHasher<E> getHasher()
	{
		// Protected so subclasses can pick their convert target by hasher type.
		return map.getHasher();
	}
	
	//----------------------------
	// Convert to a JVM Collection
	//----------------------------
	@SuppressWarnings("unchecked")
	public Set<E> convert()
	{
		// A pointer-hashed set becomes an IdentityHashSet. Any other becomes a HashSet, which uses
		// equals and hashCode.
		if (getHasher() instanceof PtrHasher)
			return new IdentityHashSet(this);
		else
			return new HashSet(this);
	}
	
}
