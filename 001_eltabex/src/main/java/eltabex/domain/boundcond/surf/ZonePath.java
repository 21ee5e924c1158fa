/*
 * Links two zones as an unordered pair and keeps that link current when a zone is replaced.
 * Equality ignores order, so a path A to B equals a path B to A. As a dependent it reports both
 * zones to dependency snapshots, permits only null as a replacement for a zone it uses, and swaps
 * an end through an undoable task.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.zones.Zone;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * 
 * Represents a zone path. Path is symmetric.
 * @see Zone
 * 
 */
public class ZonePath implements Serializable, IDirectDependent
{
	static final long serialVersionUID = 1;
		
	/******************************************************** INSTANCE *******************************************************************/
	private Zone d_zone1;
	private Zone d_zone2;
	
    public ZonePath(Zone room1, Zone room2)
    {
        super();
        d_zone1 = room1;
        d_zone2 = room2;
    }

    public Zone[] getZones()
    {
        return new Zone[]{d_zone1, d_zone2};
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ZonePath))
            return false;
        ZonePath other = (ZonePath)obj;
        // Either order matches: (A, B) equals (B, A), but (A, B) does not equal (A, A).
        return (theUtil.equal(d_zone1, other.d_zone1) && theUtil.equal(d_zone2, other.d_zone2)) 
                || (theUtil.equal(d_zone1, other.d_zone2) && theUtil.equal(d_zone2, other.d_zone1));
    }

    /**
     * Removes every non-null candidate, so a zone used by a path can only be replaced by null,
     * never by another zone.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T replacing, Set<T> replacements)
    {
        // keep only null replacements
        for(Iterator<T> it = replacements.iterator(); it.hasNext();)
            if(it.next() != null)
                it.remove();
    }

    @SuppressWarnings("unchecked")
	@Override
    public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement)
    {
        // Anything not matching d_zone1 by reference is treated as d_zone2; if both ends hold the
        // same zone, only d_zone1 is replaced.
        return new AUndoableTask()
        {
        	private boolean d_replZone1;
            @Override
            public void run()
            {
                if(old == d_zone1)
                {
                    d_zone1 = (Zone)replacement;
                    // Recording which end changed lets undo restore exactly that end.
                    d_replZone1 = true;
                }
                else
                {
                    d_zone2 = (Zone)replacement;
                    d_replZone1 = false;
                }
            }
            @Override
            public void undo()
            {
                if(d_replZone1)
                    d_zone1 = (Zone)old;
                else
                    d_zone2 = (Zone)old;
            }
        };
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot)
    {
        // Registers both zones as what this path depends on; the result is whatever snapshot.add
        // reports.
        return snapshot.add(this, d_zone1, d_zone2);
    }
}
