/*
 * Presents the single RADI record through the domain-manager interface. setRadiRecord installs the
 * held record. After that, add never replaces it: add copies the incoming record's values and
 * defaults into it with imprint, and remove changes nothing, so references to the held object stay
 * valid. The add and replace tasks report that they cannot be undone, and all queries answer from
 * the held record alone.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import melvotra.util.Task;

/**
 * Manager for the single RADI record.
 */

public class RadiManager extends APyroDomainManager<RadiRecord,RadiRecord> {

    public RadiManager( PyroMod mod ) {
    }

    public void setRadiRecord( RadiRecord d_radi ) {
        this.d_radi = d_radi;
    }
 
    protected boolean add( RadiRecord obj ) {
        // Because resetDefaults is true, the held record's maps are cleared first, so it ends up
        // equal to obj rather than a merge of the two.
        d_radi.imprint( obj, true );
        return true;
    }

    protected boolean remove( RadiRecord obj ) {
        // Reports success without changing the held record.
        return true;
    }
    
    public Task taskAddAll( Collection<? extends RadiRecord> rDset ) {
        return new APyroManAddTask<RadiRecord,RadiRecord>(this,rDset) {
                // Undo is reported as unavailable; remove here changes nothing, so it could not
                // restore what imprint overwrote.
                public boolean canUndo() {
                    return false;
                }
                public boolean add( RadiRecord rd ) {
                    return RadiManager.this.add(rd);
                }
                public boolean remove( RadiRecord rd ) {
                    return RadiManager.this.remove(rd);
                }
            };
    }

    public Task taskRemoveAll( List<RadiRecord> oldList, List<RadiRecord> newList ) {
        return new APyroManReplaceTask<RadiRecord,RadiRecord>(this,oldList,newList) {
                public boolean canUndo() {
                    return false;
                }
                public boolean add( RadiRecord rd ) {
                    return RadiManager.this.add(rd);
                }
                public boolean remove( RadiRecord rd ) {
                    return RadiManager.this.remove(rd);
                }
            };
    }
        
    public boolean contains( RadiRecord r ) {
        return d_radi.equals(r);
    }

    /**
     * The key is ignored; the held record is returned.
     */
    public RadiRecord get( RadiRecord r ) { return d_radi; }
    
    public boolean canMakeUnique( RadiRecord radiRecord ) { return false; }
    public Task taskMakeUnique( RadiRecord radiRecord ) { return null; }
    public String describeObject( RadiRecord obj ) { return null; }
    public int size() { return 1; }
    public boolean isEmpty() { return false; }
    public RadiRecord[] toArray() { return toArray(null); }
    
    public RadiRecord[] toArray( RadiRecord[] rdRet ) {
        // A null array or one of the wrong length is replaced by a new one-element array; an array
        // of length one is reused. For example, toArray() passes null and so always gets a new
        // array.
        if ( rdRet == null || rdRet.length != 1 ) {
            rdRet = new RadiRecord[] { d_radi };
        } else {
            rdRet[0] = d_radi;
        }
        return rdRet;
    }
    
    public Class<RadiRecord> getVClass() { return RadiRecord.class; }
    public Class<RadiRecord> getKClass() { return RadiRecord.class; }
    public Collection<? extends RadiRecord> toCollection() { return new PyroCollection<RadiRecord>(this); }
    public Iterator<RadiRecord> iterator() { return new RadiIterator(this); }

    private static class RadiIterator implements Iterator {
        private RadiRecord d_radi;
        public RadiIterator( RadiManager rm ) {
            // The field is read once here, so the iterator yields the record held at creation time
            // even if setRadiRecord is called later.
            d_radi = rm.d_radi;
        }
        public boolean hasNext() {
            // Yields at most one element, because next clears the field; with no record held, it
            // yields nothing.
            return d_radi != null;
        }
        public Object next() {
            RadiRecord r = d_radi;
            d_radi = null;
            return r;
        }
        public void remove() {}
    };

    private RadiRecord d_radi;
    
}
