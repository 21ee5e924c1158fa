package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Edit distance and a character-level diff between two strings, built from keep, add and delete
 * ops.
 */
public class Diff {
    // ===========================================================
    // Public Constants
    // ===========================================================
    public static final int OP_NOP = 0;
    public static final int OP_ADD = 1;
    public static final int OP_DEL = 2;
    
    // ===========================================================
    // Public Static Methods
    // ===========================================================
    
    /**
     * Get edit distance between two strings
     * 
     * Uses dynamic programming:  
     * - Build matrix, A[n+1][m+1] where 0..n is measured along the
     * vertical axis, and where 0..m is measured along the horizontal.
     * - The first row and column hold the distance to the empty string
     * - Let cost(x,y) be 0 if s[x] == t[y], or 1 if s[x] != t[y]
     * - Then A[ i+1 ][ j+1 ] = min of
     * * A[ i ][j+1]+1        //This is the cost of deleting the i-th char of s
     * * A[i+1][ j ]+1        //This is the cost of adding the j-th char of t
     * * A[ i ][ j ]+cost     //This is the cost of keeping or replacing the char
     * - Answer will be then be A[n][m]
     */
    
    public static int getEditDistance(String s, String t) {
        assert s != null;
        assert t != null;
        
        int n = s.length() + 1;
        int m = t.length() + 1;
        // Row i and column j hold the distance between the first i chars of s and the first j
        // chars of t, so the matrix is one larger than each string.
        int[][] A = new int[n][m];
        
        for( int i = 0 ; i < n ; i++ ) {
            A[i][0] = i;
        }

        for( int j = 0 ; j < m ; j++ ) {
            A[0][j] = j;
        }
        
        for( int i = 1 ; i < n ; i++ ) {
            for( int j = 1 ; j < m ; j++ ) {
                char a = s.charAt(i - 1), b = t.charAt(j - 1);
                //cost = 0 if a and b match, otherwise 1:
                int cost = (a == b ? 0 : 1);
                //A[i-1][j-1] is the cost of keeping or replacing the char
                A[i][j] = Math.min(
                    Math.min( 
                        A[i-1][j]   + 1, 
                        A[i][j-1]   + 1), 
                        A[i-1][j-1] + cost
                );
            }
        }
        // Example: "ac" to "abc" gives 1, one added char.
        return A[n-1][m-1];
    }
    
    /**
     * Generated list of edits to turn s into t
     * 
     * Returns the chain of edit ops (OP_NOP, OP_ADD or OP_DEL) that
     * turns s into t. Every char of t is covered by either an OP_NOP
     * (char kept from s) or an OP_ADD (char taken from t).
     * 
     * The algorithm for generating the diff is a best-first search over
     * the open set, sorted by cost plus remaining edit distance, which
     * only keeps ops whose built string is a prefix of t.
     */
    public static Op [] diff( String s, String t ) {

        // The first ops are built from an empty working string with all of s remaining, so the
        // bound starts at the distance from s to t.
        final List<Op> open = new ArrayList<Op>();
        addAdjOps(
            open, t, null, 
            Diff.getEditDistance(s, t), "", s, t);
        // Sorting by cost plus remaining distance puts the cheapest candidate at the front, where
        // remove(0) takes it.
        Collections.sort(open);
        while( ! open.isEmpty() ) {
            
            Op op = open.remove(0);
            // The first op whose built string equals t ends the search; its parent chain is the
            // edit path.
            if( op._s.equals(t) ) return path(op);
            
            addAdjOps(
                open, 
                t, 
                op, 
                op._d, op._s, op._s1, op._s2);
            // Each round re-sorts the whole list, so every expansion costs a sort of the open set.
            Collections.sort(open);
        }
        
        assert false ; //Should never get here
        return null;
    }

    /**
     * Walks the parent links back to the root and inserts at the front, so the result runs from
     * the first edit to the last.
     */
    private static Op [] path(Op op) {
        List<Op> path = new ArrayList<Op>();
        while( op != null ) {
            path.add(0, op);
            op = op._parent;
        }
        return path.toArray(new Op[ path.size() ]);
    }
    
