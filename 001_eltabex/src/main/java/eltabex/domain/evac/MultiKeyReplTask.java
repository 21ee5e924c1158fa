/*
 * Swaps one referenced object for another, undoably, in every entry of a property map that holds
 * it. run finds the matching keys once and caches them, then setKeys writes the new value under
 * each key. undo writes the old object back and clears the cache, so a later run scans the map
 * again.
 */
package eltabex.domain.evac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eltabex.domain.IPyroObject;

import melvotra.util.AUndoableTask;

public class MultiKeyReplTask extends AUndoableTask {
    private final IPyroObject d_obj;
    private final Map<String, Object> d_props;
    private final IPyroObject d_old;
    private final IPyroObject d_replacement;
    /**
     * Keys found holding d_old; null before the first run and again after each undo.
     */
    private String[] d_replKeys = null;

    public MultiKeyReplTask(IPyroObject obj, Map<String, Object> props, IPyroObject old, IPyroObject replacement) {
        d_obj = obj;
        d_props = props;
        d_old = old;
        d_replacement = replacement;
    }

    public void run() {
        if (d_replKeys == null) {
            List<String> keys = new ArrayList<String>();
            for (Map.Entry<String, Object> entry : d_props.entrySet()) {
                // Matching uses identity (==), not equals, so an equal but distinct object is left
                // in place.
                if (entry.getValue() == d_old) {
                    keys.add(entry.getKey());
                }
            }
            d_replKeys = new String[keys.size()];
            d_replKeys = keys.toArray(d_replKeys);
        }
        setKeys(d_replacement);
    }

    public void undo() {
        setKeys(d_old);
        d_replKeys = null;
    }

    /**
     * Writes straight into the map, bypassing the owner's setProp, and fires changedEvt once even
     * when no key matched.
     */
    protected void setKeys(IPyroObject newValue) {
        assert d_replKeys != null;
        for (String key : d_replKeys) {
            d_props.put(key, newValue);
        }
        d_obj.changedEvt();
    }
}
