package melvotra.util;

import java.math.BigInteger;
import java.util.AbstractCollection;
import java.util.Iterator;

/** 
 * Lightweight identity-based Collection that stores its elements in a single
 * open-addressed Object array.  Removed slots are filled with a marker object
 * so that probing keeps working; the table is grown to a prime size when the
 * load factor is exceeded.
 */
public class Bag<E> extends AbstractCollection<E> 
{
    private Object d_removeMark = new Object();
    private int d_removeMarkCount = 0;
    
    private static final int SZ_INIT = 17;
    private Object[] d_data = new Object[SZ_INIT];
    /** 
     * Conservative here, with more emphasis on faster lookup rather than size
     */
    private double d_loadFactor = 0.49; 
    
    private int d_size = 0;
    
    public Bag()
    {
    }
    
    public boolean add (E e)
    {
        if (e == null)
            throw new NullPointerException();

        // Rehashes before inserting, once size plus remove markers passes 49% of the table, so the
        // quadratic probe keeps finding empty slots.
        if (d_size + d_removeMarkCount > (d_data.length * d_loadFactor)) {
            d_data = rehash (this);
        }
        
        // don't allow duplicates
        if (!contains (e)) {
            // Inserts only into a null slot, never reuses a remove-marker slot, so markers pile up
            // until the next rehash.
            d_data[probeForInsertIx (d_data, e)] = e;
            d_size++;
            return true;
        }
        return false;
    }
    
    public void clear() {
        // Drops the grown table and starts again at the initial 17 slots.
        d_data = new Object[SZ_INIT];
        d_size = 0;
        d_removeMarkCount = 0;
    }

    public boolean remove (Object o) {
        return remove (this, find (d_data, o));
    }
    
    /** 
     * replaces the element at ix with the remove marker
     * 
     * @return false if ix is -1
     */
    private static boolean remove (Bag bag, int ix) {
        if (ix != -1) {
            // The slot takes the marker rather than null, so finds for elements further along the
            // same probe chain still walk past it.
            bag.d_data[ix] = bag.d_removeMark;
            bag.d_removeMarkCount++;
            bag.d_size--;
            return true;
        }
        return false;
    }
    
    public boolean contains (Object o) {
        return find (d_data, o) != -1;
    }
    
    /**
     * Probes for insertion index
     * 
     * @return the index of the first empty slot on o's probe sequence
     */
    private static int probeForInsertIx (Object[] data, Object o) {
        // Masks the sign bit so a negative hashCode still gives an index in range.
        int hash = (o.hashCode() & 0x7fffffff) % data.length;
        int step = 1;
        while (data[hash] != null) {
            // Quadratic steps: offsets 1, then 1+4, then 1+4+9 from the home slot.
            hash = (hash + step * step) % data.length;
            step++;
        }
        return hash;
    }
    
    private static int find (Object[] data, Object o)
    {
        if (o == null)
            return -1;
        int hash = (o.hashCode() & 0x7fffffff) % data.length;        
        int step = 1;
        // Matches by reference only; remove-marker slots never equal o, so probing continues past
        // them.
        while (data[hash] != o) {            
            if (data[hash] == null)
                return -1;            
            /* quadratic probing */
            hash = (hash + step * step) % data.length;            
            step ++;            
        }
        return hash;
    }

    /** 
     * uses BigInteger#nextProbablePrime so that the new hash table is prime sized 
     */
    private static Object[] rehash (Bag bag) {
        // When live elements pass the load factor, roughly doubles the length and rounds up to a
        // prime: 17 gives 33, whose next probable prime is 37. Otherwise keeps the same prime length.
        int len = bag.d_data.length;
        String newLenStr = Integer.toString (bag.d_size > (len * bag.d_loadFactor) ? len * 2 - 1 : len - 1);
        BigInteger biLen = new BigInteger (newLenStr);
        int newLen = biLen.nextProbablePrime().intValue();
        Object[] newData = new Object[newLen];
        // Only live elements are copied, which drops every remove marker.
        for (Iterator it = Bag.iterator (bag);  it. hasNext();) {
            Object obj = it.next();
            newData [probeForInsertIx (newData, obj)] = obj;            
        }
        bag.d_removeMarkCount = 0;
        return newData;
    }

    public Iterator<E> iterator() {
        return iterator (this);
    }
    
    /**
     * @ensures \result != null
     */
    private static <E> Iterator<E> iterator (final Bag bag) {
        return new Iterator<E> () {
            int nextIx = findNext (0);
            int curIx = -1;
            
            private int findNext (int start) {
                for (int i = start; i < bag.d_data.length; i++) {
                    if ( bag.d_data[i] != null && bag.d_data[i] != bag.d_removeMark) {
                        return i;
                    }
                }
                // Returning the table length marks the end of iteration for hasNext.
                return bag.d_data.length;
            }
            
            
            public boolean hasNext() {
                return nextIx < bag.d_data.length;
            }
        
            public E next() {
                curIx = nextIx;
                nextIx = findNext (curIx + 1);
                // next() has no hasNext check; called past the end it indexes one slot past the
                // array.
                assert bag.d_data[curIx] != null;
                return (E)bag.d_data[curIx];
            }
            
            public void remove() {                
                // Removes the element last returned by next(); before any next(), curIx is -1 and
                // nothing is removed.
                Bag.remove (bag, curIx);
            }
        };
    }
    
    public int size() {
        return d_size;
    }
}