    /** 
     * Returns a true/false array representing the edits
     * 
     * This is a convenient method converting an array of Op
     * to a more compact representation. OP_NOP maps to false,
     * OP_ADD maps to true and OP_DEL ops are skipped.
     */
    public static List<Boolean> diffToBool(final Op ops[] ) {
        // One entry per char of t, since only NOP and ADD ops produce output chars.
        final List<Boolean> edits = new ArrayList<Boolean>();
        for(int i=0; i<ops.length; i++) {
            switch( ops[i]._type ) {
            case OP_NOP:
                edits.add(false);
                break;
            case OP_ADD:
                edits.add(true);
                break;
            }
        }
        return edits;
    }
    
    public static String diffToStr(final Op ops[] ) {
        // Gives a string as long as t with a space for a kept char and a caret for an added one;
        // deletions leave no mark.
        final StringBuffer str = new StringBuffer();
        for(Op op : ops ) {
            switch( op._type ) {
            case OP_NOP:
                str.append(" "); 
                break;
            case OP_ADD:
                str.append("^");
                break;
            }
        }
        return str.toString();
    }
    
    /**
     * Add potential edit ops from sourceString to the current Op and
     * add it to the open set.
     */
    public static void addAdjOps(
                final Collection<Op> open, final String t, 
                final Op op, 
                final int d, final String s, final String s1, final String s2 ) {

        // Case 1: Append a character from s1 to working string.
        if( ! (s1.length() <= 0 || s2.length() <= 0) ) {
            // Only allowed when s1 and s2 both have chars left, because the char from s1 is
            // matched against the next char of t.
            final String sp = s + s1.charAt(0);  
            final String s1p = s1.substring(1);  
            final String s2p = s2.substring(1);

            //Op with chars not replaced
            Op sop = new Op(op, t, OP_NOP, 0, sp, s1p, s2p);
            //Distance between this string and final string is smaller or equal to current distance
            if( sop._d <= d ) {
                //If 'sp' is a prefix of 't'
                if( t.startsWith(sp) ) {
                    // Keeping must not raise the remaining distance, and the built string must
                    // stay a prefix of t.
                    open.add(sop);
                }
            }
        }

        // Case 2: Replace the next character from s1 with the corresponding
        // character in s2.
        if( s2.length() > 0 ) {
            //char from t that we'd like to match with
            final String sp = s + s2.charAt(0);
            // The source is left alone; the next char of t is added in place of whatever s1 holds.
            final String s1p = s1;
            final String s2p = s2.substring(1);

            //Op with char taken from the target
            Op sop = new Op(op, t, OP_ADD, 1, sp, s1p, s2p);
            //Distance between this string and final string is smaller than current distance
            if( sop._d < d ) {
                //If 'sp' is a prefix of 't'
                if( t.startsWith(sp) ) {
                    // Adding is kept only if it strictly lowers the distance, which stops adds
                    // that would undo a later keep.
                    open.add(sop);
                }
            }
        }
        
        // Case 3: Delete the next character from s1.
        if( s1.length() > 0 ) {
            // Deleting adds nothing to the built string, so the prefix check passes whenever it
            // passed before.
            final String sp = s;
            final String s1p = s1.substring(1);
            final String s2p = s2;
            
            Op sop = new Op(op, t, OP_DEL, 1, sp, s1p, s2p);
            if( sop._d <= d ) {
                if( t.startsWith(sp) ) {
                    open.add(sop);
                }
            }
        }
    }
    
    // ===========================================================
    // Internal (Nested) Classes
    // ===========================================================
    
    /**
     * Class for tracking intermediate steps
     */
    public static class Op implements Comparable<Op> {
        /**
         * _parent is null for the first op after the empty start.
         */
        public final Op     _parent;
        public final int    _type;
        public final int    _cost;
        public final int    _d;
        public final String _s;
        public final String _s1;
        public final String _s2;
        
        public Op(
                    final Op     parent, 
                    final String t, 
                    final int    type, 
                    final int    cost, 
                    final String s, 
                    final String s1, 
                    final String s2 ) {
            _parent = parent;
            _type   = type;
            _s      = s;
            _cost   = cost;
            
            //Remaining part of the source string
            _s1     = s1;
            
            //Remaining part of the target string
            _s2     = s2;
            
            //Edit distance between built string plus remaining source and the target
            _d = Diff.getEditDistance(_s + _s1, t);
        }
    
        public String toString() {
            return String.format("Op[%s:%s]", _s, _s1);
        }
        
        @Override
        public int compareTo(Op o) {
            // Orders by step cost plus remaining distance; with equal sums the ops keep their
            // sorted order.
            return (_cost + _d) - (o._cost + o._d);
        }
    }
}
