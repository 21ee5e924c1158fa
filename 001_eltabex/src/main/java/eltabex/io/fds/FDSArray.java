package eltabex.io.fds;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Multi-dimensional rectangular array used for internal storage on model data.
 * 
 * @param <T> Type of object that the array contains.
 */
public class FDSArray<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** Number of elements in each dimension. */
	private final int[] d_dimensions;
	
	/** Multiplier for each dimension. Used to create flat index. */
	private final int[] d_dimMults;
	
	/** Base array. */
	private final Object d_array;
	
	/**
	 * Create a rectangular array with the given dimensions and default the
	 * array's values to <code>null</code>. Supports arbitrary number of dimensions.
	 * @param dimensions Dimensions to create array with. The first dimension is
	 * the fastest changing index in the flat array. Cannot be empty.
	 */
	public FDSArray(int[] dimensions) {
		// Every slot starts null.
		this(null, dimensions);
	}
	
	/**
	 * Create a rectangular array with the given dimensions and default all
	 * values to the given default value.
     * @param defaultVal Default value to use to initialize the entire array.
	 * @param dimensions Dimensions to create array with. The first dimension is
	 * the fastest changing index in the flat array. Cannot be empty.
	 */
	@SuppressWarnings("unchecked")
	public FDSArray(T defaultVal, int[] dimensions) {
		// With assertions off, an empty array fails below with an index exception instead.
		assert dimensions.length > 0;
		
		// Setup dimensions tracking...
		d_dimensions = dimensions;
		// The dimension array is stored, not copied, so changing it later puts the sizes out of
		// step with the storage.
		d_dimMults = new int[d_dimensions.length];
		
		// Compute index multiplier for each dimension...
		for(int i=0; i<d_dimMults.length; i++) {
			int dimMult = 1;
			// Fills the multipliers from the last dimension down, each being the product of all
			// earlier sizes; for dimensions {3,4,5} the multipliers are {1,3,12}.
			int dimIx = d_dimensions.length-i-1;
			// Multiplier is the product of all lower dimensions.
			for( int dimix=dimIx-1; dimix>=0; dimix--) dimMult *= d_dimensions[dimix];
			d_dimMults[dimIx] = dimMult;
		}
		
		// Create underlying array...
		int len = d_dimMults[d_dimensions.length-1]*d_dimensions[d_dimensions.length-1];
		d_array = Array.newInstance(Object.class, len);
		
		// Fill in default values, if provided...
		if (defaultVal != null) {
			// The same default object is shared by every slot, not copied.
			for(int i=0; i<len; i++) Array.set(d_array, i, defaultVal);
		}
	}
	
	/**
	 * Create a one-dimensional array based on the elements of the given collection.
	 * @param vals Values to put into the array, must be non-<code>null</code>.
	 */
	public FDSArray(Collection<? extends T> vals) {
		// The list is sized first, so the loop writes exactly vals.size() entries.
		this(new int[] {vals.size()});
		int ix = 0;
		for(T v : vals) set(ix++, v);
	}
	
	/**
	 * Create a one-dimensional array based on the given elements.
	 */
	@SuppressWarnings("unchecked")
	public FDSArray(T... val) {
		this(new int[] {val.length});
		// Element i goes to flat index i, so a one-dimensional array keeps argument order.
		for(int i=0; i<val.length; i++) set(i, val[i]);
	}
	
	/**
	 * Check if the array only contains <code>null</code> elements. 
	 * @return true if all elements are null, false otherwise.
	 */
	public boolean isEmpty() {
		int elements = Array.getLength(d_array);
		for(int i=0; i<elements; i++) {
			if (Array.get(d_array, i) != null) return false;
		}
		return true;
	}

	/**
	 * Copy the contents of the array to the one-dimensional array in x-y-z order.
	 * @param dest Destination for copy, must hold at least {@link #getTotalLength()} elements.
	 * @return The resulting array will contain the values as a flat one dimensional array.
	 */
	@SuppressWarnings("unchecked")
	public T[] toFlatArray(T[] dest) {
		// Note: navigating by internal array should maintain the x-y-z order.
		
		for(int i=0; i<getTotalLength(); i++) {
			// Flat storage already has the first index changing fastest, so a straight copy keeps
			// x-y-z order.
			dest[i] = (T)Array.get(d_array, i);
		}
		
		return dest;
	}
	
	/**
	 * Get the dimensions of the array.
	 */
	public int[] getDimensions() {
		// Returns the internal array; writing to it corrupts the indexing.
		return d_dimensions;
	}
	
	/**
	 * Set the given value at the given index. Supports arbitrary number of dimensions.
	 * @param ixes Index, number of elements must match dimension of array, cannot be <code>null</code>.
	 * @param val Value to set, can be <code>null</code> to unset.
	 */
	public void set(T val, int[] ixes) {
		assert ixes.length == d_dimensions.length;
		// The check is only on the flat index, so an out-of-range coordinate in one dimension can
		// still land inside storage; for {3,4}, index (3,0) maps to flat 3, which is (0,1).
		assert isIndexValid(ixes);

		int globalIx = getGlobalIx(ixes);
		Array.set(d_array, globalIx, val);
	}
	
	/**
	 * Get the value at the given index. If the index isn't set then <code>null</code> is returned. 
	 * Supports arbitrary number of dimensions.
	 * @param ixes Index, number of elements must match dimension of array, cannot be <code>null</code>.
	 * @return Value or <code>null</code> if unset.
	 */
	@SuppressWarnings("unchecked")
	public T get(int ...ixes) {
		assert ixes.length == d_dimensions.length;
		assert isIndexValid(ixes);
		
		int globalIx = getGlobalIx(ixes);
		return (T)Array.get(d_array, globalIx);
	}

	/**
	 * Set the given elements to the array at the given starting point x-y-z order.
	 * @param startIx Starting index to begin filling in from.
	 * @param elems Elements to set in x-y-z order.
	 */
	public void set(int startIx, T ...elems) {
		// No bounds check; writing past the end throws ArrayIndexOutOfBoundsException from the
		// reflection call.
		for(int i=0; i<elems.length; i++) Array.set(d_array, i+startIx, elems[i]);
	}
	
	/**
	 * Set the given elements to the array at the given starting point x-y-z order.
	 * @param startIx Starting index to begin filling in from.
	 * @param elems Elements to set in x-y-z order.
	 */
	public void set(int startIx, List<? extends T> elems) {
		for(int i=0; i<elems.size(); i++) Array.set(d_array, i+startIx, elems.get(i));
	}
	
	/**
	 * @return The length of the array as one flat single dimensional array.
	 */
	public int getTotalLength() {
		return Array.getLength(d_array);
	}

	/**
	 * Check if the given index is valid, i.e. can be used to get an element out of the array.
	 * @param ixes Index to test, cannot be <code>null</code>.
	 * @return true if the given index is valid, false otherwise.
	 */
	public boolean isIndexValid(int ...ixes) {
		int gIx = getGlobalIx(ixes);
		return gIx >= 0 && gIx < Array.getLength(d_array);
	}

	private int getGlobalIx(int ...ixes) {
		assert ixes.length == d_dimensions.length;
		
		// Get global index into the the base array...
		int gIx = 0;
		// Flat index is the sum of index times multiplier; for {3,4,5}, (1,2,3) gives 1 + 6 + 36 =
		// 43.
		for(int i=0; i<ixes.length; i++) gIx += ixes[i]*d_dimMults[i];
		return gIx;
	}
	
	/**
	 * @return The base array.
	 */
	public Object getBaseArray() {
		return d_array;
	}
	
	@Override
	public boolean equals(Object rhs) {
		// Quick checks...
		if (!(rhs instanceof FDSArray<?>)) return false;
		FDSArray rhsArr = (FDSArray)rhs;
		
		// Size and dim check...
		if (!Arrays.equals(d_dimensions, rhsArr.d_dimensions)) return false;

		// Compare each element...
		for(int i=0; i<getTotalLength(); i++) {
			Object lhsObj = Array.get(d_array, i);
			Object rhsObj = Array.get(rhsArr.d_array, i);
			// Two null elements count as equal; otherwise the left element's equals decides.
			if (lhsObj == null ? rhsObj != null:!lhsObj.equals(rhsObj)) 
				return false;
		}
		
		return true;
	}
	
	/**
	 * @return true if at lest one of the elements in the array is non-<code>null</code>, false
	 * if all the elements in the array are <code>null</code>.
	 */
	public boolean containsNonNull() {
		// Always the opposite of isEmpty.
		int elements = Array.getLength(d_array);
		for(int i=0; i<elements; i++) {
			if (Array.get(d_array, i) != null) return true;
		}
		return false;
	}
}
