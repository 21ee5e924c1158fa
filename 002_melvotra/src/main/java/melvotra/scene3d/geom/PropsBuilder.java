/*
 * Builds a per-index props source that stores a run of the same props object once, as a range.
 * d_props holds one slot per plain props or per range, and d_ranges lists the ranges in index
 * order so that size, get and isUniform can map logical indices to slots. finalizeProps returns a
 * UniformProps, a FlattenedProps or the builder itself.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class PropsBuilder implements IPropsSrc
{
    static final long serialVersionUID = 1L;

    /**
     * A run of one props object covering logical indices gmin to gmax, stored in a single slot at
     * lix.
     */
    private static class RangeEntry implements Comparable<Integer>, Serializable
    {
        static final long serialVersionUID = 1L;
        
        public final IPrimProps props;

        // first index (inclusive)
        public final int gmin;
        
        // last index (inclusive)
        public int gmax;
        
        // index of this entry in the props list
        public final int lix;
        
        public RangeEntry(IPrimProps props, int min, int max, int lix)
        {
            this.props = props;
            gmin = min;
            gmax = max;
            this.lix = lix;
        }
        
        /**
         * Lets Collections.binarySearch find a range by its first index; d_ranges stays sorted
         * because ranges are only appended.
         */
        @Override
        public int compareTo(Integer key)
        {
            return gmin - key.intValue();
        }
    }
    
    private final ArrayList<Object> d_props = new ArrayList<Object>();
    private final ArrayList<RangeEntry> d_ranges = new ArrayList<RangeEntry>();

    public void add(IPropsSrc vals, int numRequested)
    {
        add(vals, numRequested, true);
    }

    /**
     * UniformProps becomes one range of numRequested. A PropsBuilder is copied slot by slot with
     * its ranges kept, and any other source is read index by index.
     */
    public void add(IPropsSrc vals, int numRequested, boolean collapse)
    {
        if (vals instanceof UniformProps)
            add(vals.get(0), numRequested);
        else if (vals instanceof PropsBuilder)
        {
            PropsBuilder builder = (PropsBuilder) vals;
            
            // TODO: there is a lot more we can do here than just loop through all the entries,
            // particularly if our entries are already collapsed
            for (Object o : builder.d_props)
            {
                if (o instanceof IPrimProps)
                    add((IPrimProps) o, false);
                else
                {
                    RangeEntry entry = (RangeEntry) o;
                    
                    add(entry.props, entry.gmax - entry.gmin + 1);
                }
            }
        }
        else
        {
            for (int i = 0; i < numRequested; ++i)
                add(vals.get(i), collapse);
        }
    }

    public void add(IPrimProps val)
    {
        add(val, true);
    }

    public void add(IPrimProps val, boolean collapse)
    {
        // Collapsing compares by identity, so equal but distinct props objects stay separate.
        if (collapse && !d_props.isEmpty())
        {
            Object endEntry = d_props.get(d_props.size() - 1);
            if (endEntry instanceof RangeEntry && ((RangeEntry) endEntry).props == val)
            {
                ((RangeEntry) endEntry).gmax++;
                return;
            }
            else if (val == endEntry)
            {
                // Turns the last plain slot into a range over it and the new index: with [A] and A
                // added, size is 1, giving A over 0 to 1 at slot 0.
                int max = size();
                RangeEntry range = new RangeEntry(val, max - 1, max, d_props.size() - 1);
                d_props.set(range.lix, range);
                d_ranges.add(range);
                return;
            }
        }

        d_props.add(val);
    }

    public void add(IPrimProps val, int numRequested)
    {
        if (numRequested == 1)
        {
            add(val);
            return;
        }

        // Any count other than one starts a new range, even when the previous slot holds the same
        // props.
        int lix = d_props.size();
        int min = size();
        RangeEntry entry = new RangeEntry(val, min, min + numRequested - 1, lix);
        d_ranges.add(entry);
        d_props.add(entry);
    }

    public int size()
    {
        if (d_ranges.isEmpty())
            return d_props.size();

        RangeEntry last = d_ranges.get(d_ranges.size() - 1);
        
        // number of props list entries from the last range onward
        int od = d_props.size() - last.lix;
        
        // last range index
        int ld = last.gmax;
        
        // The last range ends at gmax and each slot after it adds one: slots [A, B over 1 to 3, C]
        // give 3 + 2 = 5.
        return ld + od;
    }

    @Override
    public IPrimProps get(int i)
    {
        RangeEntry range = getPreviousRangeEntry(i);

        if (range == null)
            return (IPrimProps) d_props.get(i);

        if (i <= range.gmax)
            return range.props;

        // index immediately following the range
        int n = i - range.gmax + range.lix;
        
        // For i = 4 with B over 1 to 3 at slot 1, the slot is 4 - 3 + 1 = 2.
        return (IPrimProps) d_props.get(n);
    }
    
    @Override
    public boolean isUniform(int i, int numRequested)
    {
        return numRequested == 1 || (numRequested > 0 && (getUniformCount(i) >= numRequested));
    }
    
    public int getUniformCount(int i)
    {
        RangeEntry range = getPreviousRangeEntry(i);
        
        // Counts the indices left in i's range, including i; outside a range, or at its end, the
        // count is only i itself.
        if (range == null || i >= range.gmax)
            return 1;
        
        return range.gmax - i + 1;
    }
    
    private RangeEntry getPreviousRangeEntry(int i)
    {
        if (d_ranges.isEmpty())
            return null;

        int ri = Collections.binarySearch(d_ranges, i);

        if (ri < 0)
        {
            // A miss yields the insertion point; the range before it, if there is one, is the one
            // starting below i.
            ri = -ri - 1;

            if (ri == 0)
                return null;

            --ri;
        }
        
        return d_ranges.get(ri);
    }
    
    public IPropsSrc finalizeProps()
    {
        if (d_props.size() == 1)
        {
            Object firstProps = d_props.get(0);
            return new UniformProps(firstProps instanceof RangeEntry ? ((RangeEntry) firstProps).props : (IPrimProps) firstProps);
        }
        
        // Without ranges each slot is one index, so the slots copy straight into an array; an
        // empty builder gives an empty one.
        if (d_ranges.isEmpty())
        {
            IPrimProps[] props = new IPrimProps[d_props.size()];
            
            for (int i = 0; i < props.length; ++i)
                props[i] = (IPrimProps) d_props.get(i);
            
            return new FlattenedProps(props);
        }
        
        d_props.trimToSize();
        d_ranges.trimToSize();
        
        return this;
    }
}
