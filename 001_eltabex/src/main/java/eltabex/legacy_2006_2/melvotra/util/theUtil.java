package eltabex.legacy_2006_2.melvotra.util;

/**
 * Static helpers of the old model code.
 */
public class theUtil
{
    /** Orders two doubles: negative, zero or positive as lhs is below, equal to or above rhs. */
    public static interface DoubleComparator
    {
        public int compare( double lhs, double rhs );
    }

    /**
     * Binary search of a sorted array with the given comparator. Returns the index of a match,
     * else -(insertion point) - 1, as Arrays.binarySearch does.
     */
    public static int binarySearch( double[] a, double key, DoubleComparator c )
    {
        int low = 0;
        int high = a.length - 1;
        while( low <= high )
        {
            // The unsigned shift halves the sum correctly even when low + high overflows int.
            int mid = (low + high) >>> 1;
            int cmp = c.compare( a[mid], key );
            if( cmp < 0 )
                low = mid + 1;
            else if( cmp > 0 )
                high = mid - 1;
            else
                return mid;
        }
        // Not found: low is the insertion point, so the result is always negative. An empty array,
        // or a key before every element, gives -1. The array must be sorted in the comparator's
        // order.
        return -(low + 1);
    }
}
