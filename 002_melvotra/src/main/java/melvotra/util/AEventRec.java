/*
 * Derives summary queries about an event record from three abstract sources: the added objects,
 * the removed objects, and the set of change types from getChanges. Each predicate re-reads those
 * collections on every call. getChangedNotOfType hands the remaining change types to
 * getChangedObjs.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AEventRec<ObjT> implements IEventRecord<ObjT>
{
    public boolean isModified() {
        return !(getAddedObjs().isEmpty() && getRemovedObjs().isEmpty() && getChanges().isEmpty());
    }

    public boolean areAddsOnly() {
        return hasAddedObjs() && !hasRemovedObjs() && !hasChangedObjs();
    }

    public boolean areRemovesOnly() {
        return !hasAddedObjs() && hasRemovedObjs() && !hasChangedObjs();
    }

    public boolean areChangesOnly() {
        return !hasAddedObjs() && !hasRemovedObjs() && hasChangedObjs();
    }

    public boolean hasAddedObjs() {
        return !getAddedObjs().isEmpty();
    }

    public boolean hasRemovedObjs() {
        return !getRemovedObjs().isEmpty();
    }

    public boolean hasChangedObjs() {
        return !getChanges().isEmpty();
    }

    /**
     * True if at least one given type is among the recorded change types; with no types given it
     * returns false.
     */
    public boolean hasChangedObjs(final Object... types) {
        final Set<Object> changes = getChanges();
        for (final Object type : types) {
            if (changes.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts how many of the given types appear among the changes; a count equal to the change-set
     * size means no change falls outside them. Example: changes {A, B} with types (A, B, C) gives
     * 2 == 2, so true; with (A) it gives 1 != 2, so false.
     */
    public boolean areChangesExclusiveTo(final Object... types) {
        if (types.length < 1) {
            assert false; 
            return false;
        }

        int count = 0;
        for (final Object type : types) {
            if (hasChangedObjs(type)) {
                ++count;
            }
        }
        return count == getChanges().size();
    }
    
    public Set<ObjT> getChangedNotOfType(final Object... types) {
        // Works on a copy, so the record's own change set is left untouched.
        final Set<Object> set = new HashSet<Object>(getChanges());
        set.removeAll(Arrays.asList(types));
        if (set.isEmpty()) {
            return Collections.emptySet();
        }
        else
            return getChangedObjs(set.toArray());
    }
    
}
